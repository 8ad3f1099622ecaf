/*
 * Stub: stands in for the maker's finite-state verification library; the verifier of a setting and
 * its parameters.
 */
package laser.littlejil.analysis.verification.configuration;

import laser.littlejil.analysis.verification.flavers.verification.FlaversRunParameters;

public class VerifierSetting {
	private VerifierType verifierType_ = VerifierType.FLAVERS;
	private final FlaversRunParameters verifierParameters_ = new FlaversRunParameters();
	private boolean traceOnUnoptimizedProcess_;

	public VerifierType getVerifierType() {
		return verifierType_;
	}

	public void setVerifierType(VerifierType verifierType) {
		verifierType_ = verifierType;
	}

	/** The parameters of the verifier (FLAVERS is the only one). */
	public FlaversRunParameters getVerifierParameters() {
		return verifierParameters_;
	}

	/** Whether the violation trace is given on the process before the translator optimized it. */
	public boolean isTraceOnUnoptimizedProcess() {
		return traceOnUnoptimizedProcess_;
	}

	public void setTraceOnUnoptimizedProcess(boolean traceOnUnoptimizedProcess) {
		traceOnUnoptimizedProcess_ = traceOnUnoptimizedProcess;
	}
}
