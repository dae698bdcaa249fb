// Stand-in for the host platform's service that pushes model changes to the view.
package kd.bos.entity.datamodel;

public interface IUpdateView {
}
