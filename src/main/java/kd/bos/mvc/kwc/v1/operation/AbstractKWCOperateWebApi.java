/*
 * Serves one KWC web API call: the caller runs initialize with a form id and the request map, then
 * execute, then clear. getView builds a form view from the form id the first time it is needed and
 * caches it. The app id comes from the request or, failing that, the form config. The permission
 * check, entry-key check, field selection, sequence lookup and default-value helpers all read the
 * model through that one cached view. clear releases the view's controller or page cache and drops
 * the view. The check helpers return null when the check passes and a response to send back
 * otherwise.
 */
package kd.bos.mvc.kwc.v1.operation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IModifyTimeProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.FormConfigFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.IFormController;
import kd.bos.open.v3.common.http.HttpStatusCode;
import kd.bos.open.v3.common.http.RestApiResponse;
import kd.bos.servicehelper.DBServiceHelper;

public abstract class AbstractKWCOperateWebApi {
	private static final Log log = LogFactory.getLog(AbstractKWCOperateWebApi.class);

	protected static final String REQUEST_PARAM_ENTRYKEY = "entrykey";
	protected static final String REQUEST_PARAM_FIELDS = "fields";
	protected static final String REQUEST_PARAM_CHECK_RIGHT_APPID = "checkRightAppId";
	
	protected static final String RESPONSE_ID = "id";
	protected static final String RESPONSE_TIMESTAMP = "timestamp";
	protected static final String RESPONSE_DATA = "data";
	protected static final String RESPONSE_PAGE = "page";
	protected static final String RESPONSE_SIZE = "size";
	protected static final String RESPONSE_ROWCOUND = "rowcount";
	protected static final String RESPONSE_UNAUTHORIZED_FIELDS = "unauthorizedfields";
	protected static final String RESPONSE_PRIVACY_FIELDS = "privacyfields";
	
	protected static final String SPEN_TYPE_KWC = "kwc";
	
	/**
	 * Set only by initialize; getView and the request helpers read formId and requestData, so
	 * initialize must run before any of them.
	 */
	protected String formId;
	protected Map<String,Object> requestData;
	
	/**
	 * Built by the first getView and shared by every helper for the rest of the call until clear
	 * sets it back to null.
	 */
	private IFormView view;
	
	public void initialize(String formId, Map<String,Object> requestData) {
		this.formId = formId;
		this.requestData = requestData;
	}
	
	protected IFormView getView() {
		if (view == null) {
			FormShowParameter parameter = createShowParameter();
			view = parameter.createViewForWebApi();
			view.initialize(parameter);
		}
		return view;
	}
	
	protected FormShowParameter createShowParameter() {
		Map<String, Object> mapParam = new HashMap<>();
		mapParam.put("formId", formId);
		FormShowParameter parameter = FormShowParameter.createFormShowParameter(mapParam);
		
		// 获取应用id
		String appId = (String)requestData.get(REQUEST_PARAM_CHECK_RIGHT_APPID);
		// A checkRightAppId in the request wins; the form config's biz app number is used only
		// when it is blank, and if both are blank no app id is set at all.
		if (StringUtils.isBlank(appId) && parameter.getFormConfig() != null) {
			appId = parameter.getFormConfig().getBizAppNumber();
		}
		if (StringUtils.isNotBlank(appId)) {
			parameter.setAppId(appId);
		}
		
		return parameter;
	}
	
	public abstract RestApiResponse execute();
	
	public void clear() {
		if (view != null) {
			try {
				IFormController controller = view.getService(IFormController.class);
				// Releasing through the FormController is preferred; when no FormController is
				// available, only a PageCache is released, and any other cache type is left alone.
				if (controller instanceof FormController) {
					((FormController)controller).release(null);
				} else {
					// 取不到FormController时，直接释放PageCache
					IPageCache pageCache = view.getPageCache();
					if (pageCache instanceof PageCache) {
						((PageCache) pageCache).release();
					}
				}
				// Reached only when the release did not throw; on a RuntimeException the view
				// stays set and the error is only logged.
				view = null;
			} catch(RuntimeException exp) {
				log.warn(exp); // clear里不要抛异常出来
			}
		}
	}
	
