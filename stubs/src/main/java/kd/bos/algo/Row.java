// Stand-in for the host platform's query result row.
package kd.bos.algo;

public interface Row {
	Object get(int index);

	Object get(String field);

	String getString(int index);

	String getString(String field);
}
