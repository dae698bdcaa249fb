// Stand-in for the host platform's business rule (BR) of a form, with its rule type.
package kd.bos.entity.rule;

public class BR extends AbstractRule {
	private static final long serialVersionUID = 1L;
	private String ruleType;

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}
}
