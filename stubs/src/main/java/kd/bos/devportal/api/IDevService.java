// Stand-in for the host platform's developer-portal service.
package kd.bos.devportal.api;

public interface IDevService {
	boolean enableCdp();
}
