package laser.littlejil.analysis.ui.editors;

import laser.littlejil.analysis.ui.model.LJFTASettingHolder;

/**
 * Input of the FTA setting editor: one top event setting of an analysis project.
 */
public class FTASettingEditorInput extends HolderEditorInput<LJFTASettingHolder> {

	public FTASettingEditorInput(LJFTASettingHolder setting) {
		super(setting);
	}

	public LJFTASettingHolder getFTASettingHolder() {
		return getHolder();
	}

	@Override
	public String getName() {
		return getHolder().getName();
	}

	@Override
	public String getToolTipText() {
		return getName() + " - " + getHolder().getParent().getAnalysisProject().getProject().getName();
	}
}
