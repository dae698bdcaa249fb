// Stand-in for the host platform's database helper: the demo rows keep no entry sequence in the database.
package kd.bos.servicehelper;

public class DBServiceHelper {
	public static int getDBCurrentMaxSeq(String dbRouteKey, String tableName, String fid) {
		return 0;
	}
}
