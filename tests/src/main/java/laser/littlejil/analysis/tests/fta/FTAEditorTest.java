/*
 * Drives the FTA setting editor and the analyzing editor through the Ui helper, much as a user
 * would. Buttons are found by their labels and pressed, dialogs are waited for by title and closed
 * with OK, and exported files are read back and checked against the derived tree. A class-level
 * fixture creates one workspace project with the example process registered, and every test copies
 * its own example .fta file into it and opens an editor on that setting. The tests share that
 * project and the settings list of its analysis model, and deleteProject removes the project after
 * all of them have run.
 */
package laser.littlejil.analysis.tests.fta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import laser.littlejil.analysis.fta.derivation.FaultTreeDerivationResults;
import laser.littlejil.analysis.fta.faulttree.IFaultTree;
import laser.littlejil.analysis.tests.ui.Ui;
import laser.littlejil.analysis.translation.adapter.LittleJILVersion;
import laser.littlejil.analysis.translation.configuration.LJProcessFileInfo;
import laser.littlejil.analysis.translation.configuration.StepPatternSerialization;
import laser.littlejil.analysis.ui.editors.EventDescTemplatesTab;
import laser.littlejil.analysis.ui.editors.FTASettingEditor;
import laser.littlejil.analysis.ui.editors.FTASettingEditorInput;
import laser.littlejil.analysis.ui.editors.FaultTreeAnalyzingEditor;
import laser.littlejil.analysis.ui.editors.TopEventDefinitionTab;
import laser.littlejil.analysis.ui.model.LJAnalysisProject;
import laser.littlejil.analysis.ui.model.LJAnalysisType;
import laser.littlejil.analysis.ui.model.LJFTASettingHolder;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The FTA editors of project "FtaEditors" (process: the example as a .jul file): Derive Fault Tree
 * launches the derivation JVM (or is cancelled); Analyze Fault Tree exports the tree, computes
 * the minimal cut sets and shows one with its mini tree; a failed derivation shows a message.
 */
public class FTAEditorTest {
	/**
	 * Workspace project shared by every test of the class; created in createProject and deleted in
	 * deleteProject.
	 */
	private static IProject project_;
	/**
	 * Analysis model of project_; each holder added by setting() stays in its settings list for
	 * the rest of the class.
	 */
	private static LJAnalysisProject analysis_;

	/**
	 * The button is looked up by label inside Ui.call, and Ui.press is then given the result
	 * outside that call.
	 */
	private static void press(Composite parent, String label) {
		Ui.press(Ui.call(() -> Ui.button(parent, label)));
	}

	private static boolean enabled(Composite parent, String label) {
		return Ui.call(() -> Ui.button(parent, label).isEnabled());
	}

	/** Waits for the dialog, returns the open dialogs' texts and closes it with OK. */
	private static String answer(String title, int seconds) throws InterruptedException {
		// The dialogs' text is read before OK is pressed, so the returned string still holds the
		// message of the dialog that is about to close.
		Ui.waitFor("dialog " + title, seconds, () -> Ui.shell(title) != null);
		String text = Ui.call(Ui::dialogs).toString();
		Ui.answer(title, "OK");
		return text;
	}

	/** Exports to the file in the open export dialog; returns the file's text. */
	private static String export(File file) throws Exception {
		Ui.waitFor("export dialog", () -> Ui.shell("Fault Tree Exporting Dialog") != null);
		// The second Text control of the export dialog (index 1) is the one the target path is
		// written into here.
		Ui.run(() -> Ui.controls(Ui.shell("Fault Tree Exporting Dialog"), Text.class).get(1).setText(file.getPath()));
		Ui.press(Ui.call(() -> Ui.button(Ui.shell("Fault Tree Exporting Dialog"), "OK")));
		// A finished export ends with a dialog titled "Export", which is waited for for up to 20
		// seconds and then acknowledged.
		answer("Export", 20);
		Ui.waitFor("export dialog closed", () -> Ui.shell("Fault Tree Exporting Dialog") == null);
		// Fails the test when the printer has left its output file open after the dialog has
		// closed.
		assertFalse(file + " is left open", held(file));
		return new String(Files.readAllBytes(file.toPath()));
	}

