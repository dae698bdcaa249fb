/*
 * A list of queued client calls; ClientViewProxy merges it into an action's parameters as a whole.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;

public class CallParameterCollection extends ArrayList<CallParameter> {

	private static final long serialVersionUID = 1L;
}
