// Stand-in for the host platform's tenant description.
package kd.bos.tenant;

public class TenantInfo {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The node number of a multi-node deployment; this host is one node. */
	public String getInstanceNumber() {
		return null;
	}

	public boolean isJoinImprovement() {
		return false;
	}
}
