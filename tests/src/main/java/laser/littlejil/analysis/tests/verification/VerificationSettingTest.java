/*
 * Tests verification settings in a workspace project that is rebuilt before the class runs and
 * deleted after it. Each test builds a setting holder registered with that project's analysis
 * model, starting from the EveryOrderShips property. It then either compares a text digest of the
 * holder before and after a save and load, or opens the setting editor on the display thread
 * through Ui to read its tab controls and drive tree events. Every editor opened is closed without
 * saving, so later tests start from the stored state only.
 */
package laser.littlejil.analysis.tests.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import laser.littlejil.analysis.translation.adapter.StepStateKind;
import laser.littlejil.analysis.translation.configuration.StepPatternSerialization;
import laser.littlejil.analysis.tests.ui.Ui;
import laser.littlejil.analysis.ui.editors.EventBindingSettingTab;
import laser.littlejil.analysis.ui.editors.TranslatorSettingTab;
import laser.littlejil.analysis.ui.editors.VerificationSettingEditor;
import laser.littlejil.analysis.ui.editors.VerificationSettingEditorInput;
import laser.littlejil.analysis.ui.model.ChangeEvent;
import laser.littlejil.analysis.ui.model.ChangeListenerManager;
import laser.littlejil.analysis.ui.model.LJAnalysisProject;
import laser.littlejil.analysis.ui.model.LJVerificationSettingHolder;
import laser.littlejil.analysis.verification.configuration.IPropertyInfo;
import laser.littlejil.analysis.verification.configuration.PerPropertyInfo;
import laser.littlejil.analysis.verification.configuration.VerifierSetting;
import laser.littlejil.analysis.verification.configuration.binding.ChannelEventKind;
import laser.littlejil.analysis.verification.configuration.binding.EventBindingFactory;
import laser.littlejil.analysis.verification.configuration.binding.EventDefinition;
import laser.littlejil.analysis.verification.configuration.binding.EventDefinitions;
import laser.littlejil.analysis.verification.configuration.binding.IEventBinding;
import laser.littlejil.analysis.verification.configuration.binding.ParameterEventKind;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Verification settings of workspace project "VeriSettings": the .veri round trip through the holder and
 * the editor, and the binding tab following the constraints.
 */
public class VerificationSettingTest {
	/**
	 * Shared by all tests and valid only between createProject and deleteProject.
	 */
	private static IProject project_;

	@BeforeClass
	public static void createProject() throws Exception {
		// A project left by an earlier run is deleted first, so stale .veri files cannot make the
		// file checks pass.
		project_ = ResourcesPlugin.getWorkspace().getRoot().getProject("VeriSettings");
		if (project_.exists())
			project_.delete(true, true, null);
		project_.create(null);
		// A newly created Eclipse project is closed, and it must be open before its files can be
		// written.
		project_.open(null);
	}

	@AfterClass
	public static void deleteProject() throws Exception {
		// Both flags force the deletion and remove the contents on disk too.
		project_.delete(true, true, null);
	}

	/** A setting named name in the project, with property EveryOrderShips and no constraint. */
	private static LJVerificationSettingHolder holder(String name) throws Exception {
		// The holder joins project_'s analysis settings, which is where save writes its .veri
		// file, as the rename checks show.
		LJVerificationSettingHolder h = new LJVerificationSettingHolder();
		LJAnalysisProject.getAnalysisProject(project_).getSettings().add(h);
		h.setName(name);
		h.getPropertyInfoHolder().setPropertyInfo(PropertyFilesTest.propel("EveryOrderShips"));
		return h;
	}

	/** Everything a setting holds besides process, as text. */
	private static String describe(LJVerificationSettingHolder h) {
		// The main property is listed by its file's base name, while constraints are listed by
		// their full file name.
		IPropertyInfo property = h.getPropertyInfoHolder().getPropertyInfo();
		VerifierSetting verifier = h.getVerifierSetting();
		List<String> ret = new ArrayList<String>();
		ret.add(property.getPropertyFormat() + " " + new File(property.getFileName()).getName() + " " + property.getPropertyName());
		for (IPropertyInfo c : h.getConstraints())
			ret.add(c.getPropertyFormat() + " " + c.getFileName());
		for (EventDefinition d : h.getEventDefinitions())
			for (IEventBinding b : d.getAllBindings())
				ret.add(d.getEventName() + ": " + b.getDescription());
		// Bindings are listed one per line under their event, followed by the event count.
		ret.add(h.getEventDefinitions().size() + " events");
		ret.add(verifier.getVerifierType() + " " + verifier.getVerifierParameters().getXms() + "-" + verifier.getVerifierParameters().getXmx() + " " + verifier.isTraceOnUnoptimizedProcess());
		// With the values set in holderSavesAndLoadsEverySetting, the digest ends "bounds 3/2 4":
		// default cardinality 3, PackItems 2, recursion 4.
		return ret + " bounds " + h.getCardinalityBoundInfo().getDefaultBound() + "/" + h.getCardinalityBoundInfo().getBound("PackItems")
				+ " " + h.getRecursionBoundInfo().getDefaultBound();
	}

