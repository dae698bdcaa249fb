/*
 * Drives demo_order and demo_material list pages through the host routes as user 1, or as user 2
 * who may not see the remark field, and reads the grid from the first setData action of each
 * reply. Checks cover paging, filters and sort, hidden fields, totals, delete with its confirm,
 * opening a row, a lookup returning its row to the parent, the group tree and the page size kept
 * after a close. Totals are computed either in the request or pushed later through the message
 * sender. Tests that change demo_order run inside keepingOrderRows, and those waiting on
 * background work poll a bounded number of times.
 */
package kd.bos.mvc.list;

import kd.bos.mvc.BehindLicence;
import kd.bos.mvc.HostRoutes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.msgjet.MsgSendFactory;
import kd.bos.standin.DemoData;
import kd.bos.standin.HostRows;
import kd.bos.standin.demo.DemoPickPlugin;

/** List pages of demo_order driven as the browser does, through the host's routes. */
class ListPageTest extends HostRoutes {

	private static String open(String showParameter, String userId) throws Exception {
		return BehindLicence.openPage(showParameter, userId);
	}

	/**
	 * Takes the page id first and the user id second, the reverse of invoke.
	 */
	private static String call(String pageId, String userId, String key, String method, Object... args) throws Exception {
		return invoke(userId, pageId, key, method, args);
	}

	/** The grid data of the first setData action in the reply. */
	private static JSONObject gridData(String actions) {
		for (Object action : JSON.parseArray(actions)) {
			for (Object call : ((JSONObject) action).getJSONArray("p")) {
				// Returns null when no setData was sent, which the refusal check relies on; the
				// instanceof guard skips entries that are not objects.
				if (call instanceof JSONObject && "setData".equals(((JSONObject) call).getString("methodname"))) {
					return ((JSONObject) call).getJSONArray("args").getJSONObject(0);
				}
			}
		}
		return null;
	}

	/** Runs the body, then puts the demo order rows back as they were. */
	private static void keepingOrderRows(Executable body) throws Throwable {
		// The shared list itself is kept, so restoring with clear and addAll reaches every holder
		// of it, including the page that deletes rows from it.
		List<Map<String, Object>> rows = DemoData.rows("demo_order");
		List<Map<String, Object>> kept = new ArrayList<>(rows);
		try {
			body.execute();
		} finally {
			rows.clear();
			rows.addAll(kept);
		}
	}

	@Test
	void listShowsPagesAndFilters() throws Exception {
		String pageId = open("{\"billFormId\":\"demo_order\"}", "1");
		List<Map<String, Object>> orders = DemoData.rows("demo_order");
		JSONObject first = gridData(call(pageId, "1", "", "loadData"));
		assertEquals(orders.size(), first.getIntValue("datacount"));
		// The first page holds 20 rows; pageChange with 1 and 20 holds the rest.
		assertEquals(20, first.getIntValue("rowcount"));
		JSONObject index = first.getJSONObject("dataindex");
		JSONArray row = first.getJSONArray("rows").getJSONArray(0);
		Map<String, Object> order = HostRows.find("demo_order", row.get(index.getIntValue("id")));
		// Every row array has one cell per dataindex entry, and the org and billtype cells hold
		// the order's org_id and billtype_id.
		assertEquals(index.size(), row.size());
		assertEquals(List.of(order.get("org_id"), order.get("billtype_id")), List.of(row.get(index.getIntValue("org")), row.get(index.getIntValue("billtype"))));
		JSONObject second = gridData(call(pageId, "1", "billlistap", "pageChange", 1, 20));
		assertEquals(orders.size() - 20, second.getIntValue("rowcount"));
		// Filtering on billstatus C counts exactly the rows with that status.
		JSONObject audited = gridData(call(pageId, "1", "", "search",
				List.of(Map.of("fieldName", "billstatus", "compareType", "=", "value", "C"))));
		assertEquals(orders.stream().filter(r -> "C".equals(r.get("billstatus"))).count(), audited.getIntValue("datacount"));
	}