	protected abstract String getOpPermItemId();
	
	/**
	 * 验证功能权限
	 */
	protected RestApiResponse<String> checkFuncPermission() {
		// 有权限标识进行权限控制
		FormShowParameter showParameter = getView().getFormShowParameter();
		String permItemId = getOpPermItemId();
		// With no permission item the method returns a 200 response carrying a message rather than
		// null; null comes back only after the form-right check passes.
		if (StringUtils.isBlank(permItemId)) {
			return new RestApiResponse(HttpStatusCode.OK, "Permission item is null");
		}
		showParameter.setPermissionItemId(permItemId);
		Map<String, Object> result = new HashMap<>(4);
		
		// 校验当前用户的表单权限
		FormConfigFactory.checkShowFormRightByUserID(getView().getFormShowParameter(), result, RequestContext.get().getCurrUserId());
		// The right check reports failure by putting cancel=true into result; cancelMessage then
		// becomes the body of the 403 response.
		if (result.get("cancel") != null && (boolean)result.get("cancel")) {
			return new RestApiResponse<String>(HttpStatusCode.FORBIDDEN, 
				result.get("cancelMessage").toString());
		}
		return null;
	}
	
	protected String getEntryKey() {
		return (String)requestData.get(REQUEST_PARAM_ENTRYKEY);
	}
	
	protected RestApiResponse checkEntryKey() {
		String entryKey = getEntryKey();
		if (StringUtils.isBlank(entryKey)) {
			return RestApiResponse.of(HttpStatusCode.BAD_REQUEST, "entrykey is null.");
		}
		
		MainEntityType mainType = getView().getModel().getDataEntityType();
		// The key must be one of the main type's getAllEntities keys; a blank key or an unknown
		// key both give 400, with different messages.
		EntityType entityType = mainType.getAllEntities().get(entryKey);
		if (entityType == null) {
			return RestApiResponse.of(HttpStatusCode.BAD_REQUEST, "entrykey is not exist.");
		}
		return null;
	}
	
	protected List<Map<String, Object>> loadOperation(String opType) {
		IFormView view = getView();
		String entityNumber = view.getEntityId();
		List<Map<String, Object>> ops = EntityMetadataCache.getDataEntityOperate(entityNumber);
			
		List<Map<String, Object>> opList = new ArrayList<>(1);
		// Keeps operations whose "type" equals opType exactly, in metadata order; if none match,
		// the list is empty.
		for (Map<String, Object> op : ops) {
			String type = (String)op.get("type");
			if (StringUtils.equals(type, opType)) {
				opList.add(op);
			}
		}
		return opList;
	}
	
	protected Set<String> getHeadSelectFields() {
		// 从请求参数获取需要返回的字段
		Set<String> requestedFields = getSelectFields();
		
		// 根据实体获取需要返回的字段
		MainEntityType mainType = getView().getModel().getDataEntityType();
		Set<String> headFields = new HashSet<>(0);
		for (IDataEntityProperty prop : mainType.getProperties()) {
			headFields.add(prop.getName());
		}
		
		// 请求字段和实体字段取交集
		if (requestedFields != null && !requestedFields.isEmpty()) {
			Set<String> selectFields = new HashSet<>(requestedFields.size());
			for(String field : requestedFields) {
				if (headFields.contains(field)) {
					selectFields.add(field);
				}
			}
			return selectFields;
		} else {
			return headFields;
		}
	}
	
