// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// file-name and step-path helpers.
package laser.littlejil.analysis.translation.utils;

public class NameUtils {

	public static final char PATH_SEPARATOR = '/';

	public static final char INSTANCE_SEPARATOR = '#';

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

	/**
	 * The path segment of the given instance of a step in a step path ("Root/Child#2", as the
	 * translator and the trace write it): the name with '%', '/', '#', ',', tab, CR and LF
	 * written as %XX, then "#k" if k &gt; 1.
	 */
	public static String segment(String stepName, int instance) {
		StringBuilder sb = new StringBuilder();
		for (char c : stepName.toCharArray()) {
			if (c == '%' || c == PATH_SEPARATOR || c == INSTANCE_SEPARATOR || c == '\t' || c == '\n'
					|| c == '\r' || c == ',') {
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		if (instance > 1) {
			sb.append(INSTANCE_SEPARATOR).append(instance);
		}
		return sb.toString();
	}

	/** The step name of a path segment: the instance suffix cut off and %XX decoded. */
	public static String stepName(String segment) {
		int hash = segment.indexOf(INSTANCE_SEPARATOR);
		String s = hash < 0 ? segment : segment.substring(0, hash);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length()) {
				try {
					sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
					i += 2;
					continue;
				} catch (NumberFormatException e) {
					// not an escape: kept as written
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
