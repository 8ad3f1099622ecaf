/*
 * Opens the registered new-project wizard without blocking, sets its widgets and fires their
 * events through the Ui helpers, then reads back the page, the created project, the Process
 * Information editor and the preference page. dialog_ holds the running test's wizard for the
 * helpers that read its page and its Finish button, so openWizard must set it first. tearDown
 * calls Ui.cleanUp after each test.
 */
package laser.littlejil.analysis.tests.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import laser.littlejil.analysis.LJAnalysisNature;
import laser.littlejil.analysis.LJAnalysisPlugin;
import laser.littlejil.analysis.translation.configuration.LJProcessFileInfo;
import laser.littlejil.analysis.ui.LJAnalysisPreferencePage;
import laser.littlejil.analysis.ui.editors.EditorPartWithHeader;
import laser.littlejil.analysis.ui.editors.ProcessInfoEditorInput;
import laser.littlejil.analysis.ui.model.LJAnalysisProject;
import laser.littlejil.analysis.ui.model.LJAnalysisType;
import laser.littlejil.analysis.ui.model.ProcessInfoHolder;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.After;
import org.junit.Test;

/**
 * File > New > Other... > Little-JIL Analysis Project: the wizard as registered, its page's checks,
 * the projects it creates and their Process Information editor; the preference page.
 */
public class ProjectWizardTest {
	private WizardDialog dialog_;

	@After
	public void tearDown() {
		Ui.cleanUp();
	}

	/**
	 * The wizard is created from its registry id, so the registration is covered too;
	 * setBlockOnOpen(false) lets open return so the test can drive the dialog.
	 */
	private WizardDialog openWizard() throws Exception {
		return Ui.call(() -> {
			INewWizard wizard = (INewWizard)PlatformUI.getWorkbench().getNewWizardRegistry()
					.findWizard("laser.littlejil.analysis.ui.wizard.newProject").createWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(Ui.page().getWorkbenchWindow().getShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			return dialog;
		});
	}

	private Composite pageControl() {
		return (Composite)dialog_.getCurrentPage().getControl();
	}

	/** Types the name and returns the page's error message. */
	private String typeName(String name) {
		return Ui.call(() -> {
			// The error message is read right after setText, so the page must revalidate on the
			// text change itself.
			Ui.control(pageControl(), Text.class).setText(name);
			return dialog_.getCurrentPage().getErrorMessage();
		});
	}

	private boolean finishEnabled() {
		return Ui.call(() -> Ui.button(dialog_.getShell(), "Finish").isEnabled());
	}

	@Test
	public void pageRequiresANewName() throws Exception {
		// UsedName must exist for the duplicate-name message; it is created only if missing and
		// left in place.
		IProject used = ResourcesPlugin.getWorkspace().getRoot().getProject("UsedName");
		if (!used.exists())
			used.create(null);
		dialog_ = openWizard();
		// The fresh page reports the missing name at once, and Finish stays disabled until a new,
		// non-empty name gives a null error.
		assertEquals("Project name must be specified", Ui.call(() -> dialog_.getCurrentPage().getErrorMessage()));
		assertFalse(finishEnabled());
		assertEquals("Project name \"UsedName\" has been used", typeName("UsedName"));
		assertFalse(finishEnabled());
		assertEquals("Project name must be specified", typeName(""));
		assertNull(typeName("FreshName"));
		assertTrue(finishEnabled());
	}

	@Test
	public void finishCreatesFsvAndFtaProjects() throws Exception {
		// Runs once per analysis type, deleting any project left from an earlier run so that
		// Finish can create it.
		for (LJAnalysisType type : LJAnalysisType.values()) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Wizard" + type.name());
			if (project.exists())
				project.delete(true, true, null);
			dialog_ = openWizard();
			typeName(project.getName());
			// The Combo lists the types in enum order, so the ordinal selects the matching type.
			Ui.run(() -> Ui.control(pageControl(), Combo.class).select(type.ordinal()));
			// Finish is fired asynchronously and then awaited through a null shell, since
			// finishing closes the dialog.
			Ui.async(() -> Ui.button(dialog_.getShell(), "Finish").notifyListeners(SWT.Selection, new Event()));
			Ui.waitFor("wizard to close", () -> dialog_.getShell() == null);

			assertTrue(project.isOpen());
			assertTrue(project.hasNature(LJAnalysisNature.ID));
			// The type is stored as the description's comment and read back through
			// LJAnalysisProject. Finish also opens the Process Information editor and selects the
			// new project in the navigator.
			assertEquals(type.toString(), project.getDescription().getComment());
			assertEquals(type, LJAnalysisProject.getAnalysisProject(project).getType());
			ProcessInfoEditorInput input = new ProcessInfoEditorInput(
					LJAnalysisProject.getAnalysisProject(project).getProcessInfoHolder());
			assertEquals(input, Ui.call(() -> Ui.page().getActiveEditor().getEditorInput()));
			Object selected = Ui.call(() -> ((IStructuredSelection)((CommonNavigator)Ui.page()
					.findView(LJAnalysisPlugin.NAVIGATOR_VIEW_ID)).getCommonViewer().getSelection()).getFirstElement());
			assertEquals(project, selected);
		}
	}

