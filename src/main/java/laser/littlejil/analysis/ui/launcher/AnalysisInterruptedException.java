/*
 * An InterruptedException that carries a message and an optional underlying exception, which
 * getCause reports.
 */
package laser.littlejil.analysis.ui.launcher;

public class AnalysisInterruptedException extends InterruptedException {
	
	private Exception cause_;

	public AnalysisInterruptedException(String msg) {
		super(msg);
		cause_ = null;
	}

	public AnalysisInterruptedException(String msg, Exception e) {
		super(msg);
		cause_ = e;
	}

	/**
	 * Returns cause_, which is null when built from the message-only constructor.
	 */
	@Override	
	public Exception getCause() {
		return cause_;
	}
	
}
