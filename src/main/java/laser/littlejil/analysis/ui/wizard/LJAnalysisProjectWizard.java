package laser.littlejil.analysis.ui.wizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * The New wizard for a Little-JIL analysis project: asks for the project name and analysis type
 * on a ProjectInfoPage and creates the project with LJAnalysisProjectCreationOperation.
 */
public class LJAnalysisProjectWizard extends Wizard implements INewWizard {

	private ProjectInfoPage projectInfoPage_;

	public LJAnalysisProjectWizard() {
		super();
		setWindowTitle("New Little-JIL Analysis Project");
		setNeedsProgressMonitor(true);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	@Override
	public void addPages() {
		projectInfoPage_ = new ProjectInfoPage();
		addPage(projectInfoPage_);
	}

	@Override
	public boolean performFinish() {
		LJAnalysisProjectCreationOperation op = new LJAnalysisProjectCreationOperation(
				projectInfoPage_.getProjectName(), projectInfoPage_.getAnalysisType());
		try {
			// Not forked: the operation opens an editor and shows the navigator, which needs the
			// UI thread.
			getContainer().run(false, false, op);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			MessageDialog.openError(getShell(), "Unable to create project", cause.getMessage());
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	}
}
