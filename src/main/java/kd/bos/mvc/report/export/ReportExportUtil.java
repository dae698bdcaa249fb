/*
 * Works out the permission-dimension ids that a report export is checked against. It stores them
 * as a JSON list in the operation option under bos_perm_verifyDimObjIds, and warns the user when
 * the on-screen filter differs from the last executed query. setVerifyOrgIds compares the model
 * value with the cached query filter. setVerifyOrgIdsByCache compares it with a set the view
 * caches, and both paths turn values into string ids the same way. The class also builds one-time
 * download links through the attachment service and resolves the permission item those links use.
 */
package kd.bos.mvc.report.export;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.DisposableUrlParam;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.IReportView;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkInternal;

/**
 * 报表导出工具类
 */
@SdkInternal
public class ReportExportUtil{

	/**
	 * Every public method logs its failures here and returns normally instead of rethrowing.
	 */
	private static final Log log = LogFactory.getLog(ReportExportUtil.class);

	/**
	 * 获取权限维度的值，前端最后导出时校验该值
	 */
	@Deprecated
	public static void setVerifyOrgIds(ReportView view, OperateOption option) {
		try (EntityTraceSpan span = EntityTracer.create("ReportExportUtil", "setVerifyOrgIds")) {
			MainEntityType dataEntityType = view.getModel().getDataEntityType();
			PermissionControlType pct = dataEntityType.getPermissionControlType();
			span.addLocaleTag("dataEntityType", dataEntityType.getName());
			span.addLocaleTag("permissionControlType", pct);
			if (pct != null) {
				// Only entities whose dimension is not DIM_NULL and that name a data dimension
				// field are checked; otherwise the option gets no variable.
				if (!"DIM_NULL".equals(pct.getDimension()) && StringUtils.isNotEmpty(pct.getDataDimensionField())) {
					// The last executed query's filter is cached per page id; without it there is
					// nothing to compare, so the option is left unset.
					ReportQueryParam reportQueryParam = view.getReportCache().getReportQueryParam(view.getPageId());
					if (reportQueryParam != null) {
						String dataDimensionField = pct.getDataDimensionField();
						// value is what the screen shows now, while filterValue is what the last
						// query actually used.
						Object value = view.getModel().getValue(dataDimensionField);
						Object filterValue = reportQueryParam.getFilter().getValue(dataDimensionField);
						span.addLocaleTag("filterValue", filterValue);
						List<String> lastOrgIds = new ArrayList(10);
						boolean isChanged = false;
						// Single-valued fields (DynamicObject or Long) are handled here;
						// multi-select collections go to the else branch.
						if (!(value instanceof DynamicObjectCollection) && !(filterValue instanceof DynamicObjectCollection)) {
							if ((value instanceof DynamicObject) || (filterValue instanceof DynamicObject)) {
								Object filterPkValue = filterValue instanceof DynamicObject ? ((DynamicObject)filterValue).getPkValue() : null;
								Object pkValue = value instanceof DynamicObject ? ((DynamicObject)value).getPkValue() : null;
								if (filterPkValue != null) {
									lastOrgIds.add(String.valueOf(filterPkValue));
									// Example: the last query used org 100 and the screen shows
									// 200, so lastOrgIds is ["100"] and isChanged is true. A null
									// filter with a screen value also counts as changed, but
									// leaves the list empty.
									isChanged = !filterPkValue.equals(pkValue);
								} else if (value != null) {
									isChanged = true;
								}
							} else if (value instanceof Long || filterValue instanceof Long) {
								if (filterValue != null) {
									lastOrgIds.add(String.valueOf(filterValue));
									isChanged = !filterValue.equals(value);
								} else if (value != null) {
									isChanged = true;
								}
							}
						} else {
							// size stays 0 when the screen value is not a collection, so any
							// non-empty last filter counts as changed.
							int size = 0;
							if (value instanceof DynamicObjectCollection) {
								size = ((DynamicObjectCollection)value).size();
								span.addLocaleTag("valueSize", size);
							}

							Iterator iterator;
							if (filterValue instanceof DynamicObjectCollection) {
								DynamicObjectCollection lastValue = (DynamicObjectCollection)filterValue;
								span.addLocaleTag("lastValueSize", lastValue.size());
								iterator = lastValue.iterator();

								while(iterator.hasNext()) {
									DynamicObject dynamicObject = (DynamicObject)iterator.next();
									lastOrgIds.add(dynamicObject.getString("fbasedataid_id"));
								}
							}

							// The count is compared first. For example, 2 screen entries against 3
							// last-query ids is changed without looking at the contents.
							if (size != lastOrgIds.size()) {
								isChanged = true;
							} else if (value instanceof DynamicObjectCollection) {
								List<String> useOrgIds = new ArrayList(((DynamicObjectCollection)value).size());
								iterator = ((DynamicObjectCollection)value).iterator();

								while(iterator.hasNext()) {
									DynamicObject dynamicObject = (DynamicObject)iterator.next();
									// Collection entries carry their id in fbasedataid_id rather
									// than the primary key, the same as in the private
									// getDataDimensionValue.
									useOrgIds.add(dynamicObject.getString("fbasedataid_id"));
								}

								// With equal sizes, every last-query id must appear on screen. For
								// example, screen ["1","2"] against last ["1","3"] is changed
								// because "3" is missing.
								if (!useOrgIds.containsAll(lastOrgIds)) {
									isChanged = true;
								}
							}
						}

						span.addLocaleTag("bos_perm_verifyDimObjIds", lastOrgIds);
						// The export is verified against the last query's ids, not the screen's.
						// The variable is written even when nothing changed and even when the list
						// is empty.
						option.setVariableValue("bos_perm_verifyDimObjIds", SerializationUtils.toJsonString(lastOrgIds));
						if (isChanged) {
							DynamicProperty property = dataEntityType.getProperty(dataDimensionField);
							String dataDimensionFieldName = "";
							if (property != null) {
								dataDimensionFieldName = property.getDisplayName().toString();
							}

							// This is only a warning, and the export still uses the last query's
							// ids. The field label stays empty when the property cannot be found.
							view.showTipNotification(String.format(ResManager.loadKDString("您修改了鉴权字段\"%s\"的条件但未查询，将按上次查询时的条件校验导出权限。", "ReportExportUtil_0", "bos-form-mvc", new Object[0]), dataDimensionFieldName));
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a null filter, is only logged, and the option may then lack the
			// variable.
			log.warn("ReportExportUtil.setVerifyOrgIds", e);
		}

	}

	/**
	 * 获取权限维度的值，前端最后导出时校验该值，
	 * 校验的值从缓存中取出
	 */
	public static void setVerifyOrgIdsByCache(ReportView view, OperateOption option) {
		try (EntityTraceSpan span = EntityTracer.create("ReportExportUtil", "setVerifyOrgIds")) {
			MainEntityType dataEntityType = view.getModel().getDataEntityType();
			PermissionControlType pct = dataEntityType.getPermissionControlType();
			span.addLocaleTag("dataEntityType", dataEntityType.getName());
			span.addLocaleTag("permissionControlType", pct);
			// Same eligibility rule as setVerifyOrgIds; an early return leaves the option
			// untouched.
			if (pct == null || "DIM_NULL".equals(pct.getDimension()) ||
					!StringUtils.isNotEmpty(pct.getDataDimensionField())) {
				return;
			}
			String dataDimensionField = pct.getDataDimensionField();
			//界面上的数据
			Set<String> dataDimensionValue = getDataDimensionValue(view, dataDimensionField);
			//校验的数据
			Set<String> cacheVerifyDimensionValue = view.getCacheVerifyDimensionValue();
			span.addLocaleTag("bos_perm_verifyDimObjIds", cacheVerifyDimensionValue);
			boolean isChanged = false;
			// Size is a quick check and equals decides by content. For example, screen {"1","2"}
			// against cache {"1","3"} has equal sizes but is still changed.
			if (dataDimensionValue.size() != cacheVerifyDimensionValue.size()) {
				isChanged = true;
			} else if(!dataDimensionValue.equals(cacheVerifyDimensionValue)){
				//内容不一致情况
				isChanged = true;
			}
			// The set is copied into a list so it serializes as a JSON array under the same
			// variable name that setVerifyOrgIds uses.
			option.setVariableValue("bos_perm_verifyDimObjIds",
					SerializationUtils.toJsonString(new ArrayList(cacheVerifyDimensionValue)));
			if (isChanged) {
				DynamicProperty property = dataEntityType.getProperty(dataDimensionField);
				String dataDimensionFieldName = "";
				if (property != null) {
					dataDimensionFieldName = property.getDisplayName().toString();
				}
				view.showTipNotification(String.format(
						ResManager.loadKDString("您修改了鉴权字段\"%s\"的条件但未查询，将按上次查询时的条件校验导出权限。",
								"ReportExportUtil_0", "bos-form-mvc", new Object[0]), dataDimensionFieldName));
			}
		} catch (Exception e) {
			log.warn("ReportExportUtil.setVerifyOrgIds", e);
		}

	}

	/**
	 * 获取权限维度的值
	 */
	public static Set<String> getDataDimensionValue(ReportView view) {
		try (EntityTraceSpan span = EntityTracer.create("ReportExportUtil", "getDataDimensionValue")) {
			MainEntityType dataEntityType = view.getModel().getDataEntityType();
			PermissionControlType pct = dataEntityType.getPermissionControlType();
			// An empty set comes back both for entities without a data dimension field and after
			// any exception, so callers cannot tell the two apart.
			if (pct == null || "DIM_NULL".equals(pct.getDimension()) ||
					!StringUtils.isNotEmpty(pct.getDataDimensionField())) {
				return Collections.emptySet();
			}
			String dataDimensionField = pct.getDataDimensionField();
			Set<String> orgs = getDataDimensionValue(view, dataDimensionField);
			span.addLocaleTag("orgs", orgs);
			return orgs;
		} catch (Exception e) {
			log.info("getDataDimensionValue error", e);
		}
		return Collections.emptySet();
	}

	private static Set<String> getDataDimensionValue(ReportView view, String dataDimensionField) {
		// Any other value type, null included, yields the immutable empty set, so callers must not
		// add to the result.
		Set<String> orgIds = Collections.emptySet();
		Object value = view.getModel().getValue(dataDimensionField);
		if (value instanceof DynamicObjectCollection) {
			orgIds = new HashSet<>(((DynamicObjectCollection) value).size());
			for (DynamicObject dynamicObject : (DynamicObjectCollection) value) {
				//鉴权字段的只有这个属性
				orgIds.add(dynamicObject.getString("fbasedataid_id"));
			}
		} else if (value instanceof DynamicObject) {
			orgIds = new HashSet<>(1);
			Object pkValue = ((DynamicObject) value).getPkValue();
			// A DynamicObject with a null primary key contributes nothing and leaves an empty set.
			if (pkValue != null) {
				orgIds.add(String.valueOf(pkValue));
			}
		} else if (value instanceof Long) {
			orgIds = new HashSet<>(1);
			orgIds.add(String.valueOf(value));
		}
		return orgIds;
	}

	public static String generateOneTimeDownloadLink(String entityId, String permissionItemId, String path) {
		try (EntityTraceSpan span = EntityTracer.create("ExportManager", "generateOneTimeDownloadLink")) {
			span.addTag("entityId", entityId);
			span.addTag("permissionItemId", permissionItemId);
			span.addTag("path", path);
			// A blank entity or path returns the path unchanged without calling the service.
			if (StringUtils.isBlank(entityId) || StringUtils.isBlank(path)) {
				return path;
			}
			DisposableUrlParam urlParam = new DisposableUrlParam();
			urlParam.setEntityNum(entityId);
			// The pk id is fixed at 0, so the link is bound to the entity and permission item
			// rather than to a record.
			urlParam.setPkId(0);
			urlParam.setPermItem(permissionItemId);
			String url = path;
			// Temp-file download URLs are passed through whole. Any other URL is reduced to its
			// path query parameter, for example "a?x=1&path=/f/r.xlsx" becomes "/f/r.xlsx".
			if (!path.contains("tempfile/download.do?configKey")) {
				url = parseUrl(path);
				// The fixed default permission item applies only on this branch, so temp-file
				// links keep whatever item was given, even a blank one.
				if (StringUtils.isBlank(urlParam.getPermItem())) {
					//没有权限项id的时候需要给个默认值
					urlParam.setPermItem("2NJ5XVVCMBCL");
				}
			}
			urlParam.setPath(url);
			span.addLocaleTag("urlParam", urlParam);
			IAttachmentService service = ServiceFactory.getService(IAttachmentService.class);
			// If the service call throws, the catch below logs it and the original path is
			// returned instead.
			String customAttachmentUrl = service.getCustomAttachmentUrl(urlParam);
			span.addTag("customAttachmentUrl", customAttachmentUrl);
			return customAttachmentUrl;
		} catch (Exception e) {
			log.error("generateOneTimeDownloadLink error", e);
		}
		return path;
	}

	/**
	 * The current form operation's item is preferred, then the show parameter's permissionItemId
	 * custom param; the result is null when neither exists.
	 */
	public static String getPermissionItemId(IReportView reportView) {
		FormOperate formOperate = reportView.getFormOperate();
		if (formOperate != null) {
			return formOperate.getPermissionItemId();
		} else if (reportView.getFormShowParameter() != null) {
			return (String) reportView.getFormShowParameter().getCustomParam("permissionItemId");
		}
		return null;
	}

	private static String parseUrl(String url) {
		// Only the text between the first and second "?" is parsed; a URL with no "?" is returned
		// as is.
		String[] parseStr = url.split("\\?");
		if (parseStr.length > 1) {
			String[] pairs = parseStr[1].split("&");
			Map<String, String> params = new HashMap(pairs.length);
			for (int i = 0; i < pairs.length; ++i) {
				String pair = pairs[i];
				String[] p = pair.split("=");
				// Values are stored undecoded, and a repeated key keeps its last value.
				params.put(p[0], p.length > 1 ? p[1] : "");
			}
			// The result is null when there is no path parameter, and the caller then sets that
			// null as the link path.
			return params.get("path");
		}
		return url;
	}
}
