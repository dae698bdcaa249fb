/*
 * A form data model that passes its constructor arguments straight to the base model. It always
 * reports MainEntityType.Empty as its main entity type, whatever entityName it was given.
 */
package kd.bos.mvc.kwc.v1.view;

import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.mvc.form.FormDataModel;

public class KWCModel extends FormDataModel {

    public KWCModel(String entityName, String pageId, Map<Class<?>, Object> services) {
        super(entityName, pageId, services);
    }

    public KWCModel(String entityName, String pageId, Map<Class<?>, Object> services, String appId, String permissionItem) {
        super(entityName, pageId, services, appId, permissionItem);

    }

    @Override
    public MainEntityType getMainEntityType() {
        return MainEntityType.Empty;
    }
}
