// Stand-in for the host platform's web-client file set of a tenant.
package kd.bos.mc.webclient;

public class WebClientFiles {
	private String isv;

	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}
}
