// Stand-in for the host platform's request for a one-time download link.
package kd.bos.mservice.attachment;

public class DisposableUrlParam {
	private String entityNum;
	private Object pkId;
	private String permItem;
	private String path;

	public String getEntityNum() {
		return entityNum;
	}

	public void setEntityNum(String entityNum) {
		this.entityNum = entityNum;
	}

	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}

	public String getPermItem() {
		return permItem;
	}

	public void setPermItem(String permItem) {
		this.permItem = permItem;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
