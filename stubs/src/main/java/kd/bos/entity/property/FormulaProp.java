// Stand-in for the host platform's formula field property.
package kd.bos.entity.property;

public class FormulaProp extends DecimalProp {
	private static final long serialVersionUID = 1L;
	private String formula;

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}
}
