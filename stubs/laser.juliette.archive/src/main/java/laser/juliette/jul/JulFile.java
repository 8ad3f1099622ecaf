// Stub: stands in for the maker's process archive library (laser.juliette.jul); a small
// replacement written from what the analysis plug-in uses.
package laser.juliette.jul;

import java.util.List;

import laser.lj.ast.structure.Module;

/**
 * A process file: the modules of one Little-JIL process.
 */
public interface JulFile {
	/**
	 * The modules of the process, in archive order.
	 */
	List<Module> getPath();
}
