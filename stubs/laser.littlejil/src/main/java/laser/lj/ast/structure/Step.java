// Stub: stands in for the maker's Little-JIL process model library (laser.lj.ast.structure); a
// small replacement written from what the analysis plug-in uses.
package laser.lj.ast.structure;

/**
 * A step as it appears under a connector: either a declaration (StepDeclaration) or a use of a
 * step declared elsewhere by name (StepReference).
 */
public abstract class Step {
}
