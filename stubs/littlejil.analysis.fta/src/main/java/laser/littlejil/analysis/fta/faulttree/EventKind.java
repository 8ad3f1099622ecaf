// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// the kinds of events a derived fault tree holds.
package laser.littlejil.analysis.fta.faulttree;

/**
 * The kind of a fault-tree event, with the parameters its description names and the default
 * description template. Condition events are normal behaviour of the process (an exception thrown
 * and handled, an alternative that fails) under which a fault leads to the top event; the others
 * are faults or the effects of faults.
 */
public enum EventKind {
	WRONG_OUTPUT("<artifact> is wrong when <step> completes", false, EventKind.STEP, EventKind.ARTIFACT),
	WRONG_RESULT("<step> computes a wrong <artifact> before its postrequisite checks it", false, EventKind.STEP, EventKind.ARTIFACT),
	WRONG_INPUT("<artifact> is wrong when <step> starts", false, EventKind.STEP, EventKind.ARTIFACT),
	UNDETECTED_INPUT("the wrong <artifact> passes the prerequisite of <step>", false, EventKind.STEP, EventKind.ARTIFACT),
	ALTERNATIVE_OUTPUT("<step> is the alternative that produces <artifact> and produces it wrong", false, EventKind.STEP, EventKind.ARTIFACT),
	HANDLER_OUTPUT("<step> handles <exception> and produces a wrong <artifact>", false, EventKind.STEP, EventKind.ARTIFACT, EventKind.EXCEPTION),
	STEP_ERROR("<step> produces a wrong <artifact>", false, EventKind.STEP, EventKind.ARTIFACT),
	WRONG_PROCESS_INPUT("<artifact> is wrong when it is given to the process at <step>", false, EventKind.STEP, EventKind.ARTIFACT),
	CHECK_FAILS("<step> does not detect the wrong <artifact>", false, EventKind.STEP, EventKind.ARTIFACT),
	UNDEVELOPED("<artifact> is wrong when <step> completes (not developed beyond the bound)", false, EventKind.STEP, EventKind.ARTIFACT),
	EXCEPTION_THROWN("<exception> is thrown within <step>", true, EventKind.STEP, EventKind.EXCEPTION),
	ALTERNATIVE_FAILS("<step> fails and the next alternative is tried", true, EventKind.STEP);

	public static final String STEP = "step";
	public static final String ARTIFACT = "artifact";
	public static final String EXCEPTION = "exception";

	private final String defaultTemplate_;
	private final boolean condition_;
	private final String[] parameters_;

	private EventKind(String defaultTemplate, boolean condition, String... parameters) {
		defaultTemplate_ = defaultTemplate;
		condition_ = condition;
		parameters_ = parameters;
	}

	public String getDefaultTemplate() {
		return defaultTemplate_;
	}

	public boolean isCondition() {
		return condition_;
	}

	/**
	 * The names of the parameters, as "<step>" stands for the parameter "step" in a template.
	 */
	public String[] getParameters() {
		return parameters_.clone();
	}
}