	/** One binding of each kind (step state, channel, parameter, exception) to the four events. */
	private static void bindEveryKind(EventDefinitions defs, String... events) {
		// The events may repeat. Passing "ship" four times puts all four bindings under one event.
		EventBindingFactory f = EventBindingFactory.getInstance();
		defs.addEventBinding(events[0], f.newStepStateEventBinding(StepPatternSerialization.parse("ShipAndConfirm:ShipOrder"), StepStateKind.COMPLETED));
		defs.addEventBinding(events[1], f.newChannelEventBinding(StepPatternSerialization.parse("HandOverToCarrier"), "tracking", ChannelEventKind.RECEIVE));
		defs.addEventBinding(events[2], f.newParameterEventBinding(StepPatternSerialization.parse("ShipOrder:PackItems"), "parcel", ParameterEventKind.USE));
		defs.addEventBinding(events[3], f.newExceptionEventBinding(StepPatternSerialization.parse("PayByCard"), "orders.PaymentDeclinedException"));
	}

	@Test
	public void holderSavesAndLoadsEverySetting() throws Exception {
		LJVerificationSettingHolder h = holder("run1");
		h.getConstraints().add(PropertyFilesTest.info(new PerPropertyInfo(), PropertyFilesTest.data("ValidOrder.per")));
		EventDefinitions defs = h.getEventDefinitions();
		// ship gets the step-state and channel bindings, pack the parameter binding, and declined
		// the exception binding.
		bindEveryKind(defs, "ship", "ship", "pack", "declined");
		// Asking for check gives it a definition with no binding. The "4 events" checked below
		// counts it along with ship, pack and declined.
		defs.getEventDefinition("check");
		h.getVerifierSetting().getVerifierParameters().setXms(128);
		h.getVerifierSetting().getVerifierParameters().setXmx(256);
		h.getVerifierSetting().setTraceOnUnoptimizedProcess(true);
		h.getCardinalityBoundInfo().setDefaultBound(3);
		h.getCardinalityBoundInfo().setBound("PackItems", 2);
		h.getRecursionBoundInfo().setDefaultBound(4);
		// The file is named after the setting, so setSourceFileName("run1.veri") lets a second
		// holder load exactly what was saved.
		h.save();
		LJVerificationSettingHolder back = new LJVerificationSettingHolder();
		LJAnalysisProject.getAnalysisProject(project_).getSettings().add(back);
		back.setSourceFileName("run1.veri");
		back.load();
		assertTrue(back.isLoaded());
		// Equal digests mean the property, constraints, bindings, verifier parameters and bounds
		// all survived the round trip.
		assertEquals(describe(h), describe(back));
		assertTrue(describe(back).contains("4 events"));
		// its editor shows the stored cardinality bounds
		assertEquals("3 [PackItems 2]", Ui.call(() -> {
			IEditorPart editor = Ui.page().openEditor(new VerificationSettingEditorInput(back), VerificationSettingEditor.ID);
			Control bounds = tab(editor, TranslatorSettingTab.class).getControl();
			List<String> shown = new ArrayList<String>();
			for (TableItem i : Ui.control(bounds, Table.class).getItems())
				shown.add(i.getText(0) + " " + i.getText(1));
			String text = Ui.control(bounds, Text.class).getText() + " " + shown;
			// The editor is closed without saving before returning, so no editor stays open for
			// later tests.
			Ui.page().closeEditor(editor, false);
			return text;
		}));
		// renaming writes the new file and drops the old one
		h.setName("run2");
		// Saving under the new name writes run2.veri and removes run1.veri.
		h.save();
		assertFalse(project_.getFile("run1.veri").exists());
		assertTrue(project_.getFile("run2.veri").exists());
	}

	/** Loading a new, never saved setting (as closing its editor without saving does) leaves it as it is. */
	@Test
	public void unsavedSettingReloadsNothing() throws Exception {
		LJVerificationSettingHolder h = holder("unsaved");
		// The setting has never been saved, so load has no file to read and the name set in holder
		// stays.
		h.load();
		assertEquals("unsaved", h.getName());
	}

