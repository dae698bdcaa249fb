/*
 * The part of an asynchronous list query one job covers. A group-by job carries its group-by
 * field and the sum fields it totals; a plain sum job carries the sum fields only. The group-by
 * field, when there is one, also names the job.
 */
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.entity.datamodel.ListField;

class JobContext {

	private final String groupBy;

	private final List<ListField> sumFields;

	JobContext(String groupBy, List<ListField> sumFields) {
		this.groupBy = groupBy;
		this.sumFields = sumFields;
	}

	String getGroupBy() {
		return groupBy;
	}

	List<ListField> getSumFields() {
		return sumFields;
	}
}