	/** Whether this JVM holds the file open. */
	private static boolean held(File file) throws IOException {
		// toRealPath resolves links so the path can equal the link targets under /proc/self/fd,
		// the Linux directory that lists this process's open descriptors as symbolic links; it
		// throws if the file does not exist.
		Path real = file.toPath().toRealPath();
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.anyMatch(fd -> {
				try {
					return real.equals(Files.readSymbolicLink(fd));
				} catch (IOException e) {
					return false; // closed meanwhile
				}
			});
		}
	}

	@BeforeClass
	public static void createProject() throws Exception {
		project_ = Ui.createProject("FtaEditors", LJAnalysisType.FTA);
		analysis_ = LJAnalysisProject.getAnalysisProject(project_);
		LJProcessFileInfo info = new LJProcessFileInfo();
		// The process is registered as the example's .jul file and read as Little-JIL 1.4; it is
		// saved before any editor is opened.
		info.setProcessFileName(FtaFixtures.example("process/OrderHandling.jul").getPath());
		info.setVersion(LittleJILVersion.LJ_1_4);
		analysis_.getProcessInfoHolder().setProcessInfo(info);
		analysis_.getProcessInfoHolder().save();
	}

	@AfterClass
	public static void deleteProject() throws Exception {
		// Ui.cleanUp runs before the project is deleted.
		Ui.cleanUp();
		project_.delete(true, true, null);
	}

	private static LJFTASettingHolder setting(String file) throws Exception {
		// Files.copy without REPLACE_EXISTING throws if the target already exists, so each test
		// must use a different .fta file. refreshLocal then makes the workspace see the new file
		// before the holder loads it by name.
		Files.copy(FtaFixtures.example("fta/" + file).toPath(), new File(project_.getLocation().toFile(), file).toPath());
		project_.refreshLocal(IResource.DEPTH_ONE, null);
		LJFTASettingHolder h = new LJFTASettingHolder();
		analysis_.getSettings().add(h);
		h.setSourceFileName(file);
		h.load();
		return h;
	}

	private static Composite open(LJFTASettingHolder h) {
		// Opens an FTASettingEditor on the holder and returns the editor's top control, which the
		// other helpers search for buttons and tabs.
		return Ui.call(() -> (Composite) ((FTASettingEditor) Ui.page().openEditor(new FTASettingEditorInput(h), FTASettingEditor.ID)).getControl());
	}

	/** Opens the analyzing editor with the setting editor's button. */
	private static Composite analyzer(Composite box) throws InterruptedException {
		press(box, "Analyze Fault Tree");
		// Pressing the button does not hand back the new editor, so the test polls until the
		// active editor is a FaultTreeAnalyzingEditor and then takes its control.
		Ui.waitFor("analyzing editor", () -> Ui.page().getActiveEditor() instanceof FaultTreeAnalyzingEditor);
		return Ui.call(() -> (Composite) ((FaultTreeAnalyzingEditor) Ui.page().getActiveEditor()).getControl());
	}

	private static <T> T control(Composite parent, Class<T> type) {
		return Ui.call(() -> Ui.control(parent, type));
	}

	/** The control of the editor's tab of the type. */
	private static Composite tab(Composite box, Class<?> type) {
		// Tab items are matched by class, since each tab is itself a CTabItem subclass; returns
		// null when no item is of the type. Unlike control(), this is not wrapped in Ui.call, so
		// it is only called inside Ui.run.
		for (CTabItem i : Ui.control(box, CTabFolder.class).getItems())
			if (type.isInstance(i))
				return (Composite) i.getControl();
		return null;
	}

	@Test
	public void cancelDeriveAnalyzeAndExport() throws Exception {
		LJFTASettingHolder h = setting("ReceiptWrong.fta");
		Composite box = open(h);
		// Before any derivation has succeeded the Analyze button is disabled, and it must still be
		// disabled after a cancelled one.
		assertFalse(enabled(box, "Analyze Fault Tree"));
		// Cancel is pressed as soon as the progress dialog runs, before the JVM can answer
		press(box, "Derive Fault Tree");
		// The Cancel button's Selection listeners are fired directly and queued with Ui.async, so
		// the test does not block on the progress dialog.
		Ui.async(() -> Ui.button(Ui.shell("Progress Information"), "Cancel").notifyListeners(SWT.Selection, new Event()));
		answer("Derivation cancelled", 20);
		assertFalse(enabled(box, "Analyze Fault Tree"));

		press(box, "Derive Fault Tree");
		// The second derivation runs to completion, and up to 120 seconds are allowed for it.
		assertTrue(answer("SUCCEEDED", 120).contains("Fault tree is derived."));
		// The derivation results are loaded straight from the output's fta folder, so the top
		// event's description can be searched for in the exported files.
		File dir = new File(h.getOutputDirFullName(), "fta");
		IFaultTree tree = FaultTreeDerivationResults.load(dir.getPath()).getFaultTree();
		String top = tree.getEventDescGenerator(h.getEventDescTemplates()).getDescription(tree.getTopEvent());
		Composite analyzer = analyzer(box);
		// The analyzing editor's Link opens the export dialog, once for the .dot file and once for
		// the .graphml file.
		Ui.press(control(analyzer, Link.class));
		String dot = export(new File(dir, "tree.dot"));
		Ui.press(control(analyzer, Link.class));
		String graphml = export(new File(dir, "tree.graphml"));
		assertTrue(dot.contains(top) && graphml.contains(top));
		// split gives one more piece than there are matches when text follows the last match, so
		// "label=" and "<node " pieces agree only if both files have the same number of nodes; for
		// example, 5 labels give 6 pieces in each.
		int nodes = dot.split("label=").length;
		assertEquals(nodes, graphml.split("<node ").length);

		// The button's label contains the surrounding spaces, so it is matched exactly as "
		// Compute ".
		press(analyzer, " Compute ");
		Table table = control(analyzer, Table.class);
		// Up to 60 seconds are allowed for the computation to fill the table with four cut sets.
		Ui.waitFor("cut sets", 60, () -> table.getItemCount() == 4);
		assertEquals("2", Ui.call(() -> table.getItem(0).getText(1)));
		// A DefaultSelection event with item set to row 0 acts like a double-click on that row,
		// and its listener opens the cut set dialog. It is queued asynchronously, and the test
		// then waits for the dialog's shell by title.
		Ui.async(() -> {
			Event e = new Event();
			e.item = table.getItem(0);
			table.notifyListeners(SWT.DefaultSelection, e);
		});
		Ui.waitFor("cut set dialog", () -> Ui.shell("Minimal Cut Set") != null);
		Composite dialog = Ui.call(() -> Ui.shell("Minimal Cut Set"));
		Table events = control(dialog, Table.class);
		String[] mcs = Ui.call(() -> new String[] {events.getItem(0).getText(), events.getItem(1).getText()});
		// Column 0 of a row lists its events, each followed by a space, so it must equal the first
		// two event rows of the dialog joined that way.
		assertEquals(Ui.call(() -> table.getItem(0).getText(0)), mcs[0] + " " + mcs[1] + " ");
		Ui.press(control(dialog, Link.class));
		String mini = export(new File(dir, "mini.dot"));
		assertTrue(mini.contains(top) && mini.contains(mcs[0]) && mini.contains(mcs[1]));
		// The mini tree of one cut set has fewer labelled nodes than the whole tree.
		assertTrue(mini.split("label=").length < nodes);
		// the dialog's event and export icons go with it
		Image[] icons = Ui.call(() -> new Image[] {events.getItem(0).getImage(), Ui.controls(dialog, Label.class).stream()
				.filter(l -> l.getImage() != null).findFirst().get().getImage()});
		Ui.answer("Minimal Cut Set", "OK");
		Ui.waitFor("cut set dialog closed", () -> Ui.shell("Minimal Cut Set") == null);
		assertTrue(Ui.call(() -> icons[0].isDisposed() && icons[1].isDisposed()));

		Ui.run(() -> Ui.page().closeAllEditors(false));
		// After every editor is closed without saving, a fresh analyzing editor shows the four cut
		// sets again without Compute being pressed.
		Table again = control(analyzer(open(h)), Table.class);
		assertEquals(4, (int) Ui.call(again::getItemCount));
	}

	@Test
	public void failedDerivationIsReported() throws Exception {
		LJFTASettingHolder h = setting("ReservationWrong.fta");
		// The unmatched step pattern is saved into the .fta file before the editor opens, so the
		// derivation reads it from there.
		h.getTopEventDefinition().setStepPattern(StepPatternSerialization.parse("NoSuchStep"));
		h.save();
		Composite editor = open(h);
		press(editor, "Derive Fault Tree");
		assertTrue(answer("FAILED", 120).contains("Fault tree derivation failed"));
		assertFalse(enabled(editor, "Analyze Fault Tree"));
		// The derivation's reason for failing is written to the .log file in the output directory,
		// not only to the dialog.
		assertTrue(new String(Files.readAllBytes(new File(h.getOutputDirFullName(), ".log").toPath()))
				.contains("No step of the process matches the step pattern \"NoSuchStep\""));
	}

	@Test
	public void unparsableStepPatternAndClearedTemplateSelection() throws Exception {
		LJFTASettingHolder h = setting("ParcelWrongAtCarrier.fta");
		Composite box = open(h);
		Ui.run(() -> {
			// one keystroke after the pattern: the definition keeps no pattern
			Ui.control(tab(box, TopEventDefinitionTab.class), Text.class).setText("ShipOrder:HandOverToCarrier:");
			assertTrue(h.getTopEventDefinition().getStepPattern().isEmpty());

			Composite templates = tab(box, EventDescTemplatesTab.class);
			Table kinds = Ui.control(templates, Table.class);
			Text template = Ui.control(templates, Text.class);
			// Selecting row 0 and firing Selection by hand stands in for a click, which should
			// show that kind's stored template.
			kinds.setSelection(0);
			kinds.notifyListeners(SWT.Selection, new Event());
			assertEquals(h.getEventDescTemplates().getTemplate(kinds.getItem(0).getText()), template.getText());
			kinds.deselectAll(); // as a ctrl-click on the selected row
			kinds.notifyListeners(SWT.Selection, new Event());
			assertEquals("", template.getText());
			// Editors are closed without saving, so the unparsable pattern is never written back
			// to the .fta file.
			Ui.page().closeAllEditors(false);
		});
	}
}
