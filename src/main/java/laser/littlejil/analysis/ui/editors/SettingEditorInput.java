package laser.littlejil.analysis.ui.editors;

import laser.littlejil.analysis.ui.model.LJAnalysisSettingHolder;

/**
 * Base of the editor inputs that carry one analysis setting: named after the setting, with the
 * project's name in the tool tip.
 */
abstract class SettingEditorInput<T extends LJAnalysisSettingHolder> extends HolderEditorInput<T> {

	SettingEditorInput(T setting) {
		super(setting);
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
