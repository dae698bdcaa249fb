// Stand-in for the host platform's ORM object cache: nothing to warm up in this host.
package kd.bos.orm.datamanager;

public class ObjectCache {
	public static void create() {
	}
}
