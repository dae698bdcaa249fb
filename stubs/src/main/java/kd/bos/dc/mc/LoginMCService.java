// Stand-in for the host platform's management-centre client; this host has no management centre.
package kd.bos.dc.mc;

import kd.bos.mc.webclient.WebClientFiles;

public class LoginMCService {
	public static LoginMCService create() {
		return new LoginMCService();
	}

	public String getMCData(String tenantId, String key) {
		return null;
	}

	public WebClientFiles getWebClientFiles(String tenantId, String key) {
		return null;
	}
}
