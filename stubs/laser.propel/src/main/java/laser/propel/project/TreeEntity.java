/*
 * Stub: stands in for the maker's property project library (laser.propel); a node of the tree of a
 * property project: the project, its alphabets and their properties.
 */
package laser.propel.project;

public interface TreeEntity {
	/** The name shown for this node. */
	String getText();
}
