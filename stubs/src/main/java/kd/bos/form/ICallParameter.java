// Stand-in for the host platform's client control-method call parameter.
package kd.bos.form;

public interface ICallParameter {
	String getkey();

	String getmethodname();

	Object[] getargs();
}
