// Stand-in for the host platform's read/write-splitting scope of one thread.
package kd.bos.db.splittingread;

public class RWContext implements AutoCloseable {
	@Override
	public void close() {
		RW.current.remove();
	}
}
