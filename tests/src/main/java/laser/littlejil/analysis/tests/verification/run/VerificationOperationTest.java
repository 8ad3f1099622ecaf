package laser.littlejil.analysis.tests.verification.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import laser.littlejil.analysis.translation.adapter.LittleJILVersion;
import laser.littlejil.analysis.translation.adapter.StepStateKind;
import laser.littlejil.analysis.translation.configuration.LJProcessProjectInfo;
import laser.littlejil.analysis.translation.configuration.StepPatternSerialization;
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
import org.eclipse.swt.widgets.Display;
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
    LJProcessProjectInfo info = new LJProcessProjectInfo();
    info.setLJProjectName(new File(examples, "process/OrderHandling").getPath());
    info.setModuleName("OrderHandling.ljx");
    info.setRootStepName("HandleOrder");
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
    project.delete(true, true, null);
  }
}
