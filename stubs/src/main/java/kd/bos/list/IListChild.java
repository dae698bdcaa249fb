// Stand-in for the host platform's marker of controls that sit directly in a list grid view.
package kd.bos.list;

public interface IListChild {
}
