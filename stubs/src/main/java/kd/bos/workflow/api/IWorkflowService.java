// Stand-in for the host platform's workflow service.
package kd.bos.workflow.api;

import java.util.List;
import java.util.Map;

public interface IWorkflowService {
	Map<String, List<BizProcessStatus>> getBizProcessStatus(String[] businessKeys);
}
