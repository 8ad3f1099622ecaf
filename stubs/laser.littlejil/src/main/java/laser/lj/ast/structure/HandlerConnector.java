// Stub: stands in for the maker's Little-JIL process model library (laser.lj.ast.structure); a
// small replacement written from what the analysis plug-in uses.
package laser.lj.ast.structure;

/**
 * Edge from a non-leaf step to the handler of one exception type. The handler step (target) may be
 * absent; the continuation says what the step does once the exception is handled.
 */
public class HandlerConnector extends Connector {
	/**
	 * CONTINUE: go on with the next substep; COMPLETE: the step completes; RESTART: the step
	 * starts again; RETHROW: the exception goes on to the parent.
	 */
	public enum ContinuationKind {
		CONTINUE, COMPLETE, RESTART, RETHROW
	}

	private final String exceptionType_;
	private final ContinuationKind continuation_;

	public HandlerConnector(Step target, String exceptionType, ContinuationKind continuation) {
		super(target);
		exceptionType_ = exceptionType;
		continuation_ = continuation;
	}

	/**
	 * Full name of the handled exception, as the EXCEPTION declarations' object type.
	 */
	public String getExceptionType() {
		return exceptionType_;
	}

	public ContinuationKind getContinuation() {
		return continuation_;
	}
}
