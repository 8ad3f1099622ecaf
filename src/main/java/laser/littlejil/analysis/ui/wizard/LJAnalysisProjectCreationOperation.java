/*
 * Creates a new workspace project for Little-JIL analysis as a three-step progress task: create
 * it, open it, then append the analysis nature and store the chosen analysis type as the project
 * description comment. After a refresh, it opens the process information editor for the new
 * project and shows the project selected in the analysis navigator. Any CoreException along the
 * way reaches the runnable's caller as an InvocationTargetException, and the monitor is marked
 * done in every case.
 */
package laser.littlejil.analysis.ui.wizard;

import java.lang.reflect.InvocationTargetException;

import laser.littlejil.analysis.ui.editors.ProcessInfoEditorInput;
import laser.littlejil.analysis.ui.model.LJAnalysisProject;
import laser.littlejil.analysis.ui.model.LJAnalysisType;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

public class LJAnalysisProjectCreationOperation implements
				IRunnableWithProgress {

	/**
	 * Both values are fixed by the constructor and read only by run.
	 */
	private String projectName_;
	private LJAnalysisType analysisType_;

	public LJAnalysisProjectCreationOperation(String projectName, LJAnalysisType analysisType) {
		projectName_ = projectName;
		analysisType_ = analysisType;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core
	 * .runtime.IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
					InterruptedException {

		try {
			// Three units of work: one after create, one after open, and one after the nature,
			// refresh and navigator steps.
			monitor.beginTask("Creating " + projectName_, 3);

			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			IProject project = root.getProject(projectName_);
			// IProject.create throws CoreException if a resource with this name already exists;
			// ProjectInfoPage blocks such names beforehand.
			project.create(monitor);
			monitor.worked(1);

			monitor.setTaskName("Opening project...");
			// A project must be open before its description can be read or changed.
			project.open(monitor);
			monitor.worked(1);

			monitor.setTaskName("Saving settings...");

			/* Add new project nature to this new project */
			IProjectDescription description = project.getDescription();
			// Existing natures are kept and the analysis nature ID is appended last; for example,
			// a project with no natures ends up with a one-element array.
			String[] natures = description.getNatureIds();
			String[] newNatures = new String[natures.length + 1];
			System.arraycopy(natures, 0, newNatures, 0, natures.length);
			newNatures[natures.length] = "laser.littlejil.analysis.nature";

			// Validate the natures
			IStatus status = ResourcesPlugin.getWorkspace()
							.validateNatureSet(natures);

			// only apply new nature, if the status is ok
			if (status.getCode() == IStatus.OK) {
				// now we set the natures for the description and let the
				// project
				// apply it
				description.setNatureIds(newNatures);
				// The analysis type travels with the project as the text of the description
				// comment.
				description.setComment(analysisType_.toString());
				// Applying the description with the new nature ID lets the workspace configure
				// that nature for the project.
				project.setDescription(description, null);
			} else {
				// The CoreException thrown here is converted by the catch below, like any other
				// failure in run.
				throwCoreException("Unable to setup project nature");
			}

			// Refresh before showing the navigator, so the tree sees the project's current
			// resources.
			project.refreshLocal(IResource.DEPTH_INFINITE, monitor);

			// getActiveWorkbenchWindow returns null off the UI thread, so this runnable must run
			// on the UI thread.
			showNavigator(project);

			monitor.worked(1);

		} catch (CoreException e) {
			// Wrapping is required because IRunnableWithProgress.run may only throw
			// InvocationTargetException or InterruptedException.
			throw new InvocationTargetException(e);
		} finally {
			// Runs on success and on failure, so the progress display always ends.
			monitor.done();
		}
	}

	private void showNavigator(IProject project) throws CoreException{

		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		// The analysis model of the new project supplies the process information holder the editor
		// opens on.
		LJAnalysisProject analysisPrj = LJAnalysisProject.getAnalysisProject(project);
		activePage.openEditor(new ProcessInfoEditorInput(analysisPrj.getProcessInfoHolder()),
						"laser.littlejil.analysis.ui.ProcessInfoEditor", true);

		// The cast assumes the view registered under this ID is a CommonNavigator.
		CommonNavigator navigator = (CommonNavigator)activePage.showView("laser.littlejil.analysis.ui.navigator.view");
		// Passing true also reveals the project in the tree.
		navigator.getCommonViewer().setSelection(new StructuredSelection(project), true);
	}

	private void throwCoreException(String message) throws CoreException {
		// Wraps the message in an ERROR status so that run's catch turns it into an
		// InvocationTargetException.
		IStatus status = new Status(IStatus.ERROR, "Invocation", IStatus.OK,
						message, null);
		throw new CoreException(status);
	}
}
