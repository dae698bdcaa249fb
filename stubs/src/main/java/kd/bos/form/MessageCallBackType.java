// Stand-in for the host platform's message callback kinds.
package kd.bos.form;

public enum MessageCallBackType {
	Class, Plugin
}
