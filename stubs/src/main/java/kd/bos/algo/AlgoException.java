// Stand-in for the host platform's query-engine error.
package kd.bos.algo;

public class AlgoException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AlgoException(String message) {
		super(message);
	}
}
