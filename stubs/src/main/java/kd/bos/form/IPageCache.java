// Stand-in for the host platform's page cache interface.
package kd.bos.form;

import java.util.Map;

public interface IPageCache {
	String getPageId();

	void put(String keyName, String value);

	void put(Map<String, String> values);

	String get(String keyName);

	void remove(String keyName);

	void saveChanges();

	void expireAfter(int timeout);

	Map<String, String> getAll();

	String getBigObject(String keyName);

	void putBigObject(String keyName, String value);

	void removeBigObject(String keyName);

	void suspendCommit();

	void resumeCommit();
}
