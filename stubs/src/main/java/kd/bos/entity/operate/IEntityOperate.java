// Stand-in for the host platform's entity operation.
package kd.bos.entity.operate;

public interface IEntityOperate {
	boolean isCancelRefresh();

	void setRemoteInvoke(boolean remoteInvoke);
}
