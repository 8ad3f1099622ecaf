/*
 * Stub: stands in for the maker's finite-state verification library; the verifiers a setting can
 * choose.
 */
package laser.littlejil.analysis.verification.configuration;

public enum VerifierType {
	FLAVERS
}
