// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// the process-language versions a process information can name.
package laser.littlejil.analysis.translation.adapter;

/**
 * toString() is the constant's name (combo text and saved files are read back with valueOf), and
 * getIdx() is the position in values() (the order the combos are filled in).
 */
public enum LittleJILVersion {
	LJ_1_4;

	public int getIdx() {
		return ordinal();
	}
}
