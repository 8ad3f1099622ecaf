// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// why a fault tree cannot be derived.
package laser.littlejil.analysis.fta.derivation;

public class DerivationException extends Exception {
	private static final long serialVersionUID = 1L;

	public DerivationException(String message) {
		super(message);
	}
}
