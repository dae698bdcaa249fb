/*
 * Drives demo_form pages, and the demo_child and demo_portal pages they relate to, through the
 * host's HTTP routes, mostly as user 1. BehindLicence.open returns the parsed form config, whose
 * pageId later calls name. loadedPage adds the loadData step that most tests need first. btnopen's
 * showForm of demo_child is refused by the licence check with CHILD_REFUSED, so openChild opens
 * the child directly with the close callback btnopen would set. Root page ids are made unique with
 * System.nanoTime because the tests share one host and its session caches.
 */
package kd.bos.mvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.cache.RootPageCache;

/** A plain form page driven as the browser does, through the host's routes. */
class FormPageTest extends HostRoutes {

	/**
	 * Returns the config map for user 1. Callers read pageId, caption or cancel from it.
	 */
	static Map<?, ?> open(String showParameter) throws Exception {
		return BehindLicence.open(showParameter, "1");
	}

	/**
	 * Opens demo_form and sends loadData; the load's reply is dropped, because only the ready page
	 * id is wanted.
	 */
	static String loadedPage() throws Exception {
		String pageId = (String) open("{\"formId\":\"demo_form\"}").get("pageId");
		call(pageId, "", "loadData");
		return pageId;
	}

	@Test
	void configIsRefusedWithoutTheViewRight() throws Exception {
		// User 1 gets the caption and no cancel flag. User 2 posting the same request to
		// createConfig gets cancel true and error code 403.
		Map<?, ?> config = open("{\"formId\":\"demo_form\"}");
		assertEquals("Demo form", ((Map<?, ?>) config.get("caption")).get("zh_CN"));
		assertNull(config.get("cancel"));
		Map<?, ?> refused = JSON.parseObject(post("/form/createConfig", "{\"formId\":\"demo_form\"}", "2"));
		assertEquals(true, refused.get("cancel"));
		assertEquals(403, refused.get("errorCode"));
	}

	@Test
	void loadDataSendsDefaultsAndRuleState() throws Exception {
		// The load sends the default text and amount, and the rule state as showtext.
		String pageId = (String) open("{\"formId\":\"demo_form\"}").get("pageId");
		String actions = call(pageId, "", "loadData");
		assertTrue(actions.contains("{\"v\":\"hello\",\"k\":\"text\"}"), actions);
		assertTrue(actions.contains("{\"v\":10,\"k\":\"amount\"}"), actions);
		assertTrue(actions.contains("\"ai\":\"showtext\""), actions);
	}

	@Test
	void changeRunsTheRuleAndButtonRunsItsOperation() throws Exception {
		String pageId = loadedPage();
		// Setting amount to 150 runs the rule to hidetext, and setting it to 50 runs it back to
		// showtext. The button runs its operation, and an unknown key answers with an error
		// notification.
		assertTrue(call(pageId, "amount", "setValue", 150).contains("\"ai\":\"hidetext\""));
		assertTrue(call(pageId, "amount", "setValue", 50).contains("\"ai\":\"showtext\""));
		assertTrue(call(pageId, "btnok", "click").contains("\"content\":\"Done\""));
		assertTrue(call(pageId, "nosuch", "click").contains("\"type\":\"error\""));
	}

	/** What showForm answers while the licence check refuses the child. */
	static final String CHILD_REFUSED = "[{\"p\":[{\"type\":\"error\",\"content\":\"No licence for demo_child.\"}],\"a\":\"showNotification\"}]";

	/** Opens demo_child behind the licence check as DemoFormPlugin's btnopen would, with {@code more} show-parameter keys. */
	static String openChild(String parentId, String more) {
		// more is spliced in just before the closing brace, so it must be empty or begin with a
		// comma.
		return BehindLicence.openPage("{\"formId\":\"demo_child\",\"parentPageId\":\"" + parentId + "\",\"parentFormId\":\"demo_form\","
				+ "\"closeCallBack\":{\"className\":\"kd.bos.standin.demo.DemoFormPlugin\",\"actionId\":\"child\"}" + more + "}", "1");
	}

	@Test
	void childOpensByShowTypeAndReturnsToParentOnClose() throws Exception {
		String pageId = loadedPage();
		// Each show type reaches the same licence refusal, so the reply does not depend on the
		// show type chosen.
		for (String showType : List.of("Modal", "NewWindow", "NewBrowserPage")) {
			call(pageId, "showtype", "setValue", showType);
			assertEquals(CHILD_REFUSED, call(pageId, "btnopen", "click"), showType);
		}

		// A modal child opened directly returns its result on btnreturn. The reply closes the
		// child and carries actions for the parent page that set text to picked.
		String childId = openChild(pageId, ",\"openStyle\":{\"showType\":\"Modal\"}");
		call(childId, "", "loadData");
		call(childId, "result", "setValue", "picked");
		String closed = call(childId, "btnreturn", "click");
		assertTrue(closed.contains("\"a\":\"closeWindow\""), closed);
		assertTrue(closed.contains("\"pageId\":\"" + pageId + "\",\"actions\":[{\"p\":[{\"v\":\"picked\",\"k\":\"text\"}]"), closed);
	}

