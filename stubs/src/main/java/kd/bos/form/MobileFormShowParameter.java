// Stand-in for the host platform's mobile form show parameter.
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
