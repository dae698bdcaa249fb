/*
 * Drives demo_order bill pages through the host's HTTP routes as users 1 and 2, checking the JSON
 * action lists each call returns and the rows in DemoData. A page is opened with
 * BehindLicence.openPage and loaded with loadData. Later calls name that page id, a control key
 * and a method, and send their arguments through invoke. The bill locks taken by one user's page
 * stay held across the calls of a test, and the tests share DemoData rows and the host's session.
 * view reads the live server-side view so a test can check state that the replies do not show.
 */
package kd.bos.mvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.base.BillTypeApService;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.mutex.DataMutex;
import kd.bos.service.ServiceFactory;
import kd.bos.standin.DemoData;

/** Bill pages of demo_order driven as the browser does, through the host's routes. */
class BillPageTest extends HostRoutes {

	/**
	 * Lets the user be chosen, unlike HostRoutes.call, which always sends user 1. A call with four
	 * strings resolves here rather than to the inherited overload, because four String parameters
	 * are more specific than (String, String, String, Object...). So the second string is always
	 * the user.
	 */
	private static String call(String pageId, String userId, String key, String method, Object... args) throws Exception {
		// Only the argument order changes: invoke takes the user first and the page id second.
		return invoke(userId, pageId, key, method, args);
	}

	/** Opens a bill page for the user and loads it; returns the page id and the load's actions. */
	private static String[] load(String showParameter, String userId) throws Exception {
		// The returned page id is what every later call in the test names.
		String pageId = BehindLicence.openPage(showParameter, userId);
		// The loadData reply is kept as the second element so that tests can check the initial
		// field values, locks and permissions in one string.
		return new String[] { pageId, call(pageId, userId, "", "loadData") };
	}

	/**
	 * Compares the string forms of the ids, so 1001 matches whether the row holds it as a Long, an
	 * Integer or a String. Returns null when no row matches.
	 */
	private static Map<String, Object> row(Object id) {
		return DemoData.rows("demo_order").stream().filter(r -> String.valueOf(id).equals(String.valueOf(r.get("id"))))
				.findFirst().orElse(null);
	}

	/**
	 * Sets user 1 as the test thread's request context before the session lookup. The lookup also
	 * reaches pages that user 2 opened.
	 */
	private static IFormView view(String pageId) {
		RequestContext ctx = new RequestContext();
		ctx.setUserId("1");
		RequestContext.set(ctx);
		return SessionManager.getCurrent().getView(pageId);
	}

	@Test
	void newBillTakesTheDefaultBillTypeAndACopyLeavesNumberAndStatus() throws Exception {
		// A new bill sends bill type 11, that type's default remark and a tip in its load reply.
		String actions = load("{\"formId\":\"demo_order\"}", "1")[1];
		assertTrue(actions.contains("{\"v\":11,\"k\":\"billtype\"}"), actions);
		assertTrue(actions.contains("{\"v\":\"Standard delivery\",\"k\":\"remark\"}"), actions);
		assertTrue(actions.contains("\"tip\":\"请先录入Org\""), actions);
		// A copy of bill 1004 clears billno (the key is sent with no value), resets billstatus to
		// A and keeps org 2 and the remark of the source bill.
		String copy = load("{\"formId\":\"demo_order\",\"pkId\":1004,\"customParams\":{\"iscopy\":true}}", "1")[1];
		assertTrue(copy.contains("{\"k\":\"billno\"},{\"v\":\"A\",\"k\":\"billstatus\"},{\"v\":2,\"k\":\"org\"}"), copy);
		assertTrue(copy.contains("{\"v\":\"order 4\",\"k\":\"remark\",\"mi\":true}"), copy);
	}

	@Test
	void storedBillIsLockedForOthersAndHidesFieldsFromUser2() throws Exception {
		// User 1 loads bill 1001 first, so user 1's page holds the lock for the rest of the test.
		String own = load("{\"formId\":\"demo_order\",\"pkId\":1001}", "1")[1];
		assertTrue(own.contains("{\"v\":\"SO-0001\",\"k\":\"billno\"}"), own);
		assertFalse(own.contains("FieldPermission"), own);
		// User 2's load of the same bill reports the lock, hides remark through FieldPermission
		// and drops the page to VIEW.
		String[] other = load("{\"formId\":\"demo_order\",\"pkId\":1001}", "2");
		assertTrue(other[1].contains("SO-0001 is locked by user 1"), other[1]);
		assertTrue(other[1].contains("{\"visible\":false,\"keys\":[\"remark\"],\"policy\":\"FieldPermission\"}"), other[1]);
		assertEquals(OperationStatus.VIEW, view(other[0]).getFormShowParameter().getStatus());
		assertTrue(other[1].contains("{\"p\":[2],\"a\":\"setFormStatus\"}"), other[1]);
		// User 2 changes amount, but the save is refused on the lock, so the stored row keeps
		// 100.5.
		call(other[0], "2", "amount", "setValue", 999);
		assertTrue(call(other[0], "2", "btnsave", "click").contains("SO-0001 is locked by user 1"));
		assertEquals(100.5, ((Number) row(1001).get("amount")).doubleValue());
		// User 1 opens 1001 again while user 1's first page still holds the lock. The load asks
		// for confirmation through billController_lockedConfirm instead of refusing.
		String again = load("{\"formId\":\"demo_order\",\"pkId\":1001}", "1")[1];
		assertTrue(again.contains("\"callBackId\":\"billController_lockedConfirm\""), again);
	}

