// The demo account's script controller (bos_devp_kwcconfig / ide_pluginscript): count and amount of the demo orders in a bill status.
package kd.bos.standin.demo;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.kwc.v1.controller.ScriptRequest;
import kd.bos.kwc.v1.controller.ScriptResponse;
import kd.bos.standin.DemoData;

/**
 * Counts demo_order rows whose billstatus case-insensitively matches the status path variable and
 * sums their amounts.
 */
public class DemoScriptController {
	public void orderTotal(ScriptRequest request, ScriptResponse response) {
		String status = request.getPathVariable("status");
		int count = 0;
		BigDecimal amount = BigDecimal.ZERO;
		for (Map<String, Object> row : DemoData.rows("demo_order")) {
			if (status.equalsIgnoreCase(String.valueOf(row.get("billstatus")))) {
				count++;
				amount = amount.add(new BigDecimal(String.valueOf(row.getOrDefault("amount", "0"))));
			}
		}
		Map<String, Object> total = new LinkedHashMap<>();
		total.put("status", status);
		total.put("count", count);
		total.put("amount", amount);
		response.ok(total);
	}
}
