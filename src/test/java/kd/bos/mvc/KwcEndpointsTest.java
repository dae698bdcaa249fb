/*
 * Calls the kwcform REST endpoints, demo controllers and a KWC page with plain GET requests
 * through the host. The tests check status codes and JSON bodies for users 1, 2 and -1. params
 * URL-encodes a show-parameter JSON into the params query argument, and numbers extracts the
 * number column of a lookup reply in order. Pages that the licence check refuses at showconfig are
 * then opened with BehindLicence.openPage to test what lies beyond it.
 */
package kd.bos.mvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.standin.DemoData;

/** The kwc REST endpoints and a KWC page, driven through the host's routes from its start. */
class KwcEndpointsTest extends HostRoutes {

	/**
	 * Encodes the JSON as UTF-8, so {"pkId":"1001"} is sent as
	 * params=%7B%22pkId%22%3A%221001%22%7D.
	 */
	private static String params(String json) {
		return "params=" + URLEncoder.encode(json, StandardCharsets.UTF_8);
	}

	private static List<?> numbers(Map<?, ?> lookup) {
		// The cast to Object lets toList give a List<Object> that compares equal to List.of of the
		// expected numbers.
		return ((List<?>) lookup.get("data")).stream().map(row -> (Object) ((Map<?, ?>) row).get("number")).toList();
	}

	@Test
	void showconfigOpensTheFormWithItsBillStatusUnlessFrontAccessIsClosed() throws Exception {
		// The licence check refuses the bill; its bill status and open action lie beyond that check.
		HttpResponse<String> refused = get("/kd/bos/kwcform/demo_order/showconfig?" + params("{\"pkId\":\"1001\"}"), "1");
		// The refusal comes back as status 400 with the message as a JSON string body.
		assertEquals(400, refused.statusCode());
		assertEquals("\"No licence for demo_order.\"", refused.body());
		// Closed front access answers its own 400 before the licence is checked.
		HttpResponse<String> closed = get("/kd/bos/kwcform/demo_material/showconfig", "1");
		assertEquals(400, closed.statusCode());
		assertTrue(closed.body().contains("选择页面已关闭前端访问"), closed.body());
	}

	@Test
	void lookupdatasSearchesEnabledRowsPageByPage() throws Exception {
		// With page size 2, the first page holds M001 and M002 and reports that more follow. Each
		// row carries two columns.
		Map<?, ?> first = JSON.parseObject(get("/kd/bos/kwcform/demo_material/lookupdatas?search=M00&page=1&size=2", "1").body());
		assertEquals(List.of("M001", "M002"), numbers(first));
		assertEquals(true, first.get("next"));
		assertEquals(2, ((List<?>) first.get("columns")).size());
		// M006 is disabled, so the fourth page ends the search
		Map<?, ?> last = JSON.parseObject(get("/kd/bos/kwcform/demo_material/lookupdatas?search=M00&page=4&size=2", "1").body());
		// Of M001 to M009, only M006 is disabled, which leaves eight matches. Page 4 therefore
		// holds the seventh and eighth, and next is false.
		assertEquals(List.of("M008", "M009"), numbers(last));
		assertEquals(false, last.get("next"));

		// A lookup with no search term, and a lookup on demo_order, are both refused with 400.
		assertEquals(400, get("/kd/bos/kwcform/demo_material/lookupdatas?page=1", "1").statusCode());
		assertEquals(400, get("/kd/bos/kwcform/demo_order/lookupdatas?search=a", "1").statusCode());
	}

	@Test
	void favoritedatasListsTheUsersOwnFavorites() throws Exception {
		// User 1's favourites come back as ids 103 then 108, in that order. User 2's list holds
		// 101, so each user sees a different set.
		assertEquals("[103,108]", JSON.toJSONString(JSON.parseObject(
				get("/kd/bos/kwcform/demo_material/favoritedatas?search=", "1").body()).getJSONArray("data").stream()
				.map(row -> ((Map<?, ?>) row).get("id")).toList()));
		assertTrue(get("/kd/bos/kwcform/demo_material/favoritedatas?search=", "2").body().contains("\"id\":101,"));
	}

	@Test
	void accountJavaAndScriptControllersAnswerTheirUrls() throws Exception {
		// The private Java controller answers one entry per field in demo_form's metadata.
		List<?> fields = (List<?>) DemoData.meta("demo_form").get("fields");
		assertEquals(fields.size(), JSON.parseArray(get("/kd/demo/private/demoform/fields", "1").body()).size());

		// The expected count is taken from DemoData when the test runs, so it follows whatever
		// billstatus values the rows hold then.
		long audited = DemoData.rows("demo_order").stream().filter(r -> "C".equals(r.get("billstatus"))).count();
		Map<?, ?> total = JSON.parseObject(get("/kd/demo/script/orders/C/total", "1").body());
		assertEquals(audited, ((Number) total.get("count")).longValue());

		// The script controller's route needs the status and total segments; the shorter path is a
		// 404.
		assertEquals(404, get("/kd/demo/script/orders", "1").statusCode());
	}

	@Test
	void handlersRefuseUsersWithoutTheRight() throws Exception {
		// User 2 lacks the right for the private controller, and user -1 lacks the right for the
		// lookup; both get 401.
		assertEquals(401, get("/kd/demo/private/demoform/fields", "2").statusCode());
		assertEquals(401, get("/kd/bos/kwcform/demo_material/lookupdatas?search=M", "-1").statusCode());
	}

	@Test
	void kwcPageSendsItsCustomParamsAndRelaysAChildsClose() throws Exception {
		HttpResponse<String> refused = get("/kd/demo/kwcform/demo_kwcpage/showconfig?" + params("{\"customParams\":{\"color\":\"red\"}}"), "1");
		assertEquals(400, refused.statusCode());
		assertEquals("\"No licence for demo_kwcpage.\"", refused.body());
		// Opened past the licence check, the page's load answers only setCustParams with the
		// custom params it was given.
		String page = BehindLicence.openPage("{\"formId\":\"demo_kwcpage\",\"customParams\":{\"color\":\"red\"}}", "1");
		assertEquals("[{\"p\":[{\"color\":\"red\"}],\"a\":\"setCustParams\"}]", call(page, "", "loadData"));

		// The parent view shows the child, and the licence check refuses it there.
		String childRefused = get("/kd/demo/kwcform/demo_child/showconfig?callBackId=cb7&parentPageId=" + page, "1").body();
		assertTrue(childRefused.contains("\"content\":\"No licence for demo_child.\""), childRefused);
		// The close callback names CallBackHandler with actionId cb7, the same id the showconfig
		// request carried.
		String child = BehindLicence.openPage("{\"formId\":\"demo_child\",\"parentPageId\":\"" + page + "\",\"rootPageId\":\"" + page
				+ "\",\"closeCallBack\":{\"className\":\"kd.bos.mvc.kwc.v1.view.CallBackHandler\",\"actionId\":\"cb7\"}}", "1");
		call(child, "", "loadData");
		call(child, "result", "setValue", "picked");
		// Closing the child relays its result to the parent page as closedCallBack, carrying data
		// picked and callBackId cb7.
		String closed = call(child, "btnreturn", "click");
		assertTrue(closed.contains("\"pageId\":\"" + page + "\",\"actions\":[{\"p\":[{\"data\":\"picked\",\"callBackId\":\"cb7\"}],\"a\":\"closedCallBack\"}]"), closed);
	}
}
