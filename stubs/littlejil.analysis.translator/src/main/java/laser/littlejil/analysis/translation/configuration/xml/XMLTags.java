// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// marker of the classes that read and write settings sections.
package laser.littlejil.analysis.translation.configuration.xml;

/**
 * Implemented by the classes that read and write DialogSettings sections; they spell their keys
 * out as literals.
 */
public interface XMLTags {
}
