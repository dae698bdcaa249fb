/*
 * Chooses which form designer opens a form's metadata, and looks up an ISV's extension of a master
 * form in the metadata database. showDesignerForm turns request parameters (modelType, type, isv,
 * masterId, id, number, bizappid) into a FormShowParameter. Its form id names one of three
 * designers, depending on devService.enableCdp(), the model type, the environment and the form's
 * ISV. findCurIsvExtForm, getLightExtFormId, buildRsMap and isLightExt work together: the light
 * extension form recorded for the master is read first, then either that form or the first
 * matching extension row is returned as a flat map.
 */
package kd.bos.mvc.form;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.devportal.api.IDevService;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.metadata.devportal.EnvTypeHelper;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.domainmodel.PageType;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.DevVerifyServiceHelper;

class DesignerFormUtil {

    private static final String NUMBER = "number";
    private static final String MODELTYPE = "modeltype";
    private static final String BOS_FORMMETA = "bos_formmeta";
    private static final String DEVPORTAL_DESIGNER = "ide_formdesigner";
    private static final String DEVNEW_DESIGNER = "bos_devpn_formdesign";
    private static final String CDP_DESIGNER = "custom_designer";
    /**
     * ISV codes treated as standard; when CDP is enabled, forms belonging to them, or with no ISV,
     * open in the custom designer.
     */
    private static final Set<String> standardIsv = new HashSet(4);

    static {
        standardIsv.add("kingdee");
        standardIsv.add("kdxk");
        standardIsv.add("kdtest");
        standardIsv.add("test");
    }

    /**
     * Defaults to the developer-portal designer with an empty model version; every path ends by
     * setting form id, id, number, bizappid and model type, and opens in a new window.
     */
    protected FormShowParameter showDesignerForm(Map<String, Object> para, boolean isNewDesigner) {
        String modelType = (String) para.get("modelType");
        String formId = "ide_formdesigner";
        String modelVer = "";
        FormShowParameter parameter = new FormShowParameter();
        IDevService devService = ServiceFactory.getService(IDevService.class);
        boolean enableCdp = devService.enableCdp();
        if (enableCdp) {
            boolean isOEMEnv = DevVerifyServiceHelper.isOEMEnv();
            // Mobile bill models always use the developer-portal designer, marked as custom
            // development, with the form-list button hidden and the mobile tab selected.
            if ("MobileBillFormModel".equals(modelType)) {
                formId = "ide_formdesigner";
                parameter.setCustomParam("isCustomDev", true);
                modelVer = DomainModelType.getVersion();
                parameter.setCustomParam("hideFormListButton", "yes");
                parameter.setCustomParam("tabKey", "mob");
                parameter.getOpenStyle().setShowType(ShowType.NewWindow);
            } else if (isSupport(modelType) && !isOEMEnv) {
                String pageType = (String) para.get("type");
                String checkedIsv = (String) para.get("isv");
                String masterId;
                DynamicObject masterPage;
                // For type "2", the ISV checked is the one stored on the master form record loaded
                // by masterId, when that record exists; otherwise the caller's isv stands.
                // Example: a caller isv outside the standard set, with a master record owned by a
                // standard code, opens the custom designer.
                if ("2".equals(pageType)) {
                    masterId = (String) para.get("masterId");
                    if (StringUtils.isNotBlank(masterId)) {
                        masterPage = BusinessDataServiceHelper.loadSingleFromCache(masterId, "bos_formmeta");
                        if (masterPage != null) {
                            checkedIsv = masterPage.getString("isv");
                        }
                    }
                }

                // A non-blank ISV outside the standard set keeps the developer-portal designer. A
                // blank or standard ISV gets the custom designer, with the current domain model
                // version and business extension turned off.
                if (StringUtils.isNotBlank(checkedIsv) && !standardIsv.contains(checkedIsv)) {
                    formId = "ide_formdesigner";
                } else {
                    formId = "custom_designer";
                    modelVer = DomainModelType.getVersion();
                    parameter.setCustomParam("openformnumber", para.get("number"));
                    parameter.getOpenStyle().setShowType(ShowType.NewWindow);
                    parameter.setClientParam("customdesigner", "true");
                    parameter.setCustomParam("bizext", false);
                }
            } else {
                formId = "ide_formdesigner";
            }
        } else if (isNewDesigner) {
            // Without CDP, the new designer is used only for the entity-object and page page
            // types.
            PageType pageType = DomainModelType.getPageTypeByModelType(modelType);
            switch (pageType) {
                case EntityObject:
                case Page:
                    formId = "bos_devpn_formdesign";
                    break;
                default:
                    formId = "ide_formdesigner";
            }
        } else {
            parameter.setFormId("ide_formdesigner");
        }

        // Type "2" marks the form as an extension on both the client and custom parameters, except
        // for the one ISV code excluded here.
        if ("2".equals(para.get("type"))) {
            String isv = (String) para.get("isv");
            if (!"kdxk".equals(isv)) {
                parameter.setClientParam("ext", "true");
                parameter.setCustomParam("ext", "true");
            }
        }

        parameter.setFormId(formId);
        parameter.setCustomParam("id", para.get("id"));
        parameter.setCustomParam("number", para.get("number"));
        parameter.setCustomParam("bizappid", para.get("bizappid"));
        parameter.setClientParam("modeltype", para.get("modelType"));
        parameter.setClientParam("modelver", modelVer);
        parameter.getOpenStyle().setShowType(ShowType.NewWindow);
        return parameter;
    }

