// Stand-in for the host platform's format info helpers: the main currency's price ("pp") and amount ("ap") precisions,
// read from the first demo row of bd_currency (fields priceprecision, amtprecision), else the usual 2 decimals.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.standin.DemoData;

public class FmtInfoUtils {
	private static final int DEFAULT_PRECISION = 2;

	public static Map<String, Object> getMainCurrencyFmt() {
		List<Map<String, Object>> currencies = DemoData.rows("bd_currency");
		Map<String, Object> main = currencies.isEmpty() ? new HashMap<>() : currencies.get(0);
		Map<String, Object> fmt = new HashMap<>();
		fmt.put("pp", main.getOrDefault("priceprecision", DEFAULT_PRECISION));
		fmt.put("ap", main.getOrDefault("amtprecision", DEFAULT_PRECISION));
		return fmt;
	}

	public static boolean applyMaterialPrecision() {
		return false;
	}
}
