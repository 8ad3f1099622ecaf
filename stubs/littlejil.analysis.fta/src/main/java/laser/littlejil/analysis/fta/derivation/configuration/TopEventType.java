// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// what the top event says about its artifact.
package laser.littlejil.analysis.fta.derivation.configuration;

import laser.littlejil.analysis.fta.faulttree.EventKind;

/**
 * WRONG_OUTPUT: the artifact is wrong when the step completes; WRONG_INPUT: the artifact is wrong
 * when the step starts.
 */
public enum TopEventType {
	WRONG_OUTPUT(EventKind.WRONG_OUTPUT), WRONG_INPUT(EventKind.WRONG_INPUT);

	private final EventKind eventKind_;

	private TopEventType(EventKind eventKind) {
		eventKind_ = eventKind;
	}

	/**
	 * The kind of the top event of a derived tree.
	 */
	public EventKind getEventKind() {
		return eventKind_;
	}
}
