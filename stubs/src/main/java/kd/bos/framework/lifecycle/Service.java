// Stand-in for the host platform's service lifecycle.
package kd.bos.framework.lifecycle;

public interface Service {
	String getName();

	boolean isStarted();

	void start();

	void stop();
}
