package laser.littlejil.analysis.tests.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import laser.littlejil.analysis.translation.adapter.StepStateKind;
import laser.littlejil.analysis.translation.configuration.LJProcessFileInfo;
import laser.littlejil.analysis.translation.configuration.StepPatternSerialization;
import laser.littlejil.analysis.ui.editors.EventBindingSettingTab;
import laser.littlejil.analysis.ui.editors.VerificationSettingEditor;
import laser.littlejil.analysis.ui.editors.VerificationSettingEditorInput;
import laser.littlejil.analysis.ui.model.ChangeEvent;
import laser.littlejil.analysis.ui.model.ChangeListenerManager;
import laser.littlejil.analysis.ui.model.LJAnalysisProject;
import laser.littlejil.analysis.ui.model.LJVerificationSettingHolder;
import laser.littlejil.analysis.verification.configuration.Constraints;
import laser.littlejil.analysis.verification.configuration.IPropertyInfo;
import laser.littlejil.analysis.verification.configuration.PerPropertyInfo;
import laser.littlejil.analysis.verification.configuration.VerificationSetting;
import laser.littlejil.analysis.verification.configuration.VerifierSetting;
import laser.littlejil.analysis.verification.configuration.binding.ChannelEventKind;
import laser.littlejil.analysis.verification.configuration.binding.EventBindingFactory;
import laser.littlejil.analysis.verification.configuration.binding.EventDefinition;
import laser.littlejil.analysis.verification.configuration.binding.EventDefinitions;
import laser.littlejil.analysis.verification.configuration.binding.IEventBinding;
import laser.littlejil.analysis.verification.configuration.binding.ParameterEventKind;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Verification settings of workspace project "h3veri": the .veri round trip through the holder,
 * the .veri file the launched JVMs read, and the binding tab following the constraints.
 */
public class VerificationSettingTest {
	private static IProject project_;

	@BeforeClass
	public static void createProject() throws Exception {
		project_ = ResourcesPlugin.getWorkspace().getRoot().getProject("h3veri");
		if (project_.exists())
			project_.delete(true, true, null);
		project_.create(null);
		project_.open(null);
	}

	@AfterClass
	public static void deleteProject() throws Exception {
		project_.delete(true, true, null);
	}

	/** A setting named name in the project, with property EveryOrderShips and no constraint. */
	private static LJVerificationSettingHolder holder(String name) throws Exception {
		LJVerificationSettingHolder h = new LJVerificationSettingHolder();
		LJAnalysisProject.getAnalysisProject(project_).getSettings().add(h);
		h.setName(name);
		h.getPropertyInfoHolder().setPropertyInfo(PropertyFilesTest.propel("EveryOrderShips"));
		return h;
	}

	private static void fill(Constraints constraints, EventDefinitions defs, VerifierSetting verifier) throws Exception {
		constraints.add(PropertyFilesTest.info(new PerPropertyInfo(), PropertyFilesTest.data("ValidOrder.per")));
		EventBindingFactory f = EventBindingFactory.getInstance();
		defs.addEventBinding("ship", f.newStepStateEventBinding(StepPatternSerialization.parse("ShipAndConfirm:ShipOrder"), StepStateKind.COMPLETED));
		defs.addEventBinding("ship", f.newChannelEventBinding(StepPatternSerialization.parse("HandOverToCarrier"), "tracking", ChannelEventKind.RECEIVE));
		defs.addEventBinding("pack", f.newParameterEventBinding(StepPatternSerialization.parse("ShipOrder:PackItems"), "parcel", ParameterEventKind.USE));
		defs.addEventBinding("declined", f.newExceptionEventBinding(StepPatternSerialization.parse("PayByCard"), "orders.PaymentDeclinedException"));
		defs.getEventDefinition("check");
		verifier.getVerifierParameters().setXms(128);
		verifier.getVerifierParameters().setXmx(256);
		verifier.setTraceOnUnoptimizedProcess(true);
	}

	/** Everything a setting holds besides process and bounds, as text. */
	private static String describe(IPropertyInfo property, Constraints constraints, EventDefinitions defs, VerifierSetting verifier) {
		List<String> ret = new ArrayList<String>();
		ret.add(property.getPropertyFormat() + " " + new File(property.getFileName()).getName() + " " + property.getPropertyName());
		for (IPropertyInfo c : constraints)
			ret.add(c.getPropertyFormat() + " " + c.getFileName());
		for (EventDefinition d : defs)
			for (IEventBinding b : d.getAllBindings())
				ret.add(d.getEventName() + ": " + b.getDescription());
		ret.add(defs.size() + " events");
		ret.add(verifier.getVerifierType() + " " + verifier.getVerifierParameters().getXms() + "-" + verifier.getVerifierParameters().getXmx() + " " + verifier.isTraceOnUnoptimizedProcess());
		return ret.toString();
	}

	private static String describe(LJVerificationSettingHolder h) {
		return describe(h.getPropertyInfoHolder().getPropertyInfo(), h.getConstraints(), h.getEventDefinitions(), h.getVerifierSetting())
				+ " bounds " + h.getCardinalityBoundInfo().getDefaultBound() + "/" + h.getCardinalityBoundInfo().getBound("PackItems")
				+ " " + h.getRecursionBoundInfo().getDefaultBound();
	}

