/*
 * Stub: stands in for the maker's finite-state verification library; a parameter is defined
 * (written) or used (read).
 */
package laser.littlejil.analysis.verification.configuration.binding;

public enum ParameterEventKind {
	DEF, USE
}
