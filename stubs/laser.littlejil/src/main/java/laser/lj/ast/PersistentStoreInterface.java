// Stub: stands in for the maker's Little-JIL process model library (laser.lj.ast); a small
// replacement written from what the analysis plug-in uses.
package laser.lj.ast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import laser.lj.ast.structure.Module;

/**
 * Reads Little-JIL modules (.ljx files; the format is described in LjxStore).
 */
public interface PersistentStoreInterface {
	/**
	 * Reads the module file at this URI.
	 * @throws IOException if the file is missing, unreadable or not a well-formed module
	 */
	Module retrieve(URI uri) throws IOException;

	/**
	 * Reads a module from a stream (for instance a .jul archive entry), which is not closed.
	 * @param sourceName the file or entry name, used in error messages
	 * @throws IOException if the stream cannot be read or is not a well-formed module
	 */
	Module retrieve(InputStream in, String sourceName) throws IOException;
}
