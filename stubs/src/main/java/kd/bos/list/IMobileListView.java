// Stand-in for the host platform's marker of mobile list page views.
package kd.bos.list;

public interface IMobileListView extends IListView {
}