	@Test
	void mainViewTabIsActivatedWhenOpenAlready() throws Exception {
		// The portal page is its own root, so the form page opened under it belongs to that root's
		// main view.
		String root = "root" + System.nanoTime();
		open("{\"formId\":\"demo_portal\",\"pageId\":\"" + root + "\",\"rootPageId\":\"" + root + "\"}");
		String pageId = (String) open("{\"formId\":\"demo_form\",\"rootPageId\":\"" + root + "\"}").get("pageId");
		call(pageId, "", "loadData");
		call(pageId, "showtype", "setValue", "MainNewTabPage");
		assertEquals(CHILD_REFUSED, call(pageId, "btnopen", "click"));
		// Without the main view's app tab the child goes modal, keyed to the parent.
		openChild(pageId, ",\"pageId\":\"" + pageId + "child\",\"rootPageId\":\"" + root + "\",\"openStyle\":{\"showType\":\"Modal\"},"
				+ "\"customParams\":{\"originShowType\":" + ShowType.MainNewTabPage.getValue() + ",\"mainPageId\":\"" + root + "\"}");
		// The child now exists under the page id of the parent plus "child", so the next btnopen
		// only activates that page instead of showing the form again.
		assertEquals("[{\"p\":[\"" + pageId + "child\"],\"a\":\"activate\"}]", call(pageId, "btnopen", "click"));
	}

	@Test
	void releaseDropsThePage() throws Exception {
		String pageId = loadedPage();
		// The cast makes args one null element. Without it, the null would stand for the whole
		// varargs array.
		call(pageId, "", "release", (Object) null);
		assertTrue(call(pageId, "", "loadData").contains("No page " + pageId));
	}

	@Test
	void clearingAnotherUsersSessionReleasesItsPagesAndRoots() throws Exception {
		// User 2's portal is opened as its own root, and then user 1's context clears user 2's
		// session cache.
		String root = "root" + System.nanoTime();
		BehindLicence.open("{\"formId\":\"demo_portal\",\"pageId\":\"" + root + "\",\"rootPageId\":\"" + root + "\"}", "2");
		RequestContext ctx = new RequestContext();
		ctx.setUserId("1");
		RequestContext.set(ctx);
		try {
			RootPageCache.clearSessionPageCache("session.2");
			assertFalse(RootPageCache.getRootPageIds("session.2").contains(root));
		} finally {
			// Resetting the session manager and removing the context keep the cleared state from
			// leaking into later calls on this thread.
			SessionManager.reset();
			RequestContext.remove();
		}
		// User 2's own call then finds no page under that root.
		assertTrue(invoke("2", root, "", "loadData").contains("No page " + root));
	}

	@Test
	void cancelShowFormRightsRewritesOpenPagesOfTheUser() throws Exception {
		// The child is opened under the form page as root so that the rights change reaches it
		// through that root.
		String root = "root" + System.nanoTime();
		open("{\"formId\":\"demo_form\",\"pageId\":\"" + root + "\",\"rootPageId\":\"" + root + "\"}");
		call(root, "", "loadData");
		assertEquals(CHILD_REFUSED, call(root, "btnopen", "click"));
		String childId = openChild(root, ",\"rootPageId\":\"" + root + "\",\"openStyle\":{\"showType\":\"Modal\"}");

		// Cancelling user 1's show-form rights rewrites the show parameter of the open child,
		// setting cancelRight to 1.
		FormConfigFactory.cancelShowFormRights(Collections.singletonList(1L));
		FormShowParameter child = SessionManager.getCurrent().getFormShowParameter(childId);
		assertEquals(1, child.getCancelRight());
	}

	@Test
	void revokedPageIsRefusedAndClosedOnItsNextCall() throws Exception {
		// User 2 lacks the view right; its page was opened as one that held it (hasRight).
		String root = "root" + System.nanoTime();
		BehindLicence.open("{\"formId\":\"demo_portal\",\"pageId\":\"" + root + "\",\"rootPageId\":\"" + root + "\"}", "2");
		String pageId = BehindLicence.openPage("{\"formId\":\"demo_form\",\"rootPageId\":\"" + root + "\",\"hasRight\":true}", "2");
		invoke("2", pageId, "", "loadData");
		FormConfigFactory.cancelShowFormRights(Collections.singletonList(2L));
		// After user 2's rights are cancelled, the next call is answered with exactly two actions:
		// a view-right error, then closeWindow for that page.
		assertEquals("[{\"p\":[{\"type\":\"error\",\"content\":\"无“Demo form”的“查看”权限，请联系管理员。\"}],\"a\":\"showNotification\"},"
				+ "{\"p\":[{\"pageId\":\"" + pageId + "\"}],\"a\":\"closeWindow\"}]", invoke("2", pageId, "amount", "setValue", 150));
	}

	@Test
	void designerIsChosenFromTheRequest() throws Exception {
		String pageId = loadedPage();
		// The designer is picked from the model type and number in the request. The form picked is
		// shown by the licence refusal naming bos_devpn_formdesign.
		String actions = call(pageId, "", "showDesignerForm", Map.of("modelType", "DynamicFormModel", "number", "demo_form"), true);
		assertTrue(actions.contains("\"content\":\"No licence for bos_devpn_formdesign.\""), actions);
	}
}
