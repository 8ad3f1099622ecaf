package laser.littlejil.analysis.ui.editors;

import laser.littlejil.analysis.ui.model.ProcessInfoHolder;

/**
 * Input of the process information editor: the process information of one analysis project.
 */
public class ProcessInfoEditorInput extends HolderEditorInput<ProcessInfoHolder> {

	public ProcessInfoEditorInput(ProcessInfoHolder processInfo) {
		super(processInfo);
	}

	public ProcessInfoHolder getProcessInfo() {
		return getHolder();
	}

	@Override
	public String getName() {
		return "Process Information - " + getHolder().getAnalysisProject().getProject().getName();
	}

	@Override
	public String getToolTipText() {
		return getName();
	}
}
