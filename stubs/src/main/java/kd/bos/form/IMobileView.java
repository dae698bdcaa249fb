// Stand-in for the host platform's marker of mobile views.
package kd.bos.form;

public interface IMobileView {
}
