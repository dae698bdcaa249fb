/*
 * The user's saved settings of a form page: the field settings are kept as JSON in the user
 * setting "<formId>FieldConfig".
 */
package kd.bos.mvc.form;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormUserConfig;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

public class FormUserConfig implements IFormUserConfig {

	private static final String FIELD_CONFIG = "FieldConfig";

	private IFormView view;

	public FormUserConfig(IFormView view) {
		this.view = view;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getFieldConfig() {
		String setting = UserConfigServiceHelper.getSetting(RequestContext.get().getCurrUserId(),
				view.getFormShowParameter().getFormId() + FIELD_CONFIG);
		return StringUtils.isBlank(setting) ? null : SerializationUtils.fromJsonString(setting, Map.class);
	}
}
