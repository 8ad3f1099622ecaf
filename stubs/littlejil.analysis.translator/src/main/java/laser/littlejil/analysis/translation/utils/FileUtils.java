// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// file-name helper.
package laser.littlejil.analysis.translation.utils;

import java.io.File;

public class FileUtils {

	/**
	 * Joins a folder and a name with one separator: ("/a/b", "fta") and ("/a/b/", "fta") both give
	 * "/a/b" + File.separator + "fta". An empty or null folder gives the name alone.
	 */
	public static String appendPath(String dir, String name) {
		if (dir == null || dir.length() == 0)
			return name;
		if (dir.endsWith("/") || dir.endsWith(File.separator))
			return dir + name;
		return dir + File.separator + name;
	}
}