	@Test
	void sortGivenAtOpenOrdersTheRows() throws Exception {
		String pageId = open("{\"billFormId\":\"demo_order\",\"listFilterParameter\":{\"orderBy\":\"bizdate asc\"}}", "1");
		JSONObject grid = gridData(call(pageId, "1", "", "loadData"));
		// The bizdate column's values, compared as strings, are expected to be in ascending order
		// already.
		List<String> dates = grid.getJSONArray("rows").stream().map(r -> ((JSONArray) r).getString(grid.getJSONObject("dataindex").getIntValue("bizdate"))).toList();
		assertEquals(dates.stream().sorted().toList(), dates);
	}

	@Test
	void hiddenFieldHasNoValuesAndItsFilterIsRefused() throws Exception {
		String pageId = open("{\"billFormId\":\"demo_order\"}", "2");
		// Both the first load and the second page send null for every remark cell.
		for (JSONObject grid : List.of(gridData(call(pageId, "2", "", "loadData")), gridData(call(pageId, "2", "billlistap", "pageChange", 1, 20)))) {
			int remark = grid.getJSONObject("dataindex").getIntValue("remark");
			assertTrue(grid.getJSONArray("rows").stream().allMatch(r -> ((JSONArray) r).get(remark) == null), grid.toJSONString());
		}
		String actions = call(pageId, "2", "", "search",
				List.of(Map.of("fieldName", "remark", "compareType", "like", "value", "%1%")));
		// Searching on the hidden field is refused with a permission prompt naming Remark, and no
		// grid data is sent.
		assertTrue(actions.contains("无“Remark”字段的查看权限"), actions);
		assertEquals(null, gridData(actions));
	}

	@Test
	void totalsSyncAndThroughSumGroupTask() throws Exception {
		// With asyncSum false, getSumData answers the total 32662.5 in the same reply.
		String sync = open("{\"billFormId\":\"demo_order\",\"customParams\":{\"asyncSum\":false}}", "1");
		call(sync, "1", "", "loadData");
		assertTrue(call(sync, "1", "billlistap", "getSumData").contains("\"value\":32662.5"));

		List<String> sent = new ArrayList<>();
		// A java.util.logging handler on MsgSendFactory's logger records what gets sent, so the
		// pushed total can be seen.
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				sent.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger logger = Logger.getLogger(MsgSendFactory.class.getName());
		logger.addHandler(handler);
		try {
			String async = open("{\"billFormId\":\"demo_order\"}", "1");
			call(async, "1", "", "loadData");
			// Without the flag, the first reply lacks the total; it arrives later as one message
			// with setFieldSumData, the total and the page id.
			JSONArray first = JSON.parseArray(call(async, "1", "billlistap", "getSumData"));
			assertFalse(first.toJSONString().contains("32662.5"));
			// Waits at most 50 rounds of 100 ms for the first message.
			for (int i = 0; i < 50 && sent.isEmpty(); i++) {
				Thread.sleep(100);
			}
			assertEquals(1, sent.size());
			assertTrue(sent.get(0).contains("setFieldSumData") && sent.get(0).contains("32662.5"), sent.get(0));
			assertTrue(sent.get(0).contains(async));
		} finally {
			// Detaching the handler keeps later tests' messages out of this list.
			logger.removeHandler(handler);
		}
	}

	@Test
	void totalsAfterADeleteAreThoseOfTheRemainingRows() throws Throwable {
		List<Map<String, Object>> rows = DemoData.rows("demo_order");
		keepingOrderRows(() -> {
			String pageId = open("{\"billFormId\":\"demo_order\",\"customParams\":{\"asyncSum\":false}}", "1");
			call(pageId, "1", "", "loadData");
			// The total is computed once before the delete, so the later call checks that it
			// follows the remaining rows.
			call(pageId, "1", "billlistap", "getSumData");
			call(pageId, "1", "billlistap", "selectRows", List.of(0, 1));
			call(pageId, "1", "toolbarap", "itemClick", "tbldel", "delete");
			call(pageId, "1", "", "confirmCallBack", "operationconfirm", 1, "delete");
			// The expected total sums amount over the rows left in the shared list after the
			// confirmed delete.
			double sum = rows.stream().mapToDouble(r -> ((Number) r.get("amount")).doubleValue()).sum();
			assertTrue(call(pageId, "1", "billlistap", "getSumData").contains("\"value\":" + sum));
		});
	}

