// Stand-in for the host platform's gray (canary) metadata record.
package kd.bos.entity.gray;

public class MetaGrayInfo {
	private String number;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
