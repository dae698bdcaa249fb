/*
 * Opens a bill form, loading or creating its data and deciding whether the user may edit it.
 * loadData reads the show parameter and chooses between a new bill, a copy of an existing bill, or
 * a load by primary key. After a successful load it either requests an intent lock, or writes an
 * open log and asks recordOrRequireMutex for a modify lock, switching the form to view status and
 * warning the user when the lock is refused. Lock keys are kept in the page cache, so later calls
 * reuse the entity, operation and object id stored by the first one. All model changes run between
 * beginInit and endInit; after that the view is refreshed and client actions are sent.
 */
package kd.bos.mvc.bill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.BillViewPluginProxy;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageCallBackType;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.container.FormRoot;
import kd.bos.form.field.ExRateConfigUtil;
import kd.bos.form.operate.MutexHelper;
import kd.bos.log.OpLogParameter;
import kd.bos.log.OpLogServiceUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.svc.attach.IAttachmentProp;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.mvc.form.FormController;
import kd.bos.orm.util.CollectionUtils;

import org.apache.commons.beanutils.ConvertUtils;

/**
 * 单据控制器
 *
 */
public class BillController extends FormController {

	private static final Log log = LogFactory.getLog(BillController.class);
	/**
	 * Span type used for the trace span that wraps loadData.
	 */
	private static final String SPAN_TYPE_NAME = "formview";

	public BillController(IFormView view) {

		super(view);
	}