	protected Set<String> getEntrySelectFields(String entryKey) {
		// 从请求参数获取需要返回的字段
		Set<String> requestedFields = getSelectFields();
		
		// 根据实体获取需要返回的字段
		MainEntityType mainType = getView().getModel().getDataEntityType();
		EntityType entryType = mainType.getAllEntities().get(entryKey);
		// An unknown entry key gives an empty set rather than an error, so callers that need a
		// valid key should run checkEntryKey first.
		if (entryType == null) {
			return new HashSet<>(0);
		}
		
		Set<String> entryFields = new HashSet<>(0);
		for (IDataEntityProperty prop : entryType.getProperties()) {
			entryFields.add(prop.getName());
		}
		
		// 请求字段和实体字段取交集
		if (requestedFields != null && !requestedFields.isEmpty()) {
			Set<String> selectFields = new HashSet<>(requestedFields.size());
			for(String field : requestedFields) {
				if (entryFields.contains(field)) {
					selectFields.add(field);
				}
			}
			return selectFields;
		} else {
			return entryFields;
		}
	}
	
	protected Set<String> getSelectFields() {
		String fields = (String)requestData.get(REQUEST_PARAM_FIELDS);
		if (StringUtils.isBlank(fields)) {
			return new HashSet<>(0);
		}
		
		Set<String> selectFields = new HashSet<>(8);
		// The parts are not trimmed, so "a, b" yields "a" and " b", and " b" will not match a
		// property name in the intersection steps; only empty or blank parts are skipped.
		String[] fieldArr = fields.split(",");
		for(String field : fieldArr) {
			if (StringUtils.isNotBlank(field)) {
				selectFields.add(field);
			}
		}
		return selectFields;
	}
	
	protected long getModifyTime(DynamicObject obj) {
		IModifyTimeProperty modifyTimeProperty = obj.getDataEntityType().getModifyTimeProperty();
		// Gives epoch milliseconds, or 0 when the entity type has no modify-time property or the
		// value is null, so 0 stands for an unknown time.
		if (modifyTimeProperty == null) {
			return 0;
		}
		
		Date modifyTime = (Date)((IDataEntityProperty)modifyTimeProperty).getValue(obj);
		if (modifyTime == null) {
			return 0;
		}
		return modifyTime.getTime();
	}
	
	protected int getDBCurrentMaxSeq(IDataModel model, String entryKey) {
		IDataEntityProperty property = model.getProperty(entryKey);
		// The entry key must name an EntryProp, or the cast throws. Its item type's alias is the
		// entry table, and the sequence is read for the current entity's primary key through the
		// entity's DB route.
		String entryTableName = ((EntryProp) property).getItemType().getAlias();
		String dbRouteKey = model.getDataEntityType().getDBRouteKey();
		String fid = String.valueOf(model.getDataEntity().getPkValue());
		return DBServiceHelper.getDBCurrentMaxSeq(dbRouteKey, entryTableName, fid);
	}
	
	protected void setDefValue(Map<String,Object> data) {
		// Calling getView here ensures the view field is built before it is used directly below to
		// put the context variables.
		MainEntityType mainType = getView().getModel().getDataEntityType();
		if (!(mainType instanceof BillEntityType)) {
			return;
		}
		BillEntityType billType = (BillEntityType)mainType;
		
		// 组织
		String orgKey = billType.getMainOrg();
		if (StringUtils.isNotBlank(orgKey)) {		
			Object orgValue = data.get(orgKey);
			Object orgId = null;
			// A field value may be a map holding "id" or the id itself; a null value or a map
			// without "id" leaves the context variable unset. The bill type below is handled the
			// same way.
			if (orgValue instanceof Map) {
				orgId = ((Map<?, ?>)orgValue).get("id");
			} else if (orgValue != null) {
				orgId = orgValue;
			}
			
			if (orgId != null) {
	        	view.getModel().putContextVariable(orgKey, orgId);
			}
		}
		
		// 单据类型
		String billTypeKey = billType.getBillType();
		if (StringUtils.isNotBlank(billTypeKey)) {
			Object billTypeValue = data.get(billTypeKey);
			Object billTypeId = null;
			if (billTypeValue instanceof Map) {
				billTypeId = ((Map<?, ?>)billTypeValue).get("id");
			} else if (billTypeValue != null) {
				billTypeId = billTypeValue;
			}
			
			if (billTypeId != null) {
	        	view.getModel().putContextVariable("DEFAULT_BILLTYPE_ID", billTypeId);
			}
		}
	}
}
