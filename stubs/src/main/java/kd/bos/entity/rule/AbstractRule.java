// Stand-in for the host platform's business rule: a precondition and the actions for true and false.
package kd.bos.entity.rule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AbstractRule implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String preCondition;
	private boolean enabled = true;
	private List<Map<String, Object>> trueActions = new ArrayList<>();
	private List<Map<String, Object>> falseActions = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPreCondition() {
		return preCondition;
	}

	public void setPreCondition(String preCondition) {
		this.preCondition = preCondition;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public List<Map<String, Object>> getTrueActions() {
		return trueActions;
	}

	public void setTrueActions(List<Map<String, Object>> trueActions) {
		this.trueActions = trueActions;
	}

	public List<Map<String, Object>> getFalseActions() {
		return falseActions;
	}

	public void setFalseActions(List<Map<String, Object>> falseActions) {
		this.falseActions = falseActions;
	}
}
