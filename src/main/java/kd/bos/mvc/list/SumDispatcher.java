/*
 * Queues the background job that totals a list's plain sum fields: one SumGroupTask over the
 * list's entity and filters, registered as the control's latest sum task before it is queued.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.list.QueryBuilder;
import kd.bos.list.query.PageRowCacheUtils;

class SumDispatcher extends AbstractDispatcher {

	private static final String TASK_CLASS_NAME = "kd.bos.mvc.list.SumGroupTask";

	private static final String JOB_NAME = "Sum";

	SumDispatcher(SumDispatcherContext sumDispatcherContext) {
		super(sumDispatcherContext);
	}

	@Override
	String getTaskClassName() {
		return TASK_CLASS_NAME;
	}

	@Override
	String getJobName() {
		return JOB_NAME;
	}

	@Override
	void assembleSumQueryBuilder(QueryBuilder sumQueryBuilder, JobContext jobContext) {
		sumQueryBuilder.getSumFields().addAll(jobContext.getSumFields());
	}

	@Override
	List<DispatchResult> dispatch() {
		SumDispatcherContext context = (SumDispatcherContext) getListDispatcherContext();
		List<DispatchResult> results = new ArrayList<>(1);
		if (context.getSumFields() == null || context.getSumFields().isEmpty()) {
			return results;
		}
		String taskId = createJob(new JobContext(null, context.getSumFields()));
		getListAsyncQueryContext().cacheSumTask(PageRowCacheUtils.getControlKey(), taskId);
		dispatchJob();
		results.add(new DispatchResult(taskId, null));
		return results;
	}
}