	@Test
	public void holderSavesAndLoadsEverySetting() throws Exception {
		LJVerificationSettingHolder h = holder("run1");
		fill(h.getConstraints(), h.getEventDefinitions(), h.getVerifierSetting());
		h.getCardinalityBoundInfo().setDefaultBound(3);
		h.getCardinalityBoundInfo().setBound("PackItems", 2);
		h.getRecursionBoundInfo().setDefaultBound(4);
		h.save();
		LJVerificationSettingHolder back = new LJVerificationSettingHolder();
		LJAnalysisProject.getAnalysisProject(project_).getSettings().add(back);
		back.setSourceFileName("run1.veri");
		back.load();
		assertTrue(back.isLoaded());
		assertEquals(describe(h), describe(back));
		assertTrue(describe(back).contains("4 events"));
		// renaming writes the new file and drops the old one
		h.setName("run2");
		h.save();
		assertFalse(project_.getFile("run1.veri").exists());
		assertTrue(project_.getFile("run2.veri").exists());
	}

	@Test
	public void veriFileForTheLaunchedJvmsKeepsProcessAndProperty() throws Exception {
		VerificationSetting s = new VerificationSetting();
		LJProcessFileInfo process = new LJProcessFileInfo();
		process.setProcessFileName("/processes/OrderHandling.jul");
		s.setProcessInfo(process);
		s.setPropertyInfo(PropertyFilesTest.propel("EveryOrderShips"));
		fill(s.getConstraints(), s.getEventDefinitions(), s.getVerifierSetting());
		File dir = Files.createTempDirectory("run").toFile();
		s.setOutputDir(dir.getPath());
		s.saveToFile(dir + "/.veri");
		VerificationSetting r = VerificationSetting.loadFromFile(dir + "/.veri");
		assertEquals("/processes/OrderHandling.jul", ((LJProcessFileInfo) r.getProcessInfo()).getProcessFileName());
		assertEquals(dir.getPath(), r.getOutputDir());
		assertEquals(describe(s.getPropertyInfo(), s.getConstraints(), s.getEventDefinitions(), s.getVerifierSetting()),
				describe(r.getPropertyInfo(), r.getConstraints(), r.getEventDefinitions(), r.getVerifierSetting()));
		assertTrue(r.getPropertyInfo().getAutomaton().accepts(PropertyFilesTest.run("check reserve backorder")));
	}

	/** Closing the editor of a new, never saved setting with unsaved edits reloads it. */
	@Test
	public void unsavedSettingReloadsNothing() throws Exception {
		LJVerificationSettingHolder h = holder("unsaved");
		h.load();
		assertEquals("unsaved", h.getName());
	}

	@Test
	public void bindingTabFollowsTheConstraints() throws Exception {
		final LJVerificationSettingHolder h = holder("tab");
		final Throwable[] error = { null };
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IEditorPart editor = null;
				try {
					editor = page.openEditor(new VerificationSettingEditorInput(h), VerificationSettingEditor.ID);
					Tree tree = find(bindingTab(page.getWorkbenchWindow().getShell()).getControl(), Tree.class);
					assertEquals("[backorder, charge, check, reject, reserve, ship]", events(tree));
					// what the Constraints tab's Add and Remove do after their file dialog
					IPropertyInfo c = PropertyFilesTest.info(new PerPropertyInfo(), PropertyFilesTest.data("ValidOrder.per"));
					h.getConstraints().add(c);
					ChangeListenerManager.instance().fireChangeEvent(new ChangeEvent(h.getConstraints()));
					assertEquals("[backorder, charge, check, declined, reject, reserve, ship]", events(tree));
					h.getConstraints().remove(c);
					ChangeListenerManager.instance().fireChangeEvent(new ChangeEvent(h.getConstraints()));
					assertEquals("[backorder, charge, check, reject, reserve, ship]", events(tree));
					assertEquals(6, h.getEventDefinitions().size());
				} catch (Throwable e) { // syncExec would only log it
					error[0] = e;
				} finally {
					if (editor != null)
						page.closeEditor(editor, false);
				}
			}
		});
		if (error[0] != null)
			throw new AssertionError(error[0]);
	}

	private static String events(Tree tree) {
		List<String> ret = new ArrayList<String>();
		for (TreeItem i : tree.getItems())
			ret.add(i.getText());
		return ret.toString();
	}

	private static EventBindingSettingTab bindingTab(Control c) {
		if (c instanceof CTabFolder)
			for (CTabItem i : ((CTabFolder) c).getItems())
				if (i instanceof EventBindingSettingTab)
					return (EventBindingSettingTab) i;
		if (c instanceof Composite)
			for (Control k : ((Composite) c).getChildren()) {
				EventBindingSettingTab t = bindingTab(k);
				if (t != null)
					return t;
			}
		return null;
	}

	private static <T> T find(Control c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Composite)
			for (Control k : ((Composite) c).getChildren()) {
				T t = find(k, type);
				if (t != null)
					return t;
			}
		return null;
	}
}
