/*
 * Runs the form's business rules (BR) on the server side: after rows are added and after a property
 * changes, each enabled rule of the affected entity whose precondition holds for a row queues its
 * true actions for that row, otherwise its false actions; the client runs the queued actions by
 * id. A precondition compares fields with literals: "amount > 100 and text = 'x'" (operators
 * = == != <> > >= < <=, joined left to right by and / or).
 */
package kd.bos.mvc.form;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.rule.FormRuleExecuteContext;

public class FormRuleContainer extends RuleContainer {

	/**
	 * Group 1 is the field name, group 2 the operator, group 3 a quoted literal or a run of
	 * non-blanks. Two-character operators come first: with ">" first, "a >=5" would read ">" with
	 * the literal "=5".
	 */
	private static final Pattern CONDITION = Pattern
			.compile("\\s*(\\w+)\\s*(==|=|!=|<>|>=|<=|>|<)\\s*('[^']*'|\\S+)\\s*");

	/**
	 * The lookahead requires an even number of quotes after the joiner, so in "text = 'a and b'"
	 * the "and" inside quotes does not split the condition.
	 */
	private static final Pattern JOIN = Pattern.compile("(?i)\\s+(and|or)\\s+(?=(?:[^']*'[^']*')*[^']*$)");

	private IFormView view;

	public FormRuleContainer(IFormView view) {
		this.view = view;
	}

	public void raiseAfterAdd(IDataEntityType entityType, List<RowDataEntity> rows, FormRuleExecuteContext context) {
		// Without a property name, every enabled rule of the entity runs; the context is not used.
		raise(entityType.getName(), null, rows);
	}

	public void raiseAfterPropertyChange(IDataEntityProperty property, List<RowDataEntity> rows,
			FormRuleExecuteContext context) {
		// The entity is the property's parent, so an entry field's change runs the rules stored
		// under the entry's name.
		raise(property.getParent().getName(), property.getName(), rows);
	}

	/**
	 * With a property name, only the rules whose precondition names that property run.
	 */
	private void raise(String entityName, String propertyName, List<RowDataEntity> rows) {
		Map<String, List<AbstractRule>> allRules = FormMetadataCache.getAllEntityRules(view.getFormShowParameter().getFormId());
		List<AbstractRule> rules = allRules == null ? null : allRules.get(entityName);
		if (rules == null) {
			return;
		}
		ClientViewProxy proxy = (ClientViewProxy) view.getService(IClientViewProxy.class);
		for (AbstractRule rule : rules) {
			String condition = rule.getPreCondition();
			if (!rule.isEnabled() || (propertyName != null
					&& (condition == null || !Pattern.compile("\\b" + propertyName + "\\b").matcher(condition).find()))) {
				continue;
			}
			for (RowDataEntity row : rows) {
				// A blank condition counts as true, so the true actions run.
				List<Map<String, Object>> actions = evaluate(condition, row.getDataEntity()) ? rule.getTrueActions()
						: rule.getFalseActions();
				if (actions == null) {
					continue;
				}
				for (Map<String, Object> action : actions) {
					String actionId = (String) action.get("actionId");
					if (StringUtils.isNotEmpty(actionId)) {
						// Each action is queued with the row index; actions without an id are
						// skipped.
						proxy.addRuleAction(actionId, row.getRowIndex());
					}
				}
			}
		}
	}

	static boolean evaluate(String condition, DynamicObject row) {
		if (StringUtils.isBlank(condition)) {
			return true;
		}
		Matcher join = JOIN.matcher(condition);
		boolean result = true;
		String op = "and";
		int start = 0;
		while (true) {
			boolean found = join.find();
			boolean value = compare(condition.substring(start, found ? join.start() : condition.length()), row);
			// There is no precedence: "a = 1 or b = 2 and c = 3" is read as (a = 1 or b = 2) and c
			// = 3. Starting from true with "and" lets the first comparison alone decide the start.
			result = "and".equals(op) ? result && value : result || value;
			if (!found) {
				break;
			}
			op = join.group(1).toLowerCase();
			start = join.end();
		}
		return result;
	}

	private static boolean compare(String expression, DynamicObject row) {
		Matcher m = CONDITION.matcher(expression);
		if (!m.matches()) {
			throw new IllegalArgumentException("Unsupported rule condition: " + expression);
		}
		Object left = row.get(m.group(1));
		String literal = m.group(3);
		int cmp;
		if (literal.startsWith("'")) {
			// Quoted literals compare as text, with a null field as empty text, so "10" is less
			// than '9'.
			cmp = String.valueOf(left == null ? "" : left).compareTo(literal.substring(1, literal.length() - 1));
		} else if ("true".equals(literal) || "false".equals(literal)) {
			// A field counts as true only when it is Boolean.TRUE; null is false.
			cmp = String.valueOf(Boolean.TRUE.equals(left)).equals(literal) ? 0 : 1;
		} else {
			// A null field counts as 0, so "amount < 1" holds for an empty amount; a value that is
			// not a number throws NumberFormatException.
			BigDecimal number = left == null ? BigDecimal.ZERO : new BigDecimal(left.toString());
			cmp = number.compareTo(new BigDecimal(literal));
		}
		switch (m.group(2)) {
		case "=":
		case "==":
			return cmp == 0;
		case "!=":
		case "<>":
			return cmp != 0;
		case ">":
			return cmp > 0;
		case ">=":
			return cmp >= 0;
		case "<":
			return cmp < 0;
		default:
			// Only "<=" reaches here, since CONDITION admits no other operator.
			return cmp <= 0;
		}
	}
}
