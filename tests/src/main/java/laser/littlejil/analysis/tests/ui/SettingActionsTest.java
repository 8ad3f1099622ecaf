package laser.littlejil.analysis.tests.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import laser.littlejil.analysis.LJAnalysisNature;
import laser.littlejil.analysis.ui.editors.EditorPartWithHeader;
import laser.littlejil.analysis.ui.editors.FTASettingEditorInput;
import laser.littlejil.analysis.ui.editors.VerificationSettingEditorInput;
import laser.littlejil.analysis.ui.model.LJAnalysisProject;
import laser.littlejil.analysis.ui.model.LJAnalysisSettingHolder;
import laser.littlejil.analysis.ui.model.LJAnalysisSettingList;
import laser.littlejil.analysis.ui.model.LJAnalysisType;
import laser.littlejil.analysis.ui.model.LJFTASettingHolder;
import laser.littlejil.analysis.ui.model.LJVerificationSettingHolder;
import laser.littlejil.analysis.verification.configuration.PerPropertyInfo;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.After;
import org.junit.Test;

/**
 * New Setting, Open and Delete from the navigator's context menu, for property settings (FSV) and
 * top event settings (FTA).
 */
public class SettingActionsTest {

	@After
	public void tearDown() {
		Ui.cleanUp();
	}

	@Test
	public void propertySettings() throws Exception {
		newOpenDelete(LJAnalysisType.FSV, "Property Settings", "veri", "Confirm Verification Setting Delete");
	}

	@Test
	public void topEventSettings() throws Exception {
		newOpenDelete(LJAnalysisType.FTA, "Top Event Settings", "fta", "Confirm FTA Setting Delete");
	}

	private static IEditorInput input(LJAnalysisSettingHolder setting) {
		if (setting instanceof LJFTASettingHolder)
			return new FTASettingEditorInput((LJFTASettingHolder)setting);
		return new VerificationSettingEditorInput((LJVerificationSettingHolder)setting);
	}

	private static List<String> names(LJAnalysisSettingList settings) {
		List<String> names = new ArrayList<String>();
		for (LJAnalysisSettingHolder h : settings)
			names.add(h.getName());
		return names;
	}

	private static Object selected(CommonNavigator nav) {
		return Ui.call(() -> ((IStructuredSelection)nav.getCommonViewer().getSelection()).getFirstElement());
	}

	/** New Setting from the list's context menu; the new setting, once its editor is active. */
	private static LJAnalysisSettingHolder newSetting(CommonNavigator nav, IProject project, String listLabel,
			LJAnalysisSettingList settings) throws Exception {
		int size = settings.size() + 1;
		Ui.click(Ui.child(Ui.item(nav, project), listLabel), false);
		Ui.chooseFromMenu(nav, "New Setting");
		Ui.waitFor("the new setting's editor", () -> settings.size() == size && Ui.page().getActiveEditor() != null
				&& input(settings.get(size - 1)).equals(Ui.page().getActiveEditor().getEditorInput()));
		return settings.get(size - 1);
	}

