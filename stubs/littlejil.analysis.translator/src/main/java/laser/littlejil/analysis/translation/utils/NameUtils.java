// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// file-name helper.
package laser.littlejil.analysis.translation.utils;

public class NameUtils {

	/**
	 * Returns the file name without its folder and its last extension: "run1.fta" and "dir/run1.fta"
	 * give "run1"; a name without an extension, or starting with its only dot, is returned whole.
	 */
	public static String getBaseName(String fileName) {
		if (fileName == null)
			return null;
		int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		String name = fileName.substring(slash + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
