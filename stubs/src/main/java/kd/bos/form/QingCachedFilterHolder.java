// Stand-in for the host platform's cached filter holder of analysis views.
package kd.bos.form;

public class QingCachedFilterHolder {
}
