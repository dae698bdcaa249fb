/*
 * Opens demo report forms through the host routes and reads the grid rows out of each JSON reply.
 * The cases are a synchronous report whose refresh fills a summary grid and a detail list, and an
 * asynchronous one whose query runs as a scheduled task polled through the progress bar. Others
 * cover clicks that re-query the detail list, the column dialogs, a child Qing page fed by its
 * parent's result, and the report cache's handling of a missing or stale result.
 */
package kd.bos.mvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.qing.QingData;
import kd.bos.entity.qing.QingMeta;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.report.ReportView;
import kd.bos.mvc.report.operation.IReportOperation;
import kd.bos.mvc.report.operation.ReportOperationFactory;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.standin.HostQingService;
import kd.bos.standin.HostScheduler;

/** Report pages driven as the browser does, through the host's routes. */
class ReportPageTest extends HostRoutes {

	/**
	 * Opens the form as user 1 and runs loadData on the form itself (empty key), so every report
	 * test starts from a loaded page before any refresh.
	 */
	private static String openReport(String formId) throws Exception {
		String pageId = BehindLicence.openPage("{\"formId\":\"" + formId + "\"}", "1");
		call(pageId, "", "loadData");
		return pageId;
	}

	/** The rows of the last setGridData the actions send to the grid. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> gridRows(String actions, String gridKey) {
		// Stays null when no matching call is found, which the async test uses as its sign that
		// rows are not shown yet.
		List<Map<String, Object>> rows = null;
		for (Object action : JSON.parseArray(actions)) {
			for (Object p : (List<Object>) ((Map<String, Object>) action).get("p")) {
				Map<String, Object> m = (Map<String, Object>) p;
				if (gridKey.equals(m.get("key")) && "setGridData".equals(m.get("methodname"))) {
					// The grid's rows sit in the rows entry of the first argument; a later match
					// overwrites an earlier one, so the last setGridData in the reply wins.
					rows = (List<Map<String, Object>>) ((Map<String, Object>) ((List<Object>) m.get("args")).get(0)).get("rows");
				}
			}
		}
		return rows;
	}

	@Test
	void refreshShowsRowsOfTheFilteredOrders() throws Exception {
		String pageId = openReport("demo_report");
		// One batched refresh on the form itself, with the filter values as post data: org 2 and a
		// start date in epoch milliseconds.
		String calls = "[{\"key\":\"\",\"methodName\":\"refresh\",\"args\":[],\"postData\":[{\"org\":2,\"datefrom\":1780272000000}]}]";
		String actions = post("/form/batchInvokeAction?pageId=" + pageId, calls);
		// Orders of org 2 dated from 2026-06-01: SO-0006 .. SO-0022, every fourth month.
		List<Map<String, Object>> left = gridRows(actions, "reportllistap");
		assertEquals(1, left.size(), actions);
		assertEquals("Branch", left.get(0).get("orgname"));
		assertEquals(6, left.get(0).get("ordercount"));
		List<Map<String, Object>> right = gridRows(actions, "reportlistap");
		assertEquals(6, right.size(), actions);
		assertEquals("SO-0006", right.get(0).get("billno"));
		// A later getGridData on the right list with arguments 4 and 10 is expected to start at
		// SO-0020 then SO-0022, the tail of the six filtered orders.
		List<Map<String, Object>> page = gridRows(call(pageId, "reportlistap", "getGridData", 4, 10), "reportlistap");
		assertEquals(Arrays.asList("SO-0020", "SO-0022"), Arrays.asList(page.get(0).get("billno"), page.get(1).get("billno")));
	}

	@Test
	void asyncQueryRunsAsTaskAndShowsDataAtFullProgress() throws Exception {
		String pageId = openReport("demo_report_async");
		String started = call(pageId, "", "refresh");
		assertTrue(started.contains("\"methodname\":\"start\""), started);
		// PageCache needs a RequestContext on the calling thread, so one is set just for this read
		// and removed straight after.
		RequestContext.set(new RequestContext());
		String taskId = new PageCache(pageId).get("taskId"); // the tree's query runs as ReportTask
		RequestContext.remove();
		assertTrue(call(pageId, "", "refresh").contains("ReportSearchCallBack"));
		String shown = "[]";
		// Polls onProgress at most 50 times, 100 ms apart, until a reply carries rows for the
		// right list; the empty starting reply makes gridRows return null, so the loop runs at
		// least once.
		for (int i = 0; i < 50 && gridRows(shown, "reportlistap") == null; i++) {
			Thread.sleep(100);
			shown = call(pageId, "progressbarap", "onProgress");
		}
		// The final progress reply is expected to carry the tree text, all 25 rows and a stop
		// call, and the scheduler to report the task read earlier as completed.
		assertTrue(shown.contains("\"text\":\"Branch\""), shown);
		assertEquals(25, gridRows(shown, "reportlistap").size());
		assertTrue(shown.contains("\"methodname\":\"stop\""), shown);
		assertEquals("COMPLETED", HostScheduler.state(taskId));
	}

	@Test
	void leftRowAndTreeNodeClicksQueryTheRightList() throws Exception {
		String pageId = openReport("demo_report");
		call(pageId, "", "refresh");
		// Clicking left row 2 re-queries the right list for that row's org: 12 orders, all of
		// Branch.
		List<Map<String, Object>> rows = gridRows(call(pageId, "reportllistap", "entryRowClick", 2), "reportlistap");
		assertEquals(12, rows.size());
		assertTrue(rows.stream().allMatch(r -> "Branch".equals(r.get("orgname"))));

		String asyncPage = openReport("demo_report_async");
		call(asyncPage, "", "refresh");
		rows = gridRows(call(asyncPage, "reporttreeap", "treeNodeClick", "", "1"), "reportlistap");
		assertEquals(13, rows.size());
		assertTrue(rows.stream().allMatch(r -> "Head office".equals(r.get("orgname"))));
	}

	@Test
	@SuppressWarnings("unchecked")
	void columnOperationsOpenTheirDialogsWithColumns() throws Exception {
		String pageId = openReport("demo_report");
		call(pageId, "", "refresh");
		Map<String, Boolean> hidden = new HashMap<>(Map.of("orgname", true));
		// The setting key joins the form id, the list key and reportcolumnsmap; the value is the
		// hidden-column map serialized to Base64.
		UserConfigServiceHelper.setSetting(1L, "demo_report_reportlistap_reportcolumnsmap",
				SerializationUtils.serializeToBase64(hidden));
		// The toolbar click is refused by the licence check, so the dialog is opened directly
		// through openDialog below.
		String refused = call(pageId, "btncolumns", "click");
		assertTrue(refused.contains("\"content\":\"No licence for bos_rpt_configurereport.\""), refused);
		Map<String, Object> dialog = openDialog(pageId, "reportcolumnsconfig", "configurereport");
		// The reportcolumns param is the Base64-serialized column list; each entry is cast to
		// ReportColumn to read its field key, and only orgname may be hidden.
		List<AbstractReportColumn> columns = (List<AbstractReportColumn>) SerializationUtils.deSerializeFromBase64((String) dialog.get("reportcolumns"));
		for (AbstractReportColumn column : columns) {
			assertEquals("orgname".equals(((ReportColumn) column).getFieldKey()), column.isHide());
		}
		assertTrue(call(pageId, "btnsort", "click").contains("\"content\":\"No licence for bos_rpt_reportmultifieldsort.\""));
		assertEquals("reportlistap", openDialog(pageId, "reportmultifieldsort", "reportmultifieldsort").get("controlKey"));
	}

	@Test
	void qingProviderFeedsTheParentReportResult() throws Exception {
		String pageId = openReport("demo_report");
		call(pageId, "", "refresh"); // the right list shows the first org's orders: SO-0001, SO-0003, ...
		String child = "{\"formId\":\"demo_report_qing\",\"parentPageId\":\"" + pageId + "\"}";
		// The createConfig route refuses the child form for want of a licence, so it is opened
		// through BehindLicence with its parent page id.
		assertEquals("No licence for demo_report_qing.", JSON.parseObject(post("/form/createConfig", child)).get("cancelMessage"));
		String childId = BehindLicence.openPage(child, "1");
		RequestContext ctx = new RequestContext();
		ctx.setUserId("1");
		RequestContext.set(ctx);
		try {
			QingMeta meta = HostQingService.getMeta(childId);
			// The child's meta lists five columns; getData with 2 and 3 returns three rows whose
			// first is SO-0003, the second order of the parent's right list.
			assertEquals(5, meta.getColumns().size());
			QingData data = HostQingService.getData(childId, 2, 3);
			assertEquals(3, data.getRows().size());
			assertEquals("SO-0003", data.getRows().get(0)[data.getDataindex().get("billno")]);
		} finally {
			// Commits the session cache, then resets the session and removes the context, even
			// when an assertion failed, so later work on this thread starts without them.
			SessionManager.getCurrent().commitCache();
			SessionManager.reset();
			RequestContext.remove();
		}
	}

	@Test
	void gridWithoutAQueryResultAsksForARefresh() throws Exception {
		String pageId = openReport("demo_report");
		assertTrue(call(pageId, "reportlistap", "getGridData", 0, 10).contains("缓存失效导致无法展示数据"));
	}

	@Test
	void staleResultOfASupersededQueryIsDropped() throws Exception {
		String pageId = openReport("demo_report");
		call(pageId, "", "refresh");
		IReportCache cache = ReportCacheManager.getInstance().getCache();
		// These thread cache entries make the next cache write look as if it came from a query of
		// this page whose id is not the current one.
		ThreadCache.put("bos_reportQuery_pageId", pageId);
		ThreadCache.put("reportQueryId", "an-older-query");
		// Writing an empty result under that stale query id is expected to be ignored: the 13 rows
		// of the refresh remain.
		cache.setReportTaskResult(pageId, "reportlistap", new ReportTaskResult());
		assertEquals(13, cache.getReportTaskResult(pageId, "reportlistap").getRows().size());
		ThreadCache.put("reportQueryId", null);
	}

	/**
	 * The dialog a report column operation opens, behind the licence check: the operation's options, as the
	 * report page would compute them for its user, become the custom params of the dialog opened under the page.
	 */
	private static Map<String, Object> openDialog(String pageId, String operationKey, String type) {
		Map<String, String> options;
		RequestContext ctx = new RequestContext();
		ctx.setUserId("1");
		RequestContext.set(ctx);
		try {
			IReportOperation operation = ReportOperationFactory.getReportOperation(operationKey, type);
			operation.setReportView((ReportView) SessionManager.getCurrent().getView(pageId));
			options = operation.invokeOperation(operationKey).getVariables();
		} finally {
			SessionManager.reset();
			RequestContext.remove();
		}
		// The dialog form id is bos_rpt_ plus the type, opened as a child of the report page with
		// the computed options as its custom params.
		String dialogId = BehindLicence.openPage(JSON.toJSONString(
				Map.of("formId", "bos_rpt_" + type, "parentPageId", pageId, "customParams", options)), "1");
		return SessionManager.getCurrent().getFormShowParameter(dialogId).getCustomParams();
	}
}
