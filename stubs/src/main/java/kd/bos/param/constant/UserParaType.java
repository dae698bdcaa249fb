// Stand-in for the host platform's kinds of user option parameters.
package kd.bos.param.constant;

public enum UserParaType {
	GRID
}
