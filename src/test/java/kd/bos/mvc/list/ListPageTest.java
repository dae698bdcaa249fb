package kd.bos.mvc.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.msgjet.MsgSendFactory;
import kd.bos.standin.HostServer;

/** List pages of demo_order driven as the browser does, through the host's routes. */
class ListPageTest {

	private static HostServer host;
	private static String base;

	@BeforeAll
	static void start() throws Exception {
		host = new HostServer();
		base = "http://127.0.0.1:" + host.start(0);
	}

	@AfterAll
	static void stop() {
		host.stop();
	}

	private static String post(String path, String body, String userId) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(base + path)).header("userId", userId)
				.POST(HttpRequest.BodyPublishers.ofString(body)).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
	}

	private static String open(String showParameter, String userId) throws Exception {
		return JSON.parseObject(post("/form/createConfig", showParameter, userId)).getString("pageId");
	}

	private static String call(String pageId, String userId, String key, String method, Object... args) throws Exception {
		String calls = JSON.toJSONString(List.of(Map.of("key", key, "methodName", method, "args", List.of(args))));
		return post("/form/batchInvokeAction?pageId=" + pageId, calls, userId);
	}

	/** The grid data of the first setData action in the reply. */
	private static JSONObject gridData(String actions) {
		for (Object action : JSON.parseArray(actions)) {
			JSONObject p = ((JSONObject) action).getJSONArray("p").getJSONObject(0);
			if ("setData".equals(p.getString("methodname"))) {
				return p.getJSONArray("args").getJSONObject(0);
			}
		}
		return null;
	}

	@Test
	void listShowsPagesAndFilters() throws Exception {
		String pageId = open("{\"billFormId\":\"demo_order\"}", "1");
		JSONObject first = gridData(call(pageId, "1", "", "loadData"));
		assertEquals(25, first.getIntValue("datacount"));
		assertEquals(20, first.getIntValue("rowcount"));
		int billno = first.getJSONObject("dataindex").getIntValue("billno");
		assertEquals("SO-0025", first.getJSONArray("rows").getJSONArray(0).getString(billno));
		JSONObject second = gridData(call(pageId, "1", "billlistap", "pageChange", 1, 20));
		assertEquals(5, second.getIntValue("rowcount"));
		JSONObject audited = gridData(call(pageId, "1", "", "search",
				List.of(Map.of("fieldName", "billstatus", "compareType", "=", "value", "C"))));
		assertEquals(8, audited.getIntValue("datacount"));
	}

	@Test
	void filterOnAHiddenFieldIsRefused() throws Exception {
		String pageId = open("{\"billFormId\":\"demo_order\"}", "2");
		call(pageId, "2", "", "loadData");
		String actions = call(pageId, "2", "", "search",
				List.of(Map.of("fieldName", "remark", "compareType", "like", "value", "%1%")));
		assertTrue(actions.contains("无“Remark”字段的查看权限"), actions);
		assertEquals(null, gridData(actions));
	}

	@Test
	void totalsSyncAndThroughSumGroupTask() throws Exception {
		String sync = open("{\"billFormId\":\"demo_order\",\"customParams\":{\"asyncSum\":false}}", "1");
		call(sync, "1", "", "loadData");
		assertTrue(call(sync, "1", "billlistap", "getSumData").contains("\"value\":32662.5"));

		List<String> sent = new ArrayList<>();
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
			JSONArray first = JSON.parseArray(call(async, "1", "billlistap", "getSumData"));
			assertFalse(first.toJSONString().contains("32662.5"));
			for (int i = 0; i < 50 && sent.isEmpty(); i++) {
				Thread.sleep(100);
			}
			assertEquals(1, sent.size());
			assertTrue(sent.get(0).contains("setFieldSumData") && sent.get(0).contains("32662.5"), sent.get(0));
			assertTrue(sent.get(0).contains(async));
		} finally {
			logger.removeHandler(handler);
		}
	}
}
