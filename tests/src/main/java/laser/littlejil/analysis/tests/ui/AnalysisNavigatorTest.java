/*
 * Drives the analysis navigator through the Ui helpers. It creates FSV and FTA analysis projects,
 * reads the labels under each project's item, then clicks, opens and links elements, waiting on
 * each asynchronous UI change. tearDown runs Ui.cleanUp after every test.
 */
package laser.littlejil.analysis.tests.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import laser.littlejil.analysis.ui.actions.OpenProcessInfoEditorAction;
import laser.littlejil.analysis.ui.editors.ProcessInfoEditorInput;
import laser.littlejil.analysis.ui.model.LJAnalysisProject;
import laser.littlejil.analysis.ui.model.LJAnalysisType;
import laser.littlejil.analysis.ui.model.ProcessInfoHolder;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.junit.After;
import org.junit.Test;

/**
 * The analysis navigator: the children of FSV and FTA projects, the hidden temporary files, Link
 * with Editor and opening an element.
 */
public class AnalysisNavigatorTest {

	@After
	public void tearDown() {
		Ui.cleanUp();
	}

	@Test
	public void showsAnalysisChildrenAndHidesTemporaryFiles() throws Exception {
		IProject fsv = Ui.createProject("NavFsv", LJAnalysisType.FSV);
		IProject fta = Ui.createProject("NavFta", LJAnalysisType.FTA);
		// run.tmp, run.veri and run.fta must not appear as children of the project item, while the
		// ordinary notes.txt must.
		fsv.getFolder("run.tmp").create(true, true, null);
		for (String name : new String[] { "run.veri", "run.fta", "notes.txt" })
			fsv.getFile(name).create(new ByteArrayInputStream(new byte[0]), true, null);
		CommonNavigator nav = Ui.navigator();
		// The viewer is refreshed on each poll. Waiting until notes.txt shows means the hidden
		// entries, created in the same step, had the same chance to appear before they are checked
		// absent.
		Ui.waitFor("notes.txt in the navigator", () -> {
			nav.getCommonViewer().refresh();
			return Ui.labels(Ui.item(nav, fsv)).contains("notes.txt");
		});

		List<String> labels = Ui.labels(Ui.item(nav, fsv));
		// An FSV project shows Process Information and Property Settings but not Top Event
		// Settings; an FTA project shows Top Event Settings instead of Property Settings.
		assertTrue(labels.toString(), labels.containsAll(Arrays.asList("Process Information", "Property Settings")));
		for (String hidden : new String[] { "run.tmp", "run.veri", "run.fta", "Top Event Settings" })
			assertFalse(labels.toString(), labels.contains(hidden));
		labels = Ui.labels(Ui.item(nav, fta));
		assertTrue(labels.toString(), labels.containsAll(Arrays.asList("Process Information", "Top Event Settings")));
		assertFalse(labels.contains("Property Settings"));
	}

	@Test
	public void linksWithEditorAndOpensElements() throws Exception {
		IProject first = Ui.createProject("LinkFirst", LJAnalysisType.FSV);
		IProject second = Ui.createProject("LinkSecond", LJAnalysisType.FTA);
		ProcessInfoHolder firstInfo = LJAnalysisProject.getAnalysisProject(first).getProcessInfoHolder();
		ProcessInfoHolder secondInfo = LJAnalysisProject.getAnalysisProject(second).getProcessInfoHolder();
		CommonNavigator nav = Ui.navigator();
		// Runs after project creation, so the active editor checked below is one opened by the
		// clicks that follow.
		Ui.cleanUp();

		// Double-clicking an element opens its editor.
		Ui.click(Ui.child(Ui.item(nav, second), "Process Information"), false);
		// The single click selects the element. The test waits until the navigator's Open handler
		// is OpenProcessInfoEditorAction before double-clicking, since only then does the double
		// click open the editor.
		Ui.waitFor("the Open handler", () -> nav.getViewSite().getActionBars()
				.getGlobalActionHandler(ICommonActionConstants.OPEN) instanceof OpenProcessInfoEditorAction);
		Ui.click(Ui.child(Ui.item(nav, second), "Process Information"), true);
		Ui.waitFor("the editor of the element", () -> Ui.page().getActiveEditor() != null);
		// A fresh input built from secondInfo must equal the active editor's input, which
		// identifies the editor as the one for that holder.
		assertEquals(new ProcessInfoEditorInput(secondInfo), Ui.call(() -> Ui.page().getActiveEditor().getEditorInput()));

		// Link with Editor: activating the editor selects its element.
		Ui.cleanUp();
		// Linking is enabled before the editor opens, in the same UI run, so the opening itself
		// drives the selection.
		Ui.run(() -> {
			nav.setLinkingEnabled(true);
			Ui.page().openEditor(new ProcessInfoEditorInput(firstInfo), "laser.littlejil.analysis.ui.ProcessInfoEditor");
		});
		Ui.waitFor("the linked selection", () -> ((IStructuredSelection)nav.getCommonViewer().getSelection())
				.getFirstElement() == firstInfo);
		// Closing the navigator drops a link it may still have pending.
		Ui.run(() -> {
			nav.setLinkingEnabled(false);
			Ui.page().hideView(nav);
		});
	}
}
