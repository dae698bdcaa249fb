/*
 * Drives mobile form, bill and list pages through the host's routes as user 1, and pages of
 * another tenant relayed back to this same host. The ctsy.remote.url property points the relay at
 * this host's base URL. A local page opened with tenantCode tenant2 and a remotePageId forwards
 * its calls to that remote page here and brings back its actions. Field values can ride along with
 * a call as postData, as the mobile save and return tests do.
 */
package kd.bos.mvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Mobile form, bill and list pages, and pages of another tenant relayed to it (this host), through the host's routes. */
class MobilePageTest extends HostRoutes {

	/** Pages of another tenant are relayed to this host (set after the host starts, cleared before it stops). */
	@BeforeAll
	static void relayHere() {
		// JUnit runs HostRoutes' @BeforeAll before this one, so base already holds the started
		// host's URL.
		System.setProperty("ctsy.remote.url", base);
	}

	@AfterAll
	static void relayNoMore() {
		// A system property is JVM-wide, so leaving it set could send other test classes' tenant
		// pages here.
		System.clearProperty("ctsy.remote.url");
	}

	private static String open(String showParameter) throws Exception {
		return BehindLicence.openPage(showParameter, "1");
	}

	@Test
	void mobileFormBillAndListLoad() throws Exception {
		// The mobile list of demo_material reports all 15 rows in datacount.
		assertTrue(call(open("{\"formId\":\"demo_mobform\"}"), "", "loadData").contains("{\"v\":\"hello\",\"k\":\"text\"}"));
		assertTrue(call(open("{\"formId\":\"demo_moborder\",\"pkId\":\"1001\"}"), "", "loadData")
				.contains("{\"v\":\"SO-0001\",\"k\":\"billno\"}"));
		String list = call(open("{\"billFormId\":\"demo_material\",\"formId\":\"bos_moblist\"}"), "", "loadData");
		assertTrue(list.contains("\"datacount\":15"), list);
	}

	@Test
	void mobileBillAsksTheDeviceAndRaisesItsAnswersToPlugins() throws Exception {
		String pageId = open("{\"formId\":\"demo_moborder\",\"pkId\":\"1002\"}");
		call(pageId, "", "loadData");
		// Each device request is sent alone as one action. The device's answer comes back as its
		// own method, such as setLocation or setTimeZone, for plugins to handle.
		assertEquals("[{\"p\":[[]],\"a\":\"getLocation\"}]", call(pageId, "btnlocate", "click"));
		// The location answer becomes a single update of remark built from the city name and city
		// id.
		assertEquals("[{\"p\":[{\"v\":\"Located in Shanghai (310100)\",\"k\":\"remark\"}],\"a\":\"u\"}]",
				call(pageId, "", "setLocation", Map.of("cityId", "310100", "cityName", "Shanghai", "longitude", "121.47")));
		assertEquals("[{\"p\":[{}],\"a\":\"getTimeZone\"}]", call(pageId, "btntimezone", "click"));
		assertTrue(call(pageId, "", "setTimeZone", Map.of("timezone", "Asia/Shanghai")).contains("Time zone Asia/Shanghai"));
		assertEquals("[{\"p\":[{\"method\":\"scanQRCode\",\"parameter\":{\"billno\":\"SO-0002\"}}],\"a\":\"callAppMethod\"}]",
				call(pageId, "btnscan", "click"));
	}

	@Test
	void mobileBillShowsOneMessageAsNotificationAndSeveralAsNumberedConfirm() throws Exception {
		String pageId = open("{\"formId\":\"demo_moborder\"}");
		call(pageId, "", "loadData");
		// A save missing bizdate and amount gives one showConfirm that lists both messages,
		// numbered 1 and 2.
		JSONObject confirm = JSON.parseArray(call(pageId, "btnsave", "click")).getJSONObject(0);
		assertEquals("showConfirm", confirm.getString("a"));
		assertEquals("处理结果", confirm.getJSONArray("p").getJSONObject(0).getString("msg"));
		assertTrue(confirm.toString().contains("1、\\\"bizdate\\\" must be filled in.\\n2、\\\"amount\\\""), confirm.toString());
		// postData fills bizdate with the click, so only the amount message remains, and it is
		// shown as a tip notification.
		String one = post("/form/batchInvokeAction?pageId=" + pageId, "[{\"key\":\"btnsave\",\"methodName\":\"click\",\"args\":[],"
				+ "\"postData\":[{\"bizdate\":\"2026-03-01\"}]}]");
		assertEquals("[{\"p\":[{\"type\":\"tip\",\"content\":\"\\\"amount\\\" must be filled in.\"}],\"a\":\"showNotification\"}]", one);
	}

