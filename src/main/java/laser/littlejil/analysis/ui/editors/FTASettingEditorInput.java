package laser.littlejil.analysis.ui.editors;

import laser.littlejil.analysis.ui.model.LJFTASettingHolder;

/**
 * Input of the FTA setting editor: one top event setting of an analysis project.
 */
public class FTASettingEditorInput extends SettingEditorInput<LJFTASettingHolder> {

	public FTASettingEditorInput(LJFTASettingHolder setting) {
		super(setting);
	}

	public LJFTASettingHolder getFTASettingHolder() {
		return getHolder();
	}
}
