/*
 * Stub: stands in for the maker's finite-state verification library; the formats of property
 * files, by extension.
 */
package laser.littlejil.analysis.verification.configuration;

public enum PropertyFormat {
	PROPEL(".prop"), QRE(".qre"), PER(".per");

	private final String extension_;

	private PropertyFormat(String extension) {
		extension_ = extension;
	}

	/** The extension with its dot, e.g. ".prop". */
	public String getExtension() {
		return extension_;
	}
}
