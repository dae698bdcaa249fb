// Stand-in for the host platform's builder of the totals a list grid shows (all rows and the current page).
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.SummaryResult;

public class SumDataViewHelper {
	/** One entry per total: the field, its value (hidden when the user may not read it) and whether it is a page total. */
	public static List<Map<String, Object>> assembleSumResults(List<SummaryResult> summaryResults,
			List<SummaryResult> pageSummaryResults, List<String> groupBySumFields, Set<String> canNotReadFields,
			MainEntityType entityType) {
		List<Map<String, Object>> sums = new ArrayList<>();
		add(sums, summaryResults, false, canNotReadFields);
		add(sums, pageSummaryResults, true, canNotReadFields);
		return sums;
	}

	private static void add(List<Map<String, Object>> sums, List<SummaryResult> results, boolean page, Set<String> canNotRead) {
		for (SummaryResult result : results == null ? new ArrayList<SummaryResult>() : results) {
			Map<String, Object> sum = new HashMap<>();
			sum.put("key", result.getFieldName());
			sum.put("value", canNotRead != null && canNotRead.contains(result.getFieldName()) ? null : result.getValue());
			sum.put("page", page);
			sums.add(sum);
		}
	}
}
