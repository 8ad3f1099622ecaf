package laser.littlejil.analysis.tests.verification.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import laser.littlejil.analysis.tests.ui.Ui;
import laser.littlejil.analysis.translation.adapter.LittleJILVersion;
import laser.littlejil.analysis.translation.adapter.StepStateKind;
import laser.littlejil.analysis.translation.configuration.LJProcessFileInfo;
import laser.littlejil.analysis.translation.configuration.StepPatternSerialization;
import laser.littlejil.analysis.ui.editors.VerificationSettingEditor;
import laser.littlejil.analysis.ui.editors.VerificationSettingEditorInput;
import laser.littlejil.analysis.ui.model.ChangeEvent;
import laser.littlejil.analysis.ui.model.ChangeListenerManager;
import laser.littlejil.analysis.ui.model.LJAnalysisProject;
import laser.littlejil.analysis.ui.model.LJAnalysisType;
import laser.littlejil.analysis.ui.model.LJVerificationSettingHolder;
import laser.littlejil.analysis.verification.configuration.PerPropertyInfo;
import laser.littlejil.analysis.verification.configuration.PropelPropertyInfo;
import laser.littlejil.analysis.verification.configuration.binding.EventBindingFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.After;
import org.junit.Test;

/**
 * The verification setting editor on the example process and properties (examples/): Run launches
 * the translator and the verifier (JDT launching, class path from the stub bundles), and opens
 * their log and violation trace; a binding error or Xms above Xmx disables Run.
 */
public class VerificationOperationTest {
	private static final File EXAMPLES = new File(System.getProperty("lja.examples"));

	@After
	public void tearDown() {
		Ui.cleanUp();
	}

	/** A setting on a property of OrderHandling.prop, each event bound to a step completing. */
	private static LJVerificationSettingHolder setting(LJAnalysisProject analysis, String property, String... eventStep) {
		LJVerificationSettingHolder h = new LJVerificationSettingHolder();
		h.setName(property);
		analysis.getSettings().add(h);
		PropelPropertyInfo p = new PropelPropertyInfo();
		p.setFileName(new File(EXAMPLES, "properties/OrderHandling.prop").getPath());
		p.setPropertyName(property);
		h.getPropertyInfoHolder().setPropertyInfo(p);
		for (int i = 0; i < eventStep.length; i += 2)
			h.getEventDefinitions().addEventBinding(eventStep[i], EventBindingFactory.getInstance()
					.newStepStateEventBinding(StepPatternSerialization.parse(eventStep[i + 1]), StepStateKind.COMPLETED));
		return h;
	}

	/** Saves the setting and opens its editor; returns the editor's controls. */
	private static Composite open(LJVerificationSettingHolder h) {
		return Ui.call(() -> {
			h.save();
			return (Composite)((VerificationSettingEditor)Ui.page().openEditor(new VerificationSettingEditorInput(h),
					VerificationSettingEditor.ID)).getControl();
		});
	}

	/** Whether the editor's header shows the message. */
	private static boolean shows(Composite box, String message) {
		return Ui.call(() -> Ui.controls(box, Label.class).stream().anyMatch(l -> message.equals(l.getText())));
	}

