// Stub: stands in for the maker's Little-JIL process model library (laser.lj.ast); a small
// replacement written from what the analysis plug-in uses.
package laser.lj.ast;

/**
 * Entry point of the process model library.
 */
public class FactoryFactory {
	public static PersistentStoreInterface createPersistentStoreInterface() {
		return new LjxStore();
	}
}