	@Test
	void orderListLoadsAfterABillSave() throws Throwable {
		List<Map<String, Object>> rows = DemoData.rows("demo_order");
		keepingOrderRows(() -> {
			String bill = open("{\"formId\":\"demo_order\",\"pkId\":1010}", "1");
			call(bill, "1", "", "loadData");
			call(bill, "1", "amount", "setValue", 5);
			call(bill, "1", "btnsave", "click");
			call(bill, "1", "", "release", (Object) null);
			String pageId = open("{\"billFormId\":\"demo_order\"}", "1");
			// A list opened after the save counts exactly the rows the shared list now holds.
			assertEquals(rows.size(), gridData(call(pageId, "1", "", "loadData")).getIntValue("datacount"));
		});
	}

	@Test
	void deleteSelectedRowsAfterTheConfirmAndOpenARow() throws Throwable {
		List<Map<String, Object>> rows = DemoData.rows("demo_order");
		int before = rows.size();
		keepingOrderRows(() -> {
			String pageId = open("{\"billFormId\":\"demo_order\"}", "1");
			JSONObject first = gridData(call(pageId, "1", "", "loadData"));
			int id = first.getJSONObject("dataindex").getIntValue("id");
			Object pk0 = first.getJSONArray("rows").getJSONArray(0).get(id);
			Object pk1 = first.getJSONArray("rows").getJSONArray(1).get(id);
			// Without a selection, delete answers with a prompt instead of a confirm.
			assertTrue(call(pageId, "1", "toolbarap", "itemClick", "tbldel", "delete").contains("请选择要执行的数据。"));

			call(pageId, "1", "billlistap", "selectRows", List.of(0, 1));
			// With rows 0 and 1 selected, delete asks for a confirm under callBackId
			// operationconfirm and removes nothing yet.
			String asked = call(pageId, "1", "toolbarap", "itemClick", "tbldel", "delete");
			assertTrue(asked.contains("\"a\":\"showConfirm\"") && asked.contains("\"callBackId\":\"operationconfirm\""), asked);
			assertEquals(before, rows.size());
			// Confirming with 1 deletes both selected orders from the shared rows and reloads the
			// grid two rows shorter.
			JSONObject after = gridData(call(pageId, "1", "", "confirmCallBack", "operationconfirm", 1, "delete"));
			assertEquals(first.getIntValue("datacount") - 2, after.getIntValue("datacount"));
			assertTrue(rows.stream().noneMatch(r -> r.get("id").equals(pk0) || r.get("id").equals(pk1)));

			// The double-click is refused by the licence check. The bill is therefore opened
			// directly with a show parameter carrying its pk, edit status, the list as parent and
			// a close callback to ListView.
			String opened = call(pageId, "1", "billlistap", "listRowDoubleClick", 0);
			assertTrue(opened.contains("No licence for demo_order."), opened);
			Object shownPk = after.getJSONArray("rows").getJSONArray(0).get(id);
			String billPage = open("{\"formId\":\"demo_order\",\"pkId\":" + JSON.toJSONString(shownPk) + ",\"billStatus\":\"EDIT\",\"status\":\"EDIT\",\"parentPageId\":\"" + pageId
					+ "\",\"closeCallBack\":{\"className\":\"" + ListView.class.getName() + "\",\"actionId\":\"listoperation\"}}", "1");
			String bill = call(billPage, "1", "", "loadData");
			// The bill's reply holds the bill number of the order now first in the list.
			assertTrue(bill.contains(String.valueOf(rows.stream().filter(r -> r.get("id").equals(shownPk)).findFirst().get().get("billno"))), bill);
		});
	}

