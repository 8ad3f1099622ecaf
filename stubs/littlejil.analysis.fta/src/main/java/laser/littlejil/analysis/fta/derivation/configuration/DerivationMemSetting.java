// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// the memory of the JVM that derives the fault tree.
package laser.littlejil.analysis.fta.derivation.configuration;

/**
 * Initial (xms) and maximum (xmx) heap of the derivation JVM, in MB.
 */
public class DerivationMemSetting {
	private int xms_ = 128;
	private int xmx_ = 512;

	public int getXms() {
		return xms_;
	}

	public void setXms(int xms) {
		xms_ = xms;
	}

	public int getXmx() {
		return xmx_;
	}

	public void setXmx(int xmx) {
		xmx_ = xmx;
	}
}
