// Stand-in for the host platform's filter-panel part of a list page's control context.
package kd.bos.list;

public class FilterControlContext {
}