    private static boolean isSupport(String modelType) {
        switch (modelType) {
            case "BaseFormModel":
            case "BillFormModel":
            case "DynamicFormModel":
            case "UserGuideFormModel":
            case "CardModel":
            case "WidgetFormModel":
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the extension of masterId owned by currIsv, reading names in the zh_CN locale. In a
     * product environment, the light extension form is returned directly when its row exists.
     * Otherwise the first row in descending inherit-path order is taken, skipping the light
     * extension form outside product environments; no row gives an empty map. Any failure is
     * rethrown as a KDException carrying the message and the SQL.
     */
    protected Map<String, Object> findCurIsvExtForm(String currIsv, String masterId) {
        // Type 12 is java.sql.Types.VARCHAR for all three string parameters, which are bound in
        // placeholder order.
        SqlParameter[] params = new SqlParameter[3];
        params[0] = new SqlParameter(":FLOCALEID", 12, "zh_CN");
        params[1] = new SqlParameter(":FMasterId", 12, masterId);
        params[2] = new SqlParameter(":FIsv", 12, currIsv);
        String sql = "select a.FID, b.FNumber,a.FNAME,b.fisv,b.fmasterid, b.FMODELTYPE,b.FEntityId, b.FInheritPath,b.ftype from T_META_FORMDESIGN_L a inner join T_META_FORMDESIGN b on a.FID = b.FID  where a.FLOCALEID = ? and b.fmasterid = ? and b.fisv = ? order by finheritpath desc";

        try {
            String lightExtFormId = this.getLightExtFormId(masterId);
            boolean isProductEnv = EnvTypeHelper.isProductEnvIgnoreKingDeeIsv();
            Map<String, Object> result = null;
            // in a product environment the light extension form takes precedence when one exists
            if (isProductEnv && StringUtils.isNotBlank(lightExtFormId)) {
                String lightExtSql = "select a.FID, b.FNumber,a.FNAME,b.fisv,b.fmasterid, b.FMODELTYPE,b.FEntityId, b.FInheritPath,b.ftype from T_META_FORMDESIGN_L a inner join T_META_FORMDESIGN b on a.FID = b.FID  where a.FLOCALEID = ? and b.FID = ?";
                SqlParameter[] lightExtParams = new SqlParameter[]{new SqlParameter(":FLOCALEID", 12, "zh_CN"), new SqlParameter(":FID", 12, lightExtFormId)};
                // Yields null when the light extension id matches no row, so the ordinary query
                // still runs.
                result = (Map) DB.query(DBRoute.meta, lightExtSql, lightExtParams, rs -> {
                    return rs.next() ? this.buildRsMap(rs) : null;
                });
            }

            if (result != null) {
                return result;
            } else {
                return (Map) DB.query(DBRoute.meta, sql, params, rs -> {
                    Map<String, Object> map = new HashMap(16);

                    try {
                        while (rs.next()) {
                            Map<String, Object> rsMap = this.buildRsMap(rs);
                            if (isProductEnv || !this.isLightExt(rsMap, lightExtFormId)) {
                                map.putAll(rsMap);
                            }

                            // Stops after the first accepted row, which the ordering makes the one
                            // with the greatest inherit path.
                            if (!map.isEmpty()) {
                                break;
                            }
                        }

                        return map;
                    } catch (SQLException sqlException) {
                        throw new KDException(sqlException, BosErrorCode.sQL, new Object[]{String.format("Error:%s", sqlException.getMessage())});
                    }
                });
            }
        } catch (Exception e) {
            String msg = String.format("error:%s;  sql:%s", e.getMessage(), sql);
            throw new KDException(e, BosErrorCode.sQL, new Object[]{msg});
        }
    }

    /**
     * Maps the nine selected columns by position, so the column order of both queries must stay as
     * written; isPC is false only for model types starting with "Mob".
     */
    protected Map<String, Object> buildRsMap(ResultSet rs) throws SQLException {
        Map<String, Object> map = new HashMap(16);
        map.put("id", rs.getString(1));
        map.put("number", rs.getString(2));
        map.put("name", rs.getString(3));
        map.put("isv", rs.getString(4));
        map.put("masterId", rs.getString(5));
        String modelType = rs.getString(6);
        map.put("modelType", modelType);
        map.put("entityid", rs.getString(7));
        map.put("inheritpath", rs.getString(8));
        map.put("type", rs.getString(9));
        if (modelType.startsWith("Mob")) {
            map.put("isPC", false);
        } else {
            map.put("isPC", true);
        }

        return map;
    }

    /**
     * Reads the light-extension runtime record stored under the master id and returns the formId
     * from its JSON data, or an empty string when there is no record or the data is blank.
     */
    private String getLightExtFormId(String masterId) {
        String sql = "SELECT FDATA FROM T_META_FORM WHERE FID = ? AND FTYPE = ?";
        SqlParameter[] params = new SqlParameter[2];
        params[0] = new SqlParameter(":FID", 12, masterId);
        params[1] = new SqlParameter(":FTYPE", 12, RuntimeMetaType.LightExt.getValue());
        return DB.query(DBRoute.meta, sql, params, rs -> {
            if (rs.next()) {
                String data = rs.getString("FDATA");
                if (StringUtils.isNotBlank(data)) {
                    Map<String, Object> lightExt = SerializationUtils.fromJsonString(data, Map.class);
                    return (String) lightExt.get("formId");
                }
            }

            return "";
        });
    }

    /**
     * A blank row id never counts as the light extension form.
     */
    private boolean isLightExt(Map<String, Object> extForm, String lightExtFormId) {
        String id = (String) extForm.get("id");
        if (StringUtils.isBlank(id)) {
            return false;
        } else {
            return StringUtils.equals(id, lightExtFormId);
        }
    }
}
