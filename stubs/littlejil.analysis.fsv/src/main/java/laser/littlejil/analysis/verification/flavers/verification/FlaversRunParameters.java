/*
 * Stub: stands in for the maker's finite-state verification library; the memory of the verifier's
 * JVM, in MB (-Xms, -Xmx). The defaults pass the validator (xms <= xmx).
 */
package laser.littlejil.analysis.verification.flavers.verification;

public class FlaversRunParameters {
	public static final int DEFAULT_XMS = 64;
	public static final int DEFAULT_XMX = 512;

	private int xms_ = DEFAULT_XMS;
	private int xmx_ = DEFAULT_XMX;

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