	@Test
	void crossTenantFormPageIsRelayedAndItsChildOpenedHere() throws Exception {
		String parent = open("{\"formId\":\"demo_form\"}");
		String remote = open("{\"formId\":\"demo_mobform\"}");
		// The local page's remotePageId points at the remote page opened just before, and its
		// parent is the plain form page.
		String local = open("{\"formId\":\"demo_mobform\",\"tenantCode\":\"tenant2\",\"accountId\":\"demo\",\"parentPageId\":\""
				+ parent + "\",\"customParams\":{\"remotePageId\":\"" + remote + "\"}}");
		// The local page has no entity of its own: the field values come from the remote page.
		assertTrue(call(local, "", "loadData").contains("{\"v\":\"hello\",\"k\":\"text\"}"));
		// A method the page does not have still answers an empty action list rather than an error.
		assertEquals("[]", call(local, "", "noSuchMethod"));
		// The remote page's showForm of its child is refused by the licence check, and that is relayed back.
		assertEquals("[{\"p\":[{\"type\":\"error\",\"content\":\"No licence for demo_child.\"}],\"a\":\"showNotification\"}]",
				call(local, "btnopen", "click"));
		// Behind the check: the remote child as DemoFormPlugin opens it, and its local page as the relay creates it.
		String remoteChild = open("{\"formId\":\"demo_child\",\"parentPageId\":\"" + remote + "\",\"parentFormId\":\"demo_mobform\","
				+ "\"openStyle\":{\"showType\":\"Modal\"},\"closeCallBack\":{\"className\":\"kd.bos.standin.demo.DemoFormPlugin\",\"actionId\":\"child\"}}");
		// callWebApi is set so the local child reaches its remote child through the relay.
		String child = open("{\"formId\":\"demo_child\",\"tenantCode\":\"tenant2\",\"accountId\":\"demo\",\"parentPageId\":\"" + local
				+ "\",\"customParams\":{\"remotePageId\":\"" + remoteChild + "\",\"callWebApi\":true}}");
		call(child, "", "loadData");
		// The result is posted with the click as postData on the local child page.
		String returned = post("/form/batchInvokeAction?pageId=" + child,
				"[{\"key\":\"btnreturn\",\"methodName\":\"click\",\"args\":[],\"postData\":[{\"result\":\"picked\"}]}]");
		// The parent's update comes back addressed to the local page, and the remote page id never
		// appears in the reply.
		assertTrue(returned.contains("{\"pageId\":\"" + local + "\",\"actions\":[{\"p\":[{\"v\":\"picked\",\"k\":\"text\"}]"), returned);
		assertTrue(!returned.contains(remote), returned);
		assertEquals("[{\"p\":[{\"pageId\":\"" + local + "\"}],\"a\":\"closeWindow\"}]", call(local, "", "close"));
	}

	@Test
	void crossTenantListPageIsRelayed() throws Exception {
		// The local list page relays to the remote list of demo_material.
		String remote = open("{\"billFormId\":\"demo_material\",\"formId\":\"bos_moblist\"}");
		String local = open("{\"billFormId\":\"demo_material\",\"formId\":\"bos_moblist\",\"tenantCode\":\"tenant2\","
				+ "\"accountId\":\"demo\",\"customParams\":{\"remotePageId\":\"" + remote + "\"}}");
		call(local, "", "loadData");
		// Page 1 with size 5 returns five rows out of the 15.
		JSONArray page = JSON.parseArray(call(local, "billlistap", "pageChange", 1, 5));
		JSONObject data = page.getJSONObject(0).getJSONArray("p").getJSONObject(0).getJSONArray("args").getJSONObject(0);
		assertEquals(5, data.getIntValue("rowcount"));
		assertEquals(15, data.getIntValue("datacount"));
	}
}
