package laser.littlejil.analysis.ui.editors;

import laser.littlejil.analysis.ui.model.LJVerificationSettingHolder;

/**
 * Input of the verification setting editor: one verification setting of an analysis project.
 */
public class VerificationSettingEditorInput extends SettingEditorInput<LJVerificationSettingHolder> {

	public VerificationSettingEditorInput(LJVerificationSettingHolder setting) {
		super(setting);
	}

	public LJVerificationSettingHolder getVerificationSetting() {
		return getHolder();
	}
}