	@Test
	void lookupListReturnsTheRowToItsParent() throws Exception {
		String parent = open("{\"formId\":\"demo_pick\"}", "1");
		call(parent, "1", "", "loadData");
		String clicked = call(parent, "1", "btnpick", "click");
		// The pick button's lookup is refused, so the material lookup list is opened directly as
		// the parent's child with a close callback to DemoPickPlugin.
		assertTrue(clicked.contains("No licence for bos_treelist."), clicked);
		String lookup = open("{\"billFormId\":\"demo_material\",\"lookUp\":true,\"multiSelect\":false,\"parentPageId\":\"" + parent
				+ "\",\"closeCallBack\":{\"className\":\"" + DemoPickPlugin.class.getName() + "\",\"actionId\":\"material\"}}", "1");
		JSONObject grid = gridData(call(lookup, "1", "", "loadData"));
		Object pk = grid.getJSONArray("rows").getJSONArray(1).get(grid.getJSONObject("dataindex").getIntValue("id"));
		// Row 0 is selected but row 1 is double-clicked; the parent is expected to receive row 1's
		// pk, set under material.
		call(lookup, "1", "billlistap", "selectRows", List.of(0));
		String closed = call(lookup, "1", "billlistap", "listRowDoubleClick", 1);
		assertTrue(closed.contains("\"a\":\"closeWindow\""), closed);
		assertTrue(closed.contains("{\"pageId\":\"" + parent + "\",\"actions\":[{\"p\":[{\"v\":" + pk + ",\"k\":\"material\"}]"), closed);
	}

	@Test
	void groupTreeExpandsAndFiltersTheList() throws Exception {
		String pageId = open("{\"billFormId\":\"demo_material\"}", "1");
		String loaded = call(pageId, "1", "", "loadData");
		// The first load sends node 1 and the full count; expanding node 1 returns node 3 with
		// parent 1.
		assertTrue(loaded.contains("\"id\":\"1\",\"text\":\"Raw materials\""), loaded);
		assertEquals(DemoData.rows("demo_material").size(), gridData(loaded).getIntValue("datacount"));
		String expanded = call(pageId, "1", "treeview", "queryTreeNodeChildren", "root", "1");
		assertTrue(expanded.contains("\"id\":\"3\",\"text\":\"Metals\",\"parentid\":\"1\""), expanded);
		long metals = DemoData.rows("demo_material").stream().filter(r -> Integer.valueOf(3).equals(r.get("group_id"))).count();
		// Clicking node 3 filters the list to group 3, and a later page change keeps that filter.
		JSONObject clicked = gridData(call(pageId, "1", "treeview", "treeNodeClick", "1", "3"));
		assertEquals(metals, clicked.getIntValue("datacount"));
		int group = clicked.getJSONObject("dataindex").getIntValue("group");
		assertTrue(clicked.getJSONArray("rows").stream().allMatch(r -> Integer.valueOf(3).equals(((JSONArray) r).get(group))), clicked.toJSONString());
		assertEquals(metals, gridData(call(pageId, "1", "billlistap", "pageChange", 0, 20)).getIntValue("datacount"));
	}

	@Test
	void closeStoresThePageRowsForTheNextOpen() throws Exception {
		String pageId = open("{\"billFormId\":\"demo_material\"}", "2");
		call(pageId, "2", "", "loadData");
		call(pageId, "2", "billlistap", "pageChange", 0, 5);
		assertTrue(call(pageId, "2", "", "close").contains("\"a\":\"closeWindow\""));
		JSONObject next = null;
		// The saved page size is checked by reopening, up to 50 rounds of 100 ms, until a load
		// shows 5 rows; the total count stays the full list.
		for (int i = 0; i < 50 && (next == null || next.getIntValue("rowcount") != 5); i++) {
			Thread.sleep(100);
			String again = open("{\"billFormId\":\"demo_material\"}", "2");
			next = gridData(call(again, "2", "", "loadData"));
		}
		assertEquals(5, next.getIntValue("rowcount"));
		assertEquals(DemoData.rows("demo_material").size(), next.getIntValue("datacount"));
	}
}
