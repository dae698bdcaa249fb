// Stand-in for the host platform's read/write-splitting scenes.
package kd.bos.db.splittingread;

public enum RWScenes {
	billlist
}
