// Stand-in for the host platform's message types.
package kd.bos.form;

public enum MessageTypes {
	Default, Commit, Save
}
