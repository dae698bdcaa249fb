// Stand-in for the host platform's rule kinds.
package kd.bos.metadata.kflow.enums;

public enum RuleType {
	KFlowRule
}
