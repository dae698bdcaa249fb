// Stand-in for the host platform's permission-service result wrapper.
package kd.bos.permission.model;

public class PermRes<T> {
	private final T data;

	public PermRes(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}
}
