/*
 * Navigator action provider that builds one instance of each open, new and delete action for the
 * tree viewer and offers them according to the current selection. init must run first: it takes
 * the viewer from the extension site and creates the actions, only when the view site is a common
 * viewer workbench site. fillContextMenu adds each enabled action to its menu group, and
 * fillActionBars binds the first enabled open action to the global Open handler, so the
 * navigator's Open command opens whatever single item is selected.
 */
package laser.littlejil.analysis.ui.actions;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonMenuConstants;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

public class LJAnalysisActionProvider extends CommonActionProvider {
	private OpenProcessInfoEditorAction openProcessInfoEditorAction_;
	private OpenVerificationSettingEditorAction openVerificationSettingEditorAction_;
	private OpenFTASettingEditorAction openFTASettingEditorAction_;
	private NewVerificationSettingAction newVerificationSettingAction_;
	private NewFTASettingAction newFTASettingAction_;
	private DeleteVerificationSettingAction deleteVerificationSettingAction_;
	private DeleteFTASettingAction deleteFTASettingAction_;
	/**
	 * Stays null unless the site's structured viewer is a TreeViewer.
	 */
	private TreeViewer viewer = null;

	public LJAnalysisActionProvider() {
		super();
	}

	public void init(ICommonActionExtensionSite aSite) {
		super.init(aSite);

		// We are only interested in the Tree Viewer
		if (aSite.getStructuredViewer() instanceof TreeViewer) {
			viewer = (TreeViewer) aSite.getStructuredViewer();
		}

		// We are only interested if we have access to a common viewer site
		if (aSite.getViewSite() instanceof ICommonViewerWorkbenchSite) {
			// The actions that we are implementing and/or plugging into the
			// framework
			openProcessInfoEditorAction_ = new OpenProcessInfoEditorAction(viewer);
			openVerificationSettingEditorAction_ = new OpenVerificationSettingEditorAction(viewer);
			openFTASettingEditorAction_ = new OpenFTASettingEditorAction(viewer);
			newVerificationSettingAction_ = new NewVerificationSettingAction(viewer);
			newFTASettingAction_ = new NewFTASettingAction(viewer);
			deleteVerificationSettingAction_ = new DeleteVerificationSettingAction(viewer);
			deleteFTASettingAction_ = new DeleteFTASettingAction(viewer);
		}

	}

	public void fillActionBars(IActionBars actionBars) {
		// The order sets priority: process info, then verification setting, then FTA setting. Each
		// open action's isEnabled also records the selected holder, so the bound handler opens
		// that item; when none is enabled the Open handler is left as it was.
		if (openProcessInfoEditorAction_.isEnabled()) {
			actionBars.setGlobalActionHandler(ICommonActionConstants.OPEN,
					openProcessInfoEditorAction_);
		} else if (openVerificationSettingEditorAction_.isEnabled()){
			actionBars.setGlobalActionHandler(ICommonActionConstants.OPEN,
					openVerificationSettingEditorAction_);
		} else if (openFTASettingEditorAction_.isEnabled()){
			actionBars.setGlobalActionHandler(ICommonActionConstants.OPEN,
					openFTASettingEditorAction_);
		}
	}

	public void fillContextMenu(IMenuManager menu) {
		// The null checks cover the case where init saw no common viewer workbench site and
		// created no actions.
		if (openProcessInfoEditorAction_ != null && openProcessInfoEditorAction_.isEnabled()) {
			menu.appendToGroup(ICommonMenuConstants.GROUP_OPEN,
					openProcessInfoEditorAction_);
		}
		if (openVerificationSettingEditorAction_ != null && openVerificationSettingEditorAction_.isEnabled()) {
			menu.appendToGroup(ICommonMenuConstants.GROUP_OPEN,
					openVerificationSettingEditorAction_);
		}
		if (openFTASettingEditorAction_ != null && openFTASettingEditorAction_.isEnabled()) {
			menu.appendToGroup(ICommonMenuConstants.GROUP_OPEN,
					openFTASettingEditorAction_);
		}
		// New actions go to the new group and are enabled only when exactly one setting list of
		// their kind is selected.
		if (newVerificationSettingAction_ != null && newVerificationSettingAction_.isEnabled()) {
			menu.appendToGroup(ICommonMenuConstants.GROUP_NEW,
					newVerificationSettingAction_);
		}
		if (newFTASettingAction_ != null && newFTASettingAction_.isEnabled()) {
			menu.appendToGroup(ICommonMenuConstants.GROUP_NEW,
					newFTASettingAction_);
		}
		// Delete actions go to the additions group, enabled only for exactly one selected setting
		// holder of their kind.
		if (deleteVerificationSettingAction_ != null && deleteVerificationSettingAction_.isEnabled()) {
			menu.appendToGroup(ICommonMenuConstants.GROUP_ADDITIONS,
					deleteVerificationSettingAction_);
		}
		if (deleteFTASettingAction_ != null && deleteFTASettingAction_.isEnabled()) {
			menu.appendToGroup(ICommonMenuConstants.GROUP_ADDITIONS,
					deleteFTASettingAction_);
		}
	}

}
