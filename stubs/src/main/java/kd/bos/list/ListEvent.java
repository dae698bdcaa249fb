// Stand-in for the host platform's kinds of list grid requests.
package kd.bos.list;

public enum ListEvent {
	getGridDataByFilter
}
