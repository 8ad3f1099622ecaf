package laser.littlejil.analysis.tests.verification.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import laser.littlejil.analysis.translation.adapter.LittleJILVersion;
import laser.littlejil.analysis.translation.adapter.StepStateKind;
import laser.littlejil.analysis.translation.configuration.LJProcessFileInfo;
import laser.littlejil.analysis.translation.configuration.StepPatternSerialization;
import laser.littlejil.analysis.ui.editors.VerificationSettingEditor;
import laser.littlejil.analysis.ui.editors.VerificationSettingEditorInput;
import laser.littlejil.analysis.ui.editors.VerifierSettingTab;
import laser.littlejil.analysis.ui.launcher.VerificationOperation;
import laser.littlejil.analysis.ui.model.LJAnalysisProject;
import laser.littlejil.analysis.ui.model.LJAnalysisType;
import laser.littlejil.analysis.ui.model.LJVerificationSettingHolder;
import laser.littlejil.analysis.ui.wizard.LJAnalysisProjectCreationOperation;
import laser.littlejil.analysis.verification.configuration.PerPropertyInfo;
import laser.littlejil.analysis.verification.configuration.PropelPropertyInfo;
import laser.littlejil.analysis.verification.configuration.binding.EventBindingFactory;
import laser.littlejil.analysis.verification.configuration.binding.EventDefinitions;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * A run of each verdict on the example process and properties (examples/) through
 * VerificationOperation: the translator and the verifier in launched JVMs (JDT launching, class
 * path from the stub bundles).
 */
public class VerificationOperationTest {

  /** Cancels after two minutes, so that a launch that never answers fails the test. */
  private static class Deadline extends NullProgressMonitor {
    private final long end_ = System.currentTimeMillis() + 120000;

    @Override
    public boolean isCanceled() {
      return System.currentTimeMillis() > end_;
    }
  }

  private static String verdict(LJVerificationSettingHolder h) throws Exception {
    try {
      new VerificationOperation(h).run(new Deadline());
    } catch (InterruptedException e) {
      return e.getMessage();
    }
    fail("the operation always ends with its result as an InterruptedException");
    return null;
  }

  @Test
  public void exampleViolationAndConstrainedHold() throws Exception {
    // the examples folder, which workbench.sh passes in test mode
    File examples = new File(System.getProperty("lja.examples"));
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("verificationrun");
    Display.getDefault().syncExec(() -> {
      try {
        if (project.exists()) {
          project.delete(true, true, null);
        }
        new LJAnalysisProjectCreationOperation("verificationrun", LJAnalysisType.FSV)
            .run(new NullProgressMonitor());
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    LJAnalysisProject analysis = LJAnalysisProject.getAnalysisProject(project);
    LJProcessFileInfo info = new LJProcessFileInfo();
    info.setProcessFileName(new File(examples, "process/OrderHandling.jul").getPath());
    info.setVersion(LittleJILVersion.LJ_1_4);
    analysis.getProcessInfoHolder().setProcessInfo(info);

    LJVerificationSettingHolder h = new LJVerificationSettingHolder();
    h.setName("ships");
    analysis.getSettings().add(h);
    PropelPropertyInfo property = new PropelPropertyInfo();
    property.setFileName(new File(examples, "properties/OrderHandling.prop").getPath());
    property.setPropertyName("EveryOrderShips");
    h.getPropertyInfoHolder().setPropertyInfo(property);
    EventDefinitions d = h.getEventDefinitions();
    EventBindingFactory f = EventBindingFactory.getInstance();
    d.addEventBinding("ship", f.newStepStateEventBinding(
        StepPatternSerialization.parse("ShipAndConfirm:ShipOrder"), StepStateKind.COMPLETED));
    d.addEventBinding("reject", f.newStepStateEventBinding(
        StepPatternSerialization.parse("RejectOrder"), StepStateKind.COMPLETED));
    d.addEventBinding("backorder", f.newStepStateEventBinding(
        StepPatternSerialization.parse("NotifyBackorder"), StepStateKind.COMPLETED));
    d.addEventBinding("declined", f.newExceptionEventBinding(
        StepPatternSerialization.parse("ChargeCustomer:PayByCard"),
        "orders.PaymentDeclinedException"));

    File out = new File(h.getOutputDirFullName());
    assertEquals("VIOLATION", verdict(h));
    assertTrue(new File(out, "tests/flavers.trace").isFile());

    PerPropertyInfo constraint = new PerPropertyInfo();
    constraint.setFileName(new File(examples, "properties/ValidOrder.per").getPath());
    h.getConstraints().add(constraint);
    assertEquals("NO_VIOLATION", verdict(h));
    assertFalse(new File(out, "tests/flavers.trace").exists());

    // on the valid setting, Xms above Xmx shows the validator's message and disables Run
    h.save();
    Throwable[] error = new Throwable[1];
    Display.getDefault().syncExec(() -> {
      IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
      try {
        VerificationSettingEditor editor = (VerificationSettingEditor) page.openEditor(
            new VerificationSettingEditorInput(h), VerificationSettingEditor.ID);
        List<Control> all = new ArrayList<Control>();
        collect(editor.getControl(), all);
        Button run = (Button) all.stream().filter(c -> c instanceof Button
            && "Run".equals(((Button) c).getText())).findFirst().get();
        assertTrue(run.isEnabled());
        for (CTabItem tab : ((CTabFolder) all.stream().filter(c -> c instanceof CTabFolder)
            .findFirst().get()).getItems()) {
          if (tab instanceof VerifierSettingTab) {
            List<Control> fields = new ArrayList<Control>();
            collect(tab.getControl(), fields);
            fields.removeIf(c -> !(c instanceof Text));
            Text xms = (Text) fields.get(0);
            xms.setText("100");
            assertTrue(run.isEnabled());
            xms.setSelection(3);
            xms.insert("0"); // one keystroke: 1000 MB, above Xmx
            assertEquals("1000", xms.getText());
          }
        }
        assertFalse(run.isEnabled());
        all.clear();
        collect(page.getWorkbenchWindow().getShell(), all);
        assertTrue(all.stream().anyMatch(c -> c instanceof Label
            && ((Label) c).getText().contains("xms must be less than or equal to xmx")));
        page.closeEditor(editor, false);
      } catch (Throwable e) { // syncExec would only log it
        error[0] = e;
      }
    });
    project.delete(true, true, null);
    if (error[0] != null) {
      throw new AssertionError(error[0]);
    }
  }

  private static void collect(Control c, List<Control> all) {
    all.add(c);
    if (c instanceof Composite) {
      for (Control k : ((Composite) c).getChildren()) {
        collect(k, all);
      }
    }
  }
}
