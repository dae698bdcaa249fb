// Stand-in for the host platform's workflow status of one bill: current node and participants.
package kd.bos.workflow.api;

public class BizProcessStatus {
	private String participantName;
	private String currentNodeName;

	public String getParticipantName() {
		return participantName;
	}

	public String getCurrentNodeName() {
		return currentNodeName;
	}
}