	@Test
	public void bindingTabFollowsTheConstraints() throws Exception {
		LJVerificationSettingHolder h = holder("tab");
		// Widget access must happen on the display thread, so the whole check runs inside Ui.run.
		Ui.run(() -> {
			IEditorPart editor = Ui.page().openEditor(new VerificationSettingEditorInput(h), VerificationSettingEditor.ID);
			try {
				Tree tree = Ui.control(tab(editor, EventBindingSettingTab.class).getControl(), Tree.class);
				// The tree lists EveryOrderShips' six events sorted by name, not in the file's
				// order, which is check, reserve, charge, ship, reject, backorder.
				assertEquals("[backorder, charge, check, reject, reserve, ship]", events(tree));
				// what the Constraints tab's Add and Remove do after their file dialog
				IPropertyInfo c = PropertyFilesTest.info(new PerPropertyInfo(), PropertyFilesTest.data("ValidOrder.per"));
				h.getConstraints().add(c);
				// The tab rebuilds only when a ChangeEvent on the constraint list is fired.
				// ValidOrder adds declined, the one event of its four that the property lacks.
				ChangeListenerManager.instance().fireChangeEvent(new ChangeEvent(h.getConstraints()));
				assertEquals("[backorder, charge, check, declined, reject, reserve, ship]", events(tree));
				h.getConstraints().remove(c);
				ChangeListenerManager.instance().fireChangeEvent(new ChangeEvent(h.getConstraints()));
				// Removing the constraint drops declined again.
				assertEquals("[backorder, charge, check, reject, reserve, ship]", events(tree));
				// The definitions return to six, so declined is not kept after its constraint is
				// gone.
				assertEquals(6, h.getEventDefinitions().size());
			} finally {
				Ui.page().closeEditor(editor, false);
			}
		});
	}

	/** Text that does not parse as a step pattern leaves a binding of each kind with no pattern. */
	@Test
	public void unparsableStepPatternLeavesNoPattern() throws Exception {
		LJVerificationSettingHolder h = holder("patterns");
		// All four bindings sit under ship, so one expanded row yields one child per binding kind.
		bindEveryKind(h.getEventDefinitions(), "ship", "ship", "ship", "ship");
		Ui.run(() -> {
			IEditorPart editor = Ui.page().openEditor(new VerificationSettingEditorInput(h), VerificationSettingEditor.ID);
			try {
				Composite tab = (Composite)tab(editor, EventBindingSettingTab.class).getControl();
				Tree tree = Ui.control(tab, Tree.class);
				TreeItem ship = Arrays.stream(tree.getItems()).filter(i -> i.getText().equals("ship")).findFirst().get();
				Event expand = new Event();
				expand.item = ship;
				// Children are checked only after an Expand event like a user's click sends. After
				// it, ship has one child per binding.
				tree.notifyListeners(SWT.Expand, expand);
				assertEquals(4, ship.getItemCount());
				for (TreeItem item : ship.getItems()) {
					// Each child row carries its binding as data.
					IEventBinding b = (IEventBinding)item.getData();
					String text = b.getStepPattern().toString();
					Event select = new Event();
					select.item = item;
					tree.setSelection(item);
					// Selecting the row shows that binding's fields, and only the visible one
					// holding its pattern text is then edited.
					tree.notifyListeners(SWT.Selection, select);
					// Appending ":" makes the pattern unparsable, for example "PayByCard:".
					// setText fires Modify as a keystroke would.
					Ui.controls(tab, Text.class).stream().filter(t -> t.getParent().getVisible() && text.equals(t.getText()))
							.findFirst().get().setText(text + ":"); // one keystroke
					assertTrue(b.getDescription(), b.getStepPattern().isEmpty());
				}
			} finally {
				Ui.page().closeEditor(editor, false);
			}
		});
	}

	/**
	 * Only the top-level rows, which are the event names.
	 */
	private static String events(Tree tree) {
		List<String> ret = new ArrayList<String>();
		for (TreeItem i : tree.getItems())
			ret.add(i.getText());
		return ret.toString();
	}

	/** The editor's tab of the type. */
	private static <T> T tab(IEditorPart editor, Class<T> type) {
		// Editor tabs are CTabItem subclasses, so the first item of the requested class is
		// returned, or null if there is none.
		for (CTabItem i : Ui.control(((VerificationSettingEditor)editor).getControl(), CTabFolder.class).getItems())
			if (type.isInstance(i))
				return type.cast(i);
		return null;
	}
}