	@Test
	void forcingOutTakesTheLockFromTheUsersOtherPageOnYesOnly() throws Exception {
		// Both pages are user 1's, and the first one loaded takes the lock on bill 1009.
		String first = load("{\"formId\":\"demo_order\",\"pkId\":1009}", "1")[0];
		String second = load("{\"formId\":\"demo_order\",\"pkId\":1009}", "1")[0];
		String lock = "{\"MUTEX_ENTITY_KEY\":\"demo_order\",\"MUTEX_OPER_KEY\":\"modify\",\"MUTEX_OBJ_ID\":\"1009\"}";
		// The lock argument names the entity, the operation and the object id that the callback
		// acts on. With result 7 the callback answers no actions, and the lock stays with the
		// first page.
		assertEquals("[]", call(second, "1", "", "confirmCallBack", "billController_lockedConfirm", 7, lock));
		assertEquals(first, DataMutex.create().getLockInfo("1009", "default", "demo_order").get("pageid"));
		// With result 6 the second page takes the lock and moves to status 1 without closing. The
		// first page's cache loses its MUTEX_OBJ_ID.
		String yes = call(second, "1", "", "confirmCallBack", "billController_lockedConfirm", 6, lock);
		assertTrue(yes.contains("{\"p\":[1],\"a\":\"setFormStatus\"}") && !yes.contains("closeWindow"), yes);
		assertEquals(second, DataMutex.create().getLockInfo("1009", "default", "demo_order").get("pageid"));
		assertNull(view(first).getPageCache().get("MUTEX_OBJ_ID"));
	}

	@Test
	void saveSubmitAuditChangeTheRowAndTheFormStatus() throws Exception {
		// A new bill saved with amount 77 goes to status 1, and its stored row gets billstatus A.
		String pageId = load("{\"formId\":\"demo_order\"}", "1")[0];
		call(pageId, "1", "amount", "setValue", 77);
		String saved = call(pageId, "1", "btnsave", "click");
		assertTrue(saved.contains("{\"p\":[1],\"a\":\"setFormStatus\"}"), saved);
		Object id = view(pageId).getModel().getDataEntity().getPkValue();
		assertEquals("A", row(id).get("billstatus"));
		// Audit is refused before submit. Submit then gives status 3, audit gives status 4 and the
		// row becomes C.
		String refused = call(pageId, "1", "btnaudit", "click");
		assertTrue(refused.contains("the operation \\\"audit\\\" cannot run"), refused);
		assertTrue(call(pageId, "1", "btnsubmit", "click").contains("{\"p\":[3],\"a\":\"setFormStatus\"}"));
		assertTrue(call(pageId, "1", "btnaudit", "click").contains("{\"p\":[4],\"a\":\"setFormStatus\"}"));
		assertEquals("C", row(id).get("billstatus"));
		// Stored bill 1013 is saved again to check how the entry rows come back.
		String stored = load("{\"formId\":\"demo_order\",\"pkId\":1013}", "1")[0];
		String resaved = call(stored, "1", "btnsave", "click");
		// The entry's rows replace those the client shows instead of being appended to them.
		assertTrue(resaved.contains("\"rows\":[[10130,1,") && !resaved.contains("appendRows"), resaved);
	}

	@Test
	void switchingTheBillTypeReloadsDefaultsAndControlsOnlyOnANewBill() throws Exception {
		String pageId = load("{\"formId\":\"demo_order\"}", "1")[0];
		// On a new bill, bill type 12 resends that type's remark default and changes bizdate.
		String rush = call(pageId, "1", "billtype", "setValue", 12);
		assertTrue(rush.contains("{\"v\":\"Deliver within 24 hours\",\"k\":\"remark\",\"mi\":true}"), rush);
		assertTrue(rush.contains("{\"k\":\"bizdate\",\"l\":true}"), rush);
		String stored = load("{\"formId\":\"demo_order\",\"pkId\":1006}", "1")[0];
		// Stored bill 1006 refuses the same change with a message and keeps bill type 11 in its
		// model.
		String refused = call(stored, "1", "billtype", "setValue", 12);
		assertTrue(refused.contains("只能在单据状态为新增的时候，修改单据类型"), refused);
		assertEquals(11L, view(stored).getModel().getDataEntity().getLong("billtype"));
	}

	@Test
	void closingWithChangesAsksThenClosesAndReleasesTheLock() throws Exception {
		String pageId = load("{\"formId\":\"demo_order\",\"pkId\":1003}", "1")[0];
		// The change to amount makes close ask first, through continue_close. Meanwhile user 2
		// still finds the bill locked.
		call(pageId, "1", "amount", "setValue", 5);
		String asked = call(pageId, "1", "", "close");
		assertTrue(asked.contains("\"callBackId\":\"continue_close\""), asked);
		assertTrue(load("{\"formId\":\"demo_order\",\"pkId\":1003}", "2")[1].contains("is locked by user 1"));
		// Confirming with result 6 closes the window and releases the lock, so user 2's next load
		// no longer reports it.
		String closed = call(pageId, "1", "", "confirmCallBack", "continue_close", 6, "");
		assertTrue(closed.contains("\"a\":\"closeWindow\""), closed);
		assertFalse(load("{\"formId\":\"demo_order\",\"pkId\":1003}", "2")[1].contains("is locked"));
	}

	@Test
	void billTypeServiceAppliesTheTypesControlsToAView() throws Exception {
		// The bill type service is called directly on the live view of bill 1012. Its actions are
		// read from the view's action result instead of from a route reply.
		String pageId = load("{\"formId\":\"demo_order\",\"pkId\":1012}", "1")[0];
		IFormView view = view(pageId);
		ServiceFactory.getService(BillTypeApService.class).updateViewByBillType(view);
		String actions = JSON.toJSONString(view.getActionResult());
		assertTrue(actions.contains("{\"k\":\"remark\",\"mi\":true}"), actions);
	}
}
