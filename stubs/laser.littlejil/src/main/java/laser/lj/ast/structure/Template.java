// Stub: stands in for the maker's Little-JIL process model library (laser.lj.ast.structure); a
// small replacement written from what the analysis plug-in uses.
package laser.lj.ast.structure;

/**
 * The type part of an interface declaration: the full Java class name of a parameter's artifact,
 * a channel's messages or an exception.
 */
public class Template {
	private final String objectType_;

	public Template(String objectType) {
		objectType_ = objectType;
	}

	public String getObjectType() {
		return objectType_;
	}
}
