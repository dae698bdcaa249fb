// Stand-in for the host platform's mobile bill show parameter.
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {
}
