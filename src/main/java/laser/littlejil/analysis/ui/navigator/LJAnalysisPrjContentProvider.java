/*
 * Supplies the tree shown for analysis projects: a workspace project expands into two nodes, its
 * process information holder and its settings list, and a settings list expands into its entries.
 * While expanding a project, the provider registers itself with the shared ChangeListenerManager
 * for the holder, the list and each setting. A later change event then refreshes and selects the
 * changed node in the viewer remembered by inputChanged. So inputChanged must run before any
 * change event arrives, and dispose asks the manager to drop this listener.
 */
package laser.littlejil.analysis.ui.navigator;

import laser.littlejil.analysis.ui.model.ChangeEvent;
import laser.littlejil.analysis.ui.model.ChangeListenerManager;
import laser.littlejil.analysis.ui.model.IChangeListener;
import laser.littlejil.analysis.ui.model.LJAnalysisProject;
import laser.littlejil.analysis.ui.model.LJAnalysisSettingHolder;
import laser.littlejil.analysis.ui.model.LJAnalysisSettingList;
import laser.littlejil.analysis.ui.model.ProcessInfoHolder;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 *
 * Content Provider for a Little-JIL analysis project
 *
 */
public class LJAnalysisPrjContentProvider implements ITreeContentProvider, IChangeListener {

	/**
	 * Shared empty result, so that unknown elements yield a zero-length array rather than null,
	 * which hasChildren relies on.
	 */
	private static final Object[] NO_CHILDREN = new Object[0];

	/**
	 * Set only by inputChanged; changed() dereferences it, so it must be set before the first
	 * change event.
	 */
	private StructuredViewer viewer_;

	@Override
	public Object[] getChildren(Object parentElement) {

		// Stays null for any element that is neither a settings list nor a project, and then falls
		// back to NO_CHILDREN.
		Object[] children = null;

		if (parentElement instanceof LJAnalysisSettingList){

			LJAnalysisSettingList settingList = (LJAnalysisSettingList)parentElement;
			children = settingList.toArray();

		} else if (parentElement instanceof IProject){

			IProject project = (IProject)parentElement;
			LJAnalysisProject analysisPrj = LJAnalysisProject.getAnalysisProject(project);

			/* Listen to the changes of the ProcessInfoHolder and of the
			 * settings list within this analysis project.
			 */
			ChangeListenerManager.instance().addChangeListener(analysisPrj.getProcessInfoHolder(), this);
			// Registration repeats each time the viewer asks for this project's children,
			// including the calls made through hasChildren.
			ChangeListenerManager.instance().addChangeListener(analysisPrj.getSettings(), this);

			// Only settings present at this moment are registered; listing a settings list's own
			// children registers nothing.
			for (LJAnalysisSettingHolder setting: analysisPrj.getSettings()){

				/* Listen to the changes of each analysis setting within
				 * this analysis project.
				 */
				ChangeListenerManager.instance().addChangeListener(setting, this);
			}

			// Fixed order: process information first, settings list second, which is the order the
			// tree shows them.
			children = new Object[2];
			children[0] = analysisPrj.getProcessInfoHolder();
			children[1] = analysisPrj.getSettings();
		}

		return children != null ? children : NO_CHILDREN;
	}

	@Override
	public Object getParent(Object element) {

		if (element instanceof LJAnalysisSettingList){
			// getParent mirrors getChildren: both top-level nodes map back to the workspace
			// project that getChildren expanded.
			return ((LJAnalysisSettingList)element).getAnalysisProject().getProject();
		} else if (element instanceof ProcessInfoHolder){
			return ((ProcessInfoHolder)element).getAnalysisProject().getProject();
		} else if (element instanceof LJAnalysisSettingHolder){
			return ((LJAnalysisSettingHolder)element).getParent();
		} else {
			return null;
		}
	}

	@Override
	public boolean hasChildren(Object element) {

		// Calls getChildren, so for a project this also performs the listener registration.
		if ( getChildren(element).length != 0)
			return true;

		return false;
	}

	@Override
	public Object[] getElements(Object inputElement) {

		// An input that is neither a project nor a settings list gives an empty top level.
		return getChildren(inputElement);
	}

	@Override
	public void dispose() {

		ChangeListenerManager.instance().removeChangeListener(this);
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		// The cast requires a StructuredViewer; any other viewer type throws ClassCastException
		// here.
		viewer_ = (StructuredViewer)viewer;
	}

	@Override
	public void changed(ChangeEvent event) {

		// Refreshes only the source element's subtree and then selects it; for example, a changed
		// setting is relabelled and highlighted.
		viewer_.refresh(event.getSource());
		viewer_.setSelection(new StructuredSelection( event.getSource() ));
	}

}