	private void newOpenDelete(LJAnalysisType type, String listLabel, String ext, String confirmTitle)
			throws Exception {
		IProject project = Ui.createProject("Settings" + type.name(), type);
		LJAnalysisSettingList settings = LJAnalysisProject.getAnalysisProject(project).getSettings();
		CommonNavigator nav = Ui.navigator();

		// New Setting three times: New_Setting, New_Setting(1), New_Setting(2), each selected and
		// in its editor.
		for (int i = 0; i < 3; i++)
			assertEquals(newSetting(nav, project, listLabel, settings), selected(nav));
		assertEquals("[New_Setting, New_Setting(1), New_Setting(2)]", names(settings).toString());

		// The name of the other setting keeps Save disabled in the editor of New_Setting(2), and
		// the workbench's save of that editor leaves the other setting's file as it was. Closed
		// without saving, that never-saved setting leaves the list and the navigator, and the name
		// is free again for the other setting.
		LJAnalysisSettingHolder first = settings.get(0);
		LJAnalysisSettingHolder second = settings.get(1);
		Ui.run(() -> first.save());
		Path firstFile = project.getFile("New_Setting." + ext).getLocation().toFile().toPath();
		Files.write(firstFile, "<!-- first -->".getBytes(), StandardOpenOption.APPEND);
		byte[] kept = Files.readAllBytes(firstFile);
		Ui.run(() -> {
			EditorPartWithHeader part = (EditorPartWithHeader)Ui.page().getActiveEditor();
			Composite editor = (Composite)part.getControl();
			Text name = Ui.control(editor, Text.class);
			name.setText("New_Setting");
			assertFalse(Ui.button(editor, "Save").isEnabled());
			Ui.page().saveEditor(part, false);
			assertTrue(part.isDirty());
			Ui.page().closeEditor(part, false);
		});
		assertArrayEquals(kept, Files.readAllBytes(firstFile));
		assertEquals("[New_Setting, New_Setting(1)]", names(settings).toString());
		assertEquals("[New_Setting, New_Setting(1)]", Ui.labels(Ui.child(Ui.item(nav, project), listLabel)).toString());
		Ui.run(() -> {
			Composite editor = (Composite)((EditorPartWithHeader)Ui.page().findEditor(input(first))).getControl();
			Text name = Ui.control(editor, Text.class);
			name.setText("Renamed");
			name.setText("New_Setting");
			assertTrue(Ui.button(editor, "Save").isEnabled());
		});

		// Delete asks, closes the editor, removes file and output folder, selects the neighbour.
		Ui.run(() -> second.save());
		project.getFolder("New_Setting(1).tmp").create(true, true, null);
		assertTrue(project.getFile("New_Setting(1)." + ext).exists());
		Ui.run(() -> nav.getCommonViewer().setSelection(new StructuredSelection(second)));
		// Esc closes the confirmation without a button: nothing is deleted.
		Ui.chooseFromMenu(nav, "Delete");
		Ui.waitFor("dialog " + confirmTitle, () -> Ui.shell(confirmTitle) != null);
		Ui.run(() -> Ui.shell(confirmTitle).close());
		Ui.waitFor("the dialog closed", () -> Ui.shell(confirmTitle) == null);
		assertEquals(2, settings.size());
		Ui.chooseFromMenu(nav, "Delete");
		Ui.answer(confirmTitle, "Yes");
		Ui.waitFor("the setting removed", () -> settings.size() == 1);
		assertFalse(project.getFile("New_Setting(1)." + ext).exists());
		assertFalse(project.getFolder("New_Setting(1).tmp").exists());
		assertNull(Ui.call(() -> Ui.page().findEditor(input(second))));
		assertEquals(first, selected(nav));

		// Delete of a never-saved setting with unsaved edits, whose closing editor drops it from
		// the list, still selects the neighbour.
		LJAnalysisSettingHolder unsaved = newSetting(nav, project, listLabel, settings);
		Ui.run(() -> Ui.control((Composite)((EditorPartWithHeader)Ui.page().getActiveEditor()).getControl(), Text.class)
				.setText("Unsaved"));
		Ui.chooseFromMenu(nav, "Delete");
		Ui.answer(confirmTitle, "Yes");
		Ui.waitFor("the setting removed", () -> settings.size() == 1);
		assertNull(Ui.call(() -> Ui.page().findEditor(input(unsaved))));
		assertEquals(first, selected(nav));

		// Open loads a setting read from its file, then opens it. The copy project is complete
		// before the navigator shows again and reads it.
		Ui.run(() -> first.save());
		Ui.run(() -> Ui.page().hideView(nav));
		IProject copy = ResourcesPlugin.getWorkspace().getRoot().getProject("Settings" + type.name() + "Copy");
		if (copy.exists())
			copy.delete(true, true, null);
		copy.create(null);
		copy.open(null);
		project.getFile("New_Setting." + ext).copy(copy.getFile("New_Setting." + ext).getFullPath(), true, null);
		IProjectDescription description = copy.getDescription();
		description.setNatureIds(new String[] { LJAnalysisNature.ID });
		description.setComment(type.toString());
		copy.setDescription(description, null);
		CommonNavigator shown = Ui.navigator();
		Ui.child(Ui.child(Ui.item(shown, copy), listLabel), "New_Setting");
		LJAnalysisSettingHolder stored = LJAnalysisProject.getAnalysisProject(copy).getSettings().get(0);
		assertFalse(stored.isLoaded());
		Ui.run(() -> shown.getCommonViewer().setSelection(new StructuredSelection(stored)));
		Ui.chooseFromMenu(shown, "Open");
		Ui.waitFor("the stored setting's editor", () -> Ui.page().getActiveEditor() != null
				&& input(stored).equals(Ui.page().getActiveEditor().getEditorInput()));
		assertTrue(stored.isLoaded());

		// Renamed (and given a property and a constraint) and closed without saving, the setting
		// is again what its file holds, and the file is unchanged.
		Path storedFile = copy.getFile("New_Setting." + ext).getLocation().toFile().toPath();
		byte[] storedBytes = Files.readAllBytes(storedFile);
		LJVerificationSettingHolder verification = stored instanceof LJVerificationSettingHolder
				? (LJVerificationSettingHolder)stored : null;
		Ui.run(() -> {
			EditorPartWithHeader part = (EditorPartWithHeader)Ui.page().getActiveEditor();
			Ui.control((Composite)part.getControl(), Text.class).setText("Renamed");
			if (verification != null) {
				verification.getPropertyInfoHolder().setPropertyInfo(new PerPropertyInfo());
				verification.getConstraints().add(new PerPropertyInfo());
			}
			Ui.page().closeEditor(part, false);
		});
		assertEquals("New_Setting", stored.getName());
		if (verification != null) {
			assertNull(verification.getPropertyInfoHolder().getPropertyInfo());
			assertTrue(verification.getConstraints().isEmpty());
		}
		assertArrayEquals(storedBytes, Files.readAllBytes(storedFile));
	}
}
