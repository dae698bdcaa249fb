// Stand-in for the host platform's network mutex (edit lock) helper.
package kd.bos.form.operate;

import kd.bos.form.IFormView;

public class MutexHelper {
	/** Releases the network locks the view holds; pages here take none. */
	public static void release(IFormView view) {
	}

	public static boolean isOpenIntentLocks() {
		return false;
	}
}