	@Test
	public void processInfoEditorSavesTheChosenJul() throws Exception {
		IProject project = Ui.createProject("ProcInfo", LJAnalysisType.FSV);
		String jul = System.getProperty("lja.examples") + "/process/OrderHandling.jul";
		Ui.run(() -> {
			Composite box = (Composite)((EditorPartWithHeader)Ui.page().getActiveEditor()).getControl();
			// The file button is pressed first; the path goes into the Text under the fourth child
			// of the button's parent.
			Button file = Ui.button(box, "Select Little-JIL Process File");
			file.notifyListeners(SWT.Selection, new Event());
			Ui.control((Composite)file.getParent().getChildren()[3], Text.class).setText(jul);
			// a .process that cannot be written: the editor stays dirty and says why
			File stored = project.getFile(".process").getLocation().toFile();
			stored.delete();
			assertTrue(stored.mkdir());
			Ui.button(box, "Save").notifyListeners(SWT.Selection, new Event());
			assertTrue(Ui.page().getActiveEditor().isDirty());
			assertTrue(Ui.controls(box, Label.class).stream().anyMatch(l -> l.getText().contains(".process")));
			assertTrue(stored.delete());
			Ui.button(box, "Save").notifyListeners(SWT.Selection, new Event());
			assertFalse(Ui.page().getActiveEditor().isDirty());
			assertTrue(Ui.controls(box, Label.class).stream().noneMatch(l -> l.getText().contains(".process")));
		});
		// Comparing after reload checks what Save wrote, not the holder's in-memory value.
		ProcessInfoHolder info = LJAnalysisProject.getAnalysisProject(project).getProcessInfoHolder();
		info.reload(); // from the project's .process file
		assertEquals(jul, ((LJProcessFileInfo)info.getProcessInfo()).getProcessFileName());
	}

	@Test
	public void preferencePageStoresAnExistingDottyProgram() throws Exception {
		String jul = System.getProperty("lja.examples") + "/process/OrderHandling.jul";
		// Opens the analysis preference page by its id with no parent shell, non-blocking so the
		// test can drive it.
		PreferenceDialog d = Ui.call(() -> PreferencesUtil.createPreferenceDialogOn(null, "laser.littlejil.analysis.ui.preferences", null, null));
		d.setBlockOnOpen(false);
		Ui.run(d::open);
		Ui.run(() -> {
			Text t = Ui.control((Composite)((IDialogPage)d.getSelectedPage()).getControl(), Text.class);
			Button ok = Ui.button(d.getShell(), "Apply and Close");
			// A missing path and then an existing one are each committed by a FocusOut event.
			// Apply and Close is enabled only for the path that exists, and any existing file
			// serves, here the example .jul.
			for (String f : new String[] { jul + ".missing", jul }) {
				t.setText(f);
				t.notifyListeners(SWT.FocusOut, new Event());
				assertEquals(f == jul, ok.isEnabled());
			}
			ok.notifyListeners(SWT.Selection, new Event());
		});
		// The stored viewer path is read back through the page's static getter after the dialog
		// has closed.
		assertEquals(jul, LJAnalysisPreferencePage.getDottyViewer());
	}
}
