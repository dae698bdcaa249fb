// Stand-in for the host platform's scheduler job description.
package kd.bos.schedule.api;

import java.util.Map;

/**
 * Holds a scheduler job's description as plain getters and setters: name, number, kind, app, task
 * class, parameters, job and task ids, tenant, and running user and org.
 */
public class JobInfo {
	private String name;
	private String number;
	private JobType jobType;
	private String appId;
	private String taskClassname;
	private Map<String, Object> params;
	private String id;
	private String taskId;
	private String tenantId;
	private long runByUserId;
	private long runByOrgId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public JobType getJobType() {
		return jobType;
	}

	public void setJobType(JobType jobType) {
		this.jobType = jobType;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getTaskClassname() {
		return taskClassname;
	}

	public void setTaskClassname(String taskClassname) {
		this.taskClassname = taskClassname;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public long getRunByUserId() {
		return runByUserId;
	}

	public void setRunByUserId(long runByUserId) {
		this.runByUserId = runByUserId;
	}

	public long getRunByOrgId() {
		return runByOrgId;
	}

	public void setRunByOrgId(long runByOrgId) {
		this.runByOrgId = runByOrgId;
	}
}
