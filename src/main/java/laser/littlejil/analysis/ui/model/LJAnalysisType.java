package laser.littlejil.analysis.ui.model;

public enum LJAnalysisType {
	FSV("Finite State Verification"), //$NON-NLS-1$
	FTA("Fault Tree Analysis"); //$NON-NLS-1$

	/**
	 * Matches the display name, ignoring case: "fault tree analysis" gives FTA. Returns null when
	 * nothing matches.
	 */
	public static LJAnalysisType getKindByName(String typeName) {
		for (LJAnalysisType type : values()) {
			if (typeName.equalsIgnoreCase(type.toString())) {
				return type;
			}
		}
		return null;
	}

	private final String name_;

	private LJAnalysisType(String name) {
		name_ = name;
	}

	/**
	 * Returns the name of this constant
	 * 
	 * @return name of this analysis type
	 */
	@Override
	public String toString() {
		return name_;
	}
}