	@Override
	public void loadData() {

		// The span covers the whole load, so span.error can attach load failures to it.
		// try-with-resources closes it on every exit, including the early return after the page
		// layout and any rethrown business exception.
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "BillController.loadData")) {
			BillShowParameter billShowParameter = (BillShowParameter) (this.view.getFormShowParameter());
			BillModel model = (BillModel) view.getService(IDataModel.class);
			Object pkId = billShowParameter.getPkId();

			// Sets the bill status from the key. No key means a new bill. A key with ADDNEW status
			// and no iscopy custom param means an existing bill is being opened, so the status
			// becomes EDIT. A key with ADDNEW status and iscopy set stays ADDNEW and is copied
			// below.
			if (pkId == null) {
				billShowParameter.setBillStatus(BillOperationStatus.ADDNEW);
			} else if (pkId != null && billShowParameter.getBillStatus() == BillOperationStatus.ADDNEW
					&& !isCopyBill(billShowParameter)) {
				billShowParameter.setBillStatus(BillOperationStatus.EDIT);
			}

			IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
			// Every create, copy and load below runs after beginInit; the matching endInit comes
			// after the page layout check.
			model.beginInit();
			if (billShowParameter.getBillStatus() == BillOperationStatus.ADDNEW) {
				// 新增时预置DefValue
				this.initModelContextVariable(billShowParameter, model);
				if (pkId != null && billShowParameter.getBillStatus() == BillOperationStatus.ADDNEW) {
					// Converts the key to the primary key's property type, for example the String
					// "1001" to a Long when the key property is long, so that copy and load look
					// up by the right type.
					if (pkId.getClass() != model.getDataEntityType().getPrimaryKey().getPropertyType()) {
						pkId = ConvertUtils.convert(pkId, model.getDataEntityType().getPrimaryKey().getPropertyType());
					}
					// ArchiveRoute maps reads to the route and archive keys supplied by the
					// caller, and is closed again after the copy.
					try (ArchiveRoute mr = ArchiveRoute.mapRoute(billShowParameter.getRouteKey(),
							billShowParameter.getArchiveKey())) {
						// 设置复制加载跳过校验
						model.putContextVariable("isCopyWithDataDisabledCheck", this.isDisabledCheck());
						model.copy(pkId, isCopyRelateEntity(billShowParameter), isCopyEmptyRow(billShowParameter));
						model.removeContextVariable("isCopyWithDataDisabledCheck");
					}
					// 复制操作回写单据类型
					if (StringUtils.isNotBlank(billShowParameter.getBillTypeId())) {
						long billTypeId = Long.parseLong(billShowParameter.getBillTypeId());
						String billTypeKey = ((BillEntityType) model.getDataEntityType()).getBillType();
						if (StringUtils.isNotBlank(billTypeKey)) {
							model.setValue(billTypeKey, billTypeId);
						}
					}
				} else {
					model.createNewData();
				}
			} else {
				if (pkId == null) {
					model.createNewData();
				} else {
					if (pkId.getClass() != model.getDataEntityType().getPrimaryKey().getPropertyType()) {
						pkId = ConvertUtils.convert(pkId, model.getDataEntityType().getPrimaryKey().getPropertyType());
					}
					// The key is placed on the model before load reads the data.
					model.setPKValue(pkId);
					// 加载数据
					boolean loadSuccess = true;
					try {
						try (ArchiveRoute mr = ArchiveRoute.mapRoute(billShowParameter.getRouteKey(),
								billShowParameter.getArchiveKey())) {
							model.load(pkId);
						}
					} catch (RuntimeException kdexp) {
						loadSuccess = false;
						log.error(kdexp);
						span.error(kdexp);
						if (kdexp instanceof KDException
								&& "bos.orm.read.dataNotExist".equals(((KDException) kdexp).getErrorCode().getCode())) {
							// 单据不存在异常,不予记录，直接返回
							throw new KDBizException(kdexp.getMessage());
						}
						if (kdexp instanceof KDException && "bos.orm.load.exceedLoadEntryRow"
								.equals(((KDException) kdexp).getErrorCode().getCode())) {
							// 不记录锁日志，不获取数据锁,不放入锁数据
							this.recordOrRequireMutex(clientViewProxy, billShowParameter,
									billShowParameter.getCustomParams(), pkId, null, null, false, Collections.emptyMap());
							// 超过行限制,直接退出,不记录日志
							throw new KDBizException(kdexp.getMessage());
						}
						getView().showTipNotification(kdexp.getMessage());
						model.createNewData();
					}
					// Plugins receive afterLoadData, and locking starts, only when the load
					// succeeded.
					if (loadSuccess) {
						// AfterLoadData
						((BillViewPluginProxy) (this.getPluginProxy()))
								.fireAfterLoadData(new EventObject(view));

						// When MutexHelper has intent locks switched on, only an intent lock is
						// requested. Its return value and message are not used here, and no open
						// log or modify lock follows.
						if (MutexHelper.isOpenIntentLocks()) {
							// 请求意向锁
							StringBuilder errorMsg = new StringBuilder();
							this.requestIntentLock(pkId, errorMsg);
						} else {
							// 请求数据锁
							StringBuilder errMsg = new StringBuilder();
							// 2.放入锁
							MainEntityType dataEntityType = model.getDataEntityType();
							// 增加业务单号/编码的锁信息，以便在其他界面时能给出提示
							String billNo = null;
							// The log number prefers the bill number, then the basedata number,
							// then the key text. For example, a bill with billno "PO-001" logs
							// "PO-001", while a basedata record with a blank number logs its key,
							// such as "1001".
							if (dataEntityType instanceof BillEntityType
									&& StringUtils.isNotBlank(((BillEntityType) dataEntityType).getBillNo())) {
								billNo = model.getDataEntity().getString(((BillEntityType) dataEntityType).getBillNo());
							}
							String number = null;
							if (dataEntityType instanceof BasedataEntityType
									&& StringUtils.isNotBlank(((BasedataEntityType) dataEntityType).getNumberProperty())) {
								number = model.getDataEntity()
										.getString(((BasedataEntityType) dataEntityType).getNumberProperty());
							}

							String logNumber = pkId.toString();
							if (StringUtils.isNotBlank(billNo)) {
								logNumber = billNo;
							} else if (StringUtils.isNotBlank((number))) {
								logNumber = number;
							}
							if (StringUtils.isNotBlank(logNumber)) {
								// The open log records the current org, the app returned by
								// getCheckRightAppId, the entity name and the operation key
								// "billopen".
								OpLogServiceUtils.log(new OpLogParameter(
										RequestContext.get().getOrgId(), getCheckRightAppId(),
										dataEntityType.getName(), "billopen",
										ResManager.loadKDString("查看详情", "BillController_2", "bos-form-mvc"), logNumber,
										ResManager.loadKDString("操作成功", "BillController_3", "bos-form-mvc")));
							}
							// 放入锁日志
							Map<String, String> lockRequireInfo = new HashMap<String, String>(3);
							boolean recordOrRequireMutex = this.recordOrRequireMutex(clientViewProxy, billShowParameter,
									billShowParameter.getCustomParams(), pkId, billNo, errMsg, true, lockRequireInfo);
							if (!recordOrRequireMutex) {
								// The page-cache flag billController:lockedConfirm makes the lock
								// warning appear only once per page. It is set after the first
								// warning, whichever kind was shown.
								if (!StringUtils.equals("true",
										this.getView().getPageCache().get("billController:lockedConfirm"))) {
									// 请求不到锁时，判断锁是否为当前用户持有的修改锁
									Map<String, String> lockInfo = this.getLockInfo(
											lockRequireInfo.get("MUTEX_ENTITY_KEY"),
											lockRequireInfo.get("MUTEX_OPER_KEY"),
											lockRequireInfo.get("MUTEX_OBJ_ID"));
									// If the lock holder is the current user and the held
									// operation is modify, a Yes/No confirm offers to force the
									// holder out. The answer is handled by the named callback
									// plugin class, which gets lockRequireInfo as JSON. In every
									// other case only the error text is shown as a tip.
									if (!CollectionUtils.isEmpty(lockInfo)) {
										if (StringUtils.equals(RequestContext.get().getUserId(),
												lockInfo.get("userid"))
												&& StringUtils.equals("modify",
														lockInfo.get("opkey"))) {
											// 当前用户自己持有修改锁时，弹窗确认是否强制踢出
											Map<Integer, String> btnNameMaps = new HashMap<>(2);
											btnNameMaps.put(MessageBoxResult.No.getValue(),
													ResManager.loadKDString("稍后再试", "BillController_0", "bos-form-mvc"));
											btnNameMaps.put(MessageBoxResult.Yes.getValue(),
													ResManager.loadKDString("强制踢出", "BillController_1", "bos-form-mvc"));
											ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(
													"billController_lockedConfirm",
													"kd.bos.form.plugin.BillConfirmCallBackPlugin",
													MessageCallBackType.Class);
											this.getView().showConfirm(errMsg.toString(), null,
													MessageBoxOptions.YesNo, null, confirmCallBacks, btnNameMaps,
													SerializationUtils.toJsonString(lockRequireInfo));
										} else {
											this.getView().showTipNotification(errMsg.toString());
										}
									} else {
										this.getView().showTipNotification(errMsg.toString());
									}
									this.getView().getPageCache()
											.put("billController:lockedConfirm", "true");
								}
								// 请求不到锁时单据控制为查看状态
								billShowParameter.setStatus(OperationStatus.VIEW);
							}
						}
					} else {
						// 不记录锁日志，不获取数据锁,不放入锁数据
						this.recordOrRequireMutex(clientViewProxy, billShowParameter,
								billShowParameter.getCustomParams(), pkId, null, null, false, Collections.emptyMap());
					}
				}
			}

			// When bill-type layouts are off and BillView.loadPageLayout returns true, loading
			// stops here, before endInit and the client actions below.
			if (!LayoutControlInfo.isBillTypeLayout() && ((BillView) getView()).loadPageLayout()) {
				return;
			}
			model.setCacheExpireAfter(true);// 设置缓存动态调整
			model.endInit();

			// Sends the bill status value to the client as the form status, after endInit has run.
			clientViewProxy.addAction("setFormStatus",
					billShowParameter.getBillStatus().getValue());
			// 缓存ShowParameter
			this.getView().cacheFormShowParameter();
			// 处理附件属性
			if (isCopyBill(billShowParameter)) {
				this.updateAttachment();
			}
			view.updateView();
			// 发送更新当前币别在其他币别上的汇率设置给前台定义动作
			ExRateConfigUtil.sendExRateConfigAction(this.getView());

			// 发送CSRFToken给Front
			createCsrfToken();

			super.sendFieldConfig();

			super.sendHotTips();
		}
	}

	/**
	 * Starts from the biz app id of the show parameter. If a check-right app id is given and the
	 * app metadata cache finds it, that app's id is used instead. A lookup exception is logged at
	 * info level and the biz app id is kept.
	 */
	private String getCheckRightAppId() {
		String bizAppId = ShowFormHelper.getBizAppId(view.getFormShowParameter());
		String checkRightAppId = view.getFormShowParameter().getCheckRightAppId();
		if (StringUtils.isNotBlank(checkRightAppId)) {
			try {
				AppInfo appInfo = AppMetadataCache.getAppInfo(checkRightAppId);
				if (appInfo != null) {
					bizAppId = appInfo.getId();
				}
			} catch (Exception ex) {
				log.info(ex.getMessage());
			}
		}
		return bizAppId;
	}

	// 根据自定义参数isCopyWithDataDisabledCheck判断复制加载是否跳过校验
	private boolean isDisabledCheck() {
		// Returns false when there are no custom params or the key is absent. A value that is
		// present but not a Boolean throws ClassCastException on the cast.
		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		if (params != null && (Boolean) params.getOrDefault("isCopyWithDataDisabledCheck", false)) {
			return true;
		}
		return false;
	}

	/**
	 * 复制提供处理分录附件的方法
	 */
	protected void updateAttachment() {
		// Calls updateAttachmentProp for each field of the main entity type whose property
		// implements IAttachmentProp.
		Map<String, IDataEntityProperty> propCollections = this.getView().getModel().getDataEntityType().getAllFields();
		for (Map.Entry<String, IDataEntityProperty> propMap : propCollections.entrySet()) {
			if (propMap.getValue() instanceof IAttachmentProp) {
				String attachmentKey = propMap.getValue().getName();
				this.updateAttachmentProp(attachmentKey);
			}
		}
	}

	/**
	 * For a field on the bill header, collects the non-null, non-zero fbasedataid_id values of its
	 * rows, writes them back as a Long array, and refreshes the field. For example, rows with ids
	 * 5, 0 and 7 become [5, 7]. For a field on an entry, the same is done for each row of that
	 * entry. Fields whose parent is of any other type are left unchanged.
	 */
	private void updateAttachmentProp(String attachmentKey) {
		MainEntityType mainType = this.getView().getModel().getDataEntityType();
		IDataEntityProperty property = mainType.findProperty(attachmentKey);
		if (property.getParent() instanceof kd.bos.entity.MainEntityType) {
			DynamicObjectCollection attEntryRows = (DynamicObjectCollection) this.getView().getModel()
					.getValue(attachmentKey);
			List<Long> attPKIds = new ArrayList<Long>();
			for (DynamicObject row : attEntryRows) {
				Long attPKId = row.getLong("fbasedataid_id");
				if (attPKId != null && Long.compare(0, attPKId) != 0) {
					attPKIds.add(attPKId);
				}
			}
			this.getView().getModel().setValue(attachmentKey, attPKIds.toArray(new Long[attPKIds.size()]));
			this.getView().updateView(attachmentKey);

		} else if (property.getParent() instanceof EntryType) {
			int entryRowCount = this.getView().getModel().getEntryRowCount(property.getParent().getName());
			for (int i = 0; i < entryRowCount; i++) {
				DynamicObjectCollection attEntryRows = (DynamicObjectCollection) this.getView().getModel()
						.getValue(attachmentKey, i);
				List<Long> attPKIds = new ArrayList<Long>();
				for (DynamicObject row : attEntryRows) {
					Long attPKId = row.getLong("fbasedataid_id");
					if (attPKId != null && Long.compare(0, attPKId) != 0) {
						attPKIds.add(attPKId);
					}
				}
				this.getView().getModel().setValue(attachmentKey, attPKIds.toArray(new Long[attPKIds.size()]), i);
				this.getView().updateView(attachmentKey, i);
			}

		}
	}

	/**
	 * 记录或请求数据锁，返回是否成功
	 * 
	 * @param clientViewProxy
	 * @param billShowParameter
	 */
	private boolean recordOrRequireMutex(IClientViewProxy clientViewProxy, BillShowParameter billShowParameter,
			Map<String, Object> mutexInfo, Object pkId, String billNo, StringBuilder errMsg, boolean isRequire,
			Map<String, String> lockRequireInfo) {
		// isSuccess starts as true. When no lock is requested (isRequire false, a complete key
		// triple already present, or a status that needs no lock), the call counts as a success.
		boolean isSuccess = true;
		String mutexEntityKey;
		String mutexOperationKey;
		String mutexObjId;
		IPageCache pageCache = this.view.getService(IPageCache.class);
		// MUTEX_TRANSFER_COMPLETE marks the first call on this page. On that call the lock keys
		// come from mutexInfo, the caller's custom params. On later calls they come from the page
		// cache written at the end of this method.
		String mutexTransferComplete = pageCache.get("MUTEX_TRANSFER_COMPLETE");
		if (StringUtils.isBlank(mutexTransferComplete)) {
			pageCache.put("MUTEX_TRANSFER_COMPLETE", "true");
			mutexEntityKey = (String) mutexInfo.get("MUTEX_ENTITY_KEY");
			mutexOperationKey = (String) mutexInfo.get("MUTEX_OPER_KEY");
			mutexObjId = (String) mutexInfo.get("MUTEX_OBJ_ID");
		} else {
			mutexEntityKey = pageCache.get("MUTEX_ENTITY_KEY");
			mutexOperationKey = pageCache.get("MUTEX_OPER_KEY");
			mutexObjId = pageCache.get("MUTEX_OBJ_ID");
		}
		// A new lock is requested only when asked for and no complete entity, operation and
		// object-id triple exists. An existing triple is reused as it is.
		if (isRequire && (StringUtils.isBlank(mutexObjId) || StringUtils.isBlank(mutexOperationKey)
				|| StringUtils.isBlank(mutexEntityKey))) {
			if (isRequireMutexStatus(clientViewProxy, billShowParameter) && StringUtils.isNotBlank(pkId)) {
				try {
					// lockRequireInfo is filled before the request, so the caller has the keys
					// even when the request fails. billNo may still be null at this point.
					lockRequireInfo.put("MUTEX_ENTITY_KEY", this.getView().getEntityId());
					lockRequireInfo.put("MUTEX_OPER_KEY", "modify");
					lockRequireInfo.put("MUTEX_OBJ_ID", String.valueOf(pkId));
					lockRequireInfo.put("billNo", billNo);
					boolean isStrict = !billShowParameter.isEnableUserReentrant();// 如果这里设置为严格模式，拿到锁的人再次重入时，会请求不到锁
					if (StringUtils.isBlank(billNo)) {
						billNo = String.valueOf(pkId);
					}
					MutexLockInfo lockInfo = new MutexLockInfo(String.valueOf(pkId), billNo, null,
							this.getView().getEntityId(), "modify", isStrict, "default");
					// MutexHelper.require writes the refusal reason into errMsg. An exception also
					// counts as a failure and is logged with errMsg as the message.
					isSuccess = MutexHelper.require(this.getView(), lockInfo, errMsg);
					// Only a granted lock becomes the triple that is stored and registered below.
					if (isSuccess) {
						mutexEntityKey = this.getView().getEntityId();
						mutexObjId = pkId.toString();
						mutexOperationKey = "modify";
					}
				} catch (Exception e) {
					isSuccess = false;
					log.error(errMsg.toString(), e);
				}
			}
		}

		// Any complete triple, whether handed over, cached or just acquired, is written to the
		// page cache and registered with MutexHelper so that the lock can be released later.
		if (StringUtils.isNotBlank(mutexObjId) && StringUtils.isNotBlank(mutexOperationKey)
				&& StringUtils.isNotBlank(mutexEntityKey)) {
			// pagecache保存用户放锁信息
			Map<String, String> mutexMap = new HashMap<>();
			mutexMap.put("MUTEX_ENTITY_KEY", mutexEntityKey);
			mutexMap.put("MUTEX_OBJ_ID", mutexObjId);
			mutexMap.put("MUTEX_OPER_KEY", mutexOperationKey);
			pageCache.put(mutexMap);

			// 注册放锁事件
			MutexHelper.register(this.view, mutexObjId, mutexEntityKey, mutexOperationKey);
		}
		return isSuccess;
	}

	/**
	 * Decides whether opening needs a modify lock. VIEW in either status field means no lock. If
	 * the bill status is EDIT or the bill is not in audit status: a SUBMIT or EDIT bill whose
	 * status value is in submit status needs a lock only if some field is not locked for SUBMIT,
	 * and every other case needs a lock. Otherwise (audit status, and a bill status other than
	 * EDIT), a lock is needed only if some field is not locked for AUDIT. For example, EDIT on a
	 * bill in submit status with all fields locked for SUBMIT returns false.
	 */
	private boolean isRequireMutexStatus(IClientViewProxy clientViewProxy, BillShowParameter billShowParameter) {
		try (EntityTraceSpan span = EntityTracer.create("Mutex", "BillController.isRequireMutexStatus",
				EntityTraceHint.getHintDisLinkAPM())) {
			span.addLocaleTag("status", billShowParameter.getStatus());
			span.addLocaleTag("billstatus", billShowParameter.getBillStatus());
			if (billShowParameter.getStatus() == OperationStatus.VIEW) {
				return false;
			}
			if (billShowParameter.getBillStatus() == BillOperationStatus.VIEW) {
				return false;
			}
			if (billShowParameter.getBillStatus() == BillOperationStatus.EDIT || !this.isAuditStatus()) {
				if ((billShowParameter.getBillStatus() == BillOperationStatus.SUBMIT
						|| billShowParameter.getBillStatus() == BillOperationStatus.EDIT) && this.isSubmitStatus()) {
					FormRoot rootControl = this.getView().getRootControl();
					boolean allLock = MutexHelper.allFieldWithRequiredLock(clientViewProxy, rootControl.getItems(),
							BillOperationStatus.SUBMIT, this.getView().getModel().getDataEntityType());
					span.addLocaleTag("isSubmitStatus", true);
					span.addLocaleTag("allLock", allLock);
					return !allLock;
				}
				return true;
			} else {
				// 判断全锁
				FormRoot rootControl = this.getView().getRootControl();
				boolean allLock = MutexHelper.allFieldWithRequiredLock(clientViewProxy, rootControl.getItems(),
						BillOperationStatus.AUDIT, this.getView().getModel().getDataEntityType());
				span.addLocaleTag("isAuditStatus", true);
				span.addLocaleTag("allLock", allLock);
				return !allLock;
			}

		}
	}

	private boolean isAuditStatus() {
		return this.isRequiredStatus("C");
	}

	private boolean isSubmitStatus() {
		return this.isRequiredStatus("B");
	}

	/**
	 * Returns true only when the entity names a bill status field, that field exists and is a
	 * BillStatusProp, data is loaded, and the field's value equals requiredStatus ignoring case.
	 * If any of these is missing the result is false.
	 */
	private boolean isRequiredStatus(String requiredStatus) {

		BillEntityType mainType = (BillEntityType) this.getView().getModel().getDataEntityType();
		if (StringUtils.isBlank(mainType.getBillStatus())) {
			return false;
		}
		IDataEntityProperty statusProp = mainType.findProperty(mainType.getBillStatus());
		if (statusProp == null) {
			return false;
		}
		if (!(statusProp instanceof BillStatusProp)) {
			return false;
		}
		if (this.getView().getModel().getDataEntity() == null) {
			return false;
		}
		String statusValue = (String) this.getView().getModel().getValue(statusProp.getName());
		if (StringUtils.equalsIgnoreCase(statusValue, requiredStatus)) {
			return true;
		}
		return false;
	}

	/**
	 * 在CreateNewData之前初始化一些值
	 */
	protected void initModelContextVariable(BillShowParameter billShowParameter, BillModel model) {
		// After the base context variables, copies these from the custom params: SELECT_ORG_ID;
		// each entry of the Base64-serialized filterSelectedValues map, with dots in its keys
		// replaced by underscores (for example "org.id" becomes "org_id"); the bill type as
		// DEFAULT_BILLTYPE_ID; and the tree parent value.
		super.initModelContextVariable(billShowParameter, model);
		String selectOrgId = (String) billShowParameter.getCustomParam("SELECT_ORG_ID");
		if (selectOrgId != null) {
			model.putContextVariable("SELECT_ORG_ID", selectOrgId);
		}

		String filterSelectValues = (String) billShowParameter.getCustomParam("filterSelectedValues");
		if (StringUtils.isNotBlank(filterSelectValues)) {
			Map<String, Object> selectedValues = (Map<String, Object>) SerializationUtils
					.deSerializeFromBase64(filterSelectValues);
			for (Map.Entry<String, Object> entry : selectedValues.entrySet()) {
				model.putContextVariable(entry.getKey().replace('.', '_'), entry.getValue());
			}
		}

		// 在列表上新增时如果有设置单据类型，在此获取，用来预置单据类型
		String billTypeId = billShowParameter.getBillTypeId();
		if (StringUtils.isNotBlank(billTypeId)) {
			model.putContextVariable("DEFAULT_BILLTYPE_ID", billTypeId);
		}
		// 树形表单新增、编辑，取父节点的关联值，预置到编辑单据中
		Map<String, Object> parentInfo = (Map<String, Object>) billShowParameter.getCustomParam("tree_parent_id");
		if (parentInfo != null && parentInfo.containsKey("key") && parentInfo.containsKey("value")) {
			// The tree parent value is stored under the group property's name, and only when that
			// property is found on the model.
			GroupProp groupProp = (GroupProp) model.getProperty((String) parentInfo.get("key"));
			if (groupProp != null) {
				model.putContextVariable(groupProp.getName(), parentInfo.get("value"));
			}
		}
	}

	/**
	 * True when the custom params contain the iscopy key at all, whatever its value.
	 */
	private boolean isCopyBill(BillShowParameter billShowParameter) {
		if (!billShowParameter.getCustomParams().containsKey("iscopy")) {
			return false;
		}
		return billShowParameter.getCustomParams().containsKey("iscopy");
	}

	/**
	 * Absent means false; a key that is present must map to a Boolean.
	 */
	private boolean isCopyRelateEntity(BillShowParameter billShowParameter) {
		if (!billShowParameter.getCustomParams().containsKey("isCopyRelateEntity")) {
			return false;
		}
		return (Boolean) billShowParameter.getCustomParams().get("isCopyRelateEntity");
	}

	/**
	 * Absent means false; a key that is present must map to a Boolean.
	 */
	private boolean isCopyEmptyRow(BillShowParameter billShowParameter) {
		if (!billShowParameter.getCustomParams().containsKey("CopyEmptyRow")) {
			return false;
		}
		return (Boolean) billShowParameter.getCustomParams().get("CopyEmptyRow");
	}

	/**
	 * * 请求意向锁，请求成功，否则输出错误信息
	 * 
	 * @param pkId
	 * @param errMsg
	 */
	private boolean requestIntentLock(Object pkId, StringBuilder errMsg) {
		// Needs both an entity id and a key. A blank intent key returned by requireIntent means
		// failure. When either input is missing, a fixed message is appended to errMsg and false
		// is returned.
		boolean isSuccess = true;
		String entityId = this.getView().getEntityId();
		if (StringUtils.isNotBlank(entityId) && StringUtils.isNotBlank(pkId)) {
			String intentKey = MutexHelper.requireIntent(this.getView(), entityId, String.valueOf(pkId), errMsg);
			if (StringUtils.isBlank(intentKey)) {
				return false;
			}
		} else {
			errMsg.append("apply for intent lock fail");
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 获取锁信息
	 * 
	 * @param entityKey
	 * @param operationKey
	 * @param objId
	 * @return
	 */
	private Map<String, String> getLockInfo(String entityKey, String operationKey, String objId) {
		// Asks DataMutex for the holder of the lock in the group derived from the entity and
		// operation keys. A blank key or any exception gives an empty map, which loadData answers
		// with the plain warning tip.
		if (StringUtils.isNotBlank(entityKey) && StringUtils.isNotBlank(objId)
				&& StringUtils.isNotBlank(operationKey)) {
			String groupId = MutexHelper.getMutexGroupId(entityKey, operationKey);
			try (DataMutex dataMutex = DataMutex.create();) {
				return dataMutex.getLockInfo(objId, groupId, entityKey);
			} catch (Exception e) {
				log.warn(e);
			}
		}
		return Collections.emptyMap();
	}
	
}
