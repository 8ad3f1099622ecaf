package laser.littlejil.analysis.ui.editors;

import laser.littlejil.analysis.ui.model.LJFTASettingHolder;

/**
 * Input of the fault tree analyzing editor: the derived fault tree of one top event setting. It is
 * never equal to an FTASettingEditorInput of the same setting, so both editors can be open.
 */
public class FaultTreeAnalyzingEditorInput extends SettingEditorInput<LJFTASettingHolder> {

	public FaultTreeAnalyzingEditorInput(LJFTASettingHolder setting) {
		super(setting);
	}

	public LJFTASettingHolder getSettingHolder() {
		return getHolder();
	}

	@Override
	public String getToolTipText() {
		return "Fault tree of " + super.getToolTipText();
	}
}
