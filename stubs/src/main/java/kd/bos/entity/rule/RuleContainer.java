// Stand-in for the host platform's base of a form's business-rule runner.
package kd.bos.entity.rule;

public class RuleContainer {
}
