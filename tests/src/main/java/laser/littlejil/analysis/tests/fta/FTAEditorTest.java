package laser.littlejil.analysis.tests.fta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import laser.littlejil.analysis.fta.derivation.FaultTreeDerivationResults;
import laser.littlejil.analysis.translation.adapter.LittleJILVersion;
import laser.littlejil.analysis.translation.configuration.LJProcessFileInfo;
import laser.littlejil.analysis.translation.configuration.StepPatternSerialization;
import laser.littlejil.analysis.ui.editors.FTASettingEditor;
import laser.littlejil.analysis.ui.editors.FTASettingEditorInput;
import laser.littlejil.analysis.ui.editors.FaultTreeAnalyzingEditor;
import laser.littlejil.analysis.ui.model.LJAnalysisProject;
import laser.littlejil.analysis.ui.model.LJAnalysisType;
import laser.littlejil.analysis.ui.model.LJFTASettingHolder;
import laser.littlejil.analysis.ui.wizard.LJAnalysisProjectCreationOperation;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The FTA editors of project "h4fta" (process: the example as a .jul file): Derive Fault Tree
 * launches the derivation JVM; Analyze Fault Tree and Compute list the minimal cut sets; a failed
 * derivation shows a message.
 */
public class FTAEditorTest {
	private static IProject project_;
	private static LJAnalysisProject analysis_;

	@SuppressWarnings("unchecked")
	private static <T> T call(Callable<T> c) {
		Object[] r = new Object[2];
		Display.getDefault().syncExec(() -> {
			try {
				r[0] = c.call();
			} catch (Throwable e) {
				r[1] = e;
			}
		});
		if (r[1] != null)
			throw new RuntimeException((Throwable) r[1]);
		return (T) r[0];
	}

	private static void waitFor(String what, int seconds, Callable<Boolean> condition) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!call(condition)) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	private static Control find(Composite parent, Class<?> type, String text) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && (text == null || (c instanceof Button && text.equals(((Button) c).getText().trim()))))
				return c;
			Control found = c instanceof Composite ? find((Composite) c, type, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static Shell shell(String title) {
		for (Shell s : Display.getDefault().getShells()) {
			if (s.isVisible() && title.equals(s.getText()))
				return s;
		}
		return null;
	}

	/** Presses a button as a click does, without waiting for the dialogs it opens. */
	private static void press(Composite parent, String label) {
		Button b = call(() -> (Button) find(parent, Button.class, label));
		assertNotNull(label, b);
		Display.getDefault().asyncExec(() -> b.notifyListeners(SWT.Selection, new Event()));
	}

	private static String texts(Composite parent) {
		String ret = "";
		for (Control c : parent.getChildren())
			ret += c instanceof Label ? ((Label) c).getText() : c instanceof Composite ? texts((Composite) c) : "";
		return ret;
	}

	/** Waits for the dialog, returns its text and closes it with OK. */
	private static String answer(String title, int seconds) throws InterruptedException {
		waitFor("dialog " + title, seconds, () -> shell(title) != null);
		return call(() -> {
			String text = texts(shell(title));
			((Button) find(shell(title), Button.class, "OK")).notifyListeners(SWT.Selection, new Event());
			return text;
		});
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	@BeforeClass
	public static void createProject() throws Exception {
		project_ = ResourcesPlugin.getWorkspace().getRoot().getProject("h4fta");
		call(() -> {
			if (project_.exists())
				project_.delete(true, true, null);
			new LJAnalysisProjectCreationOperation("h4fta", LJAnalysisType.FTA).run(new NullProgressMonitor());
			return null;
		});
		analysis_ = LJAnalysisProject.getAnalysisProject(project_);
		LJProcessFileInfo info = new LJProcessFileInfo();
		info.setProcessFileName(FtaFixtures.example("process/OrderHandling.jul").getPath());
		info.setVersion(LittleJILVersion.LJ_1_4);
		analysis_.getProcessInfoHolder().setProcessInfo(info);
		analysis_.getProcessInfoHolder().save();
	}

	@AfterClass
	public static void deleteProject() throws Exception {
		call(() -> {
			page().closeAllEditors(false);
			project_.delete(true, true, null);
			return null;
		});
	}

	private static LJFTASettingHolder setting(String file) throws Exception {
		Files.copy(FtaFixtures.example("fta/" + file).toPath(), new File(project_.getLocation().toFile(), file).toPath());
		project_.refreshLocal(IResource.DEPTH_ONE, null);
		LJFTASettingHolder h = new LJFTASettingHolder();
		analysis_.getSettings().add(h);
		h.setSourceFileName(file);
		h.load();
		return h;
	}

	@Test
	public void deriveThenComputeTheCutSets() throws Exception {
		LJFTASettingHolder h = setting("ReceiptWrong.fta");
		IEditorPart ed = call(() -> page().openEditor(new FTASettingEditorInput(h), FTASettingEditor.ID));
		Composite box = call(() -> (Composite) ((FTASettingEditor) ed).getControl());
		assertFalse(call(() -> ((Button) find(box, Button.class, "Analyze Fault Tree")).isEnabled()));
		press(box, "Derive Fault Tree");
		assertTrue(answer("SUCCEEDED", 120).startsWith("Fault tree is derived."));
		assertTrue(FaultTreeDerivationResults.exist(h.getOutputDirFullName() + "/fta"));
		assertTrue(call(() -> ((Button) find(box, Button.class, "Analyze Fault Tree")).isEnabled()));

		press(box, "Analyze Fault Tree");
		waitFor("analyzing editor", 20, () -> page().getActiveEditor() instanceof FaultTreeAnalyzingEditor);
		Composite analyzer = call(() -> (Composite) ((FaultTreeAnalyzingEditor) page().getActiveEditor()).getControl());
		press(analyzer, "Compute");
		Table table = call(() -> (Table) find(analyzer, Table.class, null));
		waitFor("cut sets", 60, () -> table.getItemCount() == 4);
		assertEquals("2", call(() -> table.getItem(0).getText(1)));
		assertTrue(new File(h.getOutputDirFullName() + "/fta/MCSs").isFile());
	}

	@Test
	public void failedDerivationIsReported() throws Exception {
		LJFTASettingHolder h = setting("ReservationWrong.fta");
		h.getTopEventDefinition().setStepPattern(StepPatternSerialization.parse("NoSuchStep"));
		h.save();
		IEditorPart ed = call(() -> page().openEditor(new FTASettingEditorInput(h), FTASettingEditor.ID));
		Composite editor = call(() -> (Composite) ((FTASettingEditor) ed).getControl());
		press(editor, "Derive Fault Tree");
		assertTrue(answer("FAILED", 120).contains("Fault tree derivation failed"));
		assertFalse(call(() -> ((Button) find(editor, Button.class, "Analyze Fault Tree")).isEnabled()));
		assertTrue(new String(Files.readAllBytes(new File(h.getOutputDirFullName(), ".log").toPath()))
				.contains("No step of the process matches the step pattern \"NoSuchStep\""));
	}
}
