/*
 * Checks the expression language of FormRuleContainer.evaluate against one DynamicObject row.
 */
package kd.bos.mvc.form;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

/** The preconditions of form rules, evaluated against a row. */
class FormRuleContainerTest {

	@Test
	void conditionsJoinLeftToRightAndCompareNumbersTextAndFlags() {
		DynamicObject row = new DynamicObject();
		row.set("amount", 150);
		row.set("text", "x");
		row.set("ok", true);
		assertTrue(FormRuleContainer.evaluate("amount > 100 and text = 'x'", row));
		assertFalse(FormRuleContainer.evaluate("amount <= 100 and text = 'x'", row));
		// False or true gives true.
		assertTrue(FormRuleContainer.evaluate("amount < 10 or ok = true", row));
		// The and inside the quoted literal is text, not a connector.
		assertTrue(FormRuleContainer.evaluate("text != 'black and white' and amount > 100", row));
		// A field absent from the row compares equal to 0, an empty expression holds, and an
		// unknown operator throws IllegalArgumentException.
		assertTrue(FormRuleContainer.evaluate("missing = 0", row));
		assertTrue(FormRuleContainer.evaluate("", row));
		assertThrows(IllegalArgumentException.class, () -> FormRuleContainer.evaluate("amount between 1", row));
	}
}