	/** Presses Run, cancels the run if asked, answers the dialog naming the result and waits for Run to return. */
	private static void run(Button run, boolean cancel, String result) throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		Ui.async(() -> {
			run.notifyListeners(SWT.Selection, new Event());
			done.set(true);
		});
		if (cancel)
			Ui.answer("Progress Information", "Cancel");
		Ui.waitFor(result, 120, () -> Ui.shell(result) != null);
		Ui.answer(result, "OK");
		Ui.waitFor("Run to return", done::get);
	}

	/** Waits for the active editor to be the given one on the file. */
	private static void opened(String id, String file) throws InterruptedException {
		Ui.waitFor(id + " on " + file, () -> Ui.page().getActiveEditor() != null
				&& id.equals(Ui.page().getActiveEditor().getSite().getId())
				&& file.equals(Ui.page().getActiveEditor().getEditorInput().getName()));
	}

	@Test
	public void runCancelViewLogTracesAndSave() throws Exception {
		IProject project = Ui.createProject("verificationrun", LJAnalysisType.FSV);
		LJAnalysisProject analysis = LJAnalysisProject.getAnalysisProject(project);
		LJProcessFileInfo info = new LJProcessFileInfo();
		info.setProcessFileName(new File(EXAMPLES, "process/OrderHandling.jul").getPath());
		info.setVersion(LittleJILVersion.LJ_1_4);
		analysis.getProcessInfoHolder().setProcessInfo(info);

		// a binding error wins over the warning of the unbound primary event charge
		Composite wrong = open(setting(analysis, "ChargeOnlyAfterReservation", "reserve", "ShipOrder:SendConfirmation"));
		Ui.run(() -> {
			CTabFolder folder = Ui.control(wrong, CTabFolder.class);
			folder.setSelection(2); // a click on the event binding tab
			folder.notifyListeners(SWT.Selection, new Event());
			assertFalse(Ui.button(wrong, "Run").isEnabled());
		});
		assertTrue(shows(wrong, "There are errors in event bindings"));

		LJVerificationSettingHolder h = setting(analysis, "EveryOrderShips", "ship", "ShipAndConfirm:ShipOrder",
				"reject", "RejectOrder", "backorder", "NotifyBackorder");
		h.getEventDefinitions().addEventBinding("declined", EventBindingFactory.getInstance().newExceptionEventBinding(
				StepPatternSerialization.parse("ChargeCustomer:PayByCard"), "orders.PaymentDeclinedException"));
		Composite box = open(h);
		Button run = Ui.call(() -> Ui.button(box, "Run"));
		Button viewLog = Ui.call(() -> Ui.button(box, "View Log"));

		// cancelled during translation: no log
		run(run, true, "Translation cancelled");
		assertFalse(Ui.call(viewLog::isEnabled));

		run(run, false, "VIOLATION");
		Ui.press(viewLog);
		opened("org.eclipse.ui.DefaultTextEditor", ".log");
		// the Show Violation Trace menu
		MenuItem[] traces = Ui.call(() -> {
			ToolItem item = Ui.control(run.getParent(), ToolBar.class).getItem(0); // beside Run
			return ((ActionContributionItem)item.getData()).getAction().getMenuCreator().getMenu(item.getParent()).getItems();
		});
		String[] viewers = { "littlejil.analysis.trace.TimeBarTraceViewer",
				"laser.littlejil.trace.viewers.StructuredTextualViewer", "org.eclipse.ui.DefaultTextEditor" };
		assertEquals(viewers.length, traces.length);
		for (int i = 0; i < viewers.length; i++) {
			Ui.press(traces[i]);
			opened(viewers[i], "flavers.trace");
		}

		// what the Constraints tab's Add does after its file dialog
		PerPropertyInfo constraint = new PerPropertyInfo();
		constraint.setFileName(new File(EXAMPLES, "properties/ValidOrder.per").getPath());
		h.getConstraints().add(constraint);
		Ui.run(() -> ChangeListenerManager.instance().fireChangeEvent(new ChangeEvent(h.getConstraints())));
		run(run, false, "NO_VIOLATION");
		assertFalse(new File(h.getOutputDirFullName(), "tests/flavers.trace").exists());

		// Xms above Xmx shows the validator's message and disables Run
		Ui.run(() -> {
			Text xms = Ui.control(Ui.control(box, CTabFolder.class).getItem(5).getControl(), Text.class);
			xms.setText("100");
			assertTrue(run.isEnabled());
			xms.setSelection(3);
			xms.insert("0"); // one keystroke: 1000 MB, above Xmx
			assertFalse(run.isEnabled());
		});
		assertTrue(shows(box, "xms must be less than or equal to xmx"));
		// Save deletes the output folder with the log
		Ui.run(() -> Ui.button(box, "Save").notifyListeners(SWT.Selection, new Event()));
		assertFalse(Ui.call(viewLog::isEnabled));
		project.delete(true, true, null);
	}
}
