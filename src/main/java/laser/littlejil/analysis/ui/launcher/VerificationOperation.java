/*
 * Runs one property verification as a progress-dialog operation in three phases. setup writes the
 * verification setting to ".veri" in the output directory. A TranslationLauncher JVM then
 * translates the process, and a VerificationLauncher JVM verifies it; each reports back through a
 * FileLock result file (".tresult", then ".vresult") that run waits on. Every outcome, success
 * included, leaves run as an InterruptedException whose message is the status.
 */
package laser.littlejil.analysis.ui.launcher;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import laser.littlejil.analysis.LJAnalysisPlugin;
import laser.littlejil.analysis.translation.utils.FileLock;
import laser.littlejil.analysis.ui.model.LJVerificationSettingHolder;
import laser.littlejil.analysis.verification.configuration.VerificationSetting;
import laser.littlejil.analysis.verification.flavers.verification.FlaversRunParameters;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class VerificationOperation implements IRunnableWithProgress {

  private IProject project_;

  private VerificationSetting config;

  private String workingDir;

  public VerificationOperation(LJVerificationSettingHolder veriSettingHolder) {

    // The setting is built once here and shared by both launched phases through the saved file.
    config = veriSettingHolder.createVerificationSetting();
    project_ = veriSettingHolder.getParent().getAnalysisProject().getProject();

  }

  /**
   * Creates only the last directory level, then saves the setting as ".veri", the file name both
   * launchers get as an argument.
   */
  private boolean setup() {
    workingDir = config.getOutputDir();
    File outputDir = new File(workingDir);
    outputDir.mkdir();

    String veriFile = workingDir + "/.veri";
    config.saveToFile(veriFile);

    return false;
  }

  /**
   * Translates the process and then verifies it, each in a separately launched JVM. The outcome
   * is always reported by throwing an InterruptedException carrying the result.
   */
  @Override
  public void run(IProgressMonitor monitor) throws InvocationTargetException,
      InterruptedException {

    // Three work units: initialization, translation and verification.
    monitor.beginTask("Verifying the property \"" + config.getPropertyInfo().getPropertyName()
        + "\"", 3);

    // ///////////////////////////////
    // initialization
    monitor.subTask("Intializing......");
    setup();
    monitor.worked(1);

    // /////////////////////////////////
    // translate
    monitor.subTask("Translating the process......");

    FileLock resultLock = new FileLock(workingDir + "/.tresult");
    // Clears the result file before launching, so a result left by an earlier run is not read as
    // this run's outcome.
    resultLock.clear();

    TranslationLauncher tLauncher = new TranslationLauncher(null, config);
    tLauncher.setArguments(workingDir, ".veri");

    ILaunch launch = null;
    try {
      launch = tLauncher.launch(null);
    } catch (Exception e) {
      LJAnalysisPlugin.log(IStatus.ERROR, e.getMessage(), e);
      throw new InterruptedException("Translation failed");
    }

    // fwait returns the status string that the launched translator reports; it is compared with
    // "CANCELLED" and "SUCCEEDED" below.
    String result = resultLock.fwait(-1, monitor);

    // On cancellation the launched JVM is terminated so it does not keep running in the
    // background.
    if (result.equals("CANCELLED")) {
      if (launch != null) {
        try {
          launch.terminate();
        } catch (DebugException e) {
          LJAnalysisPlugin.log(IStatus.ERROR, e.getMessage(), e);
        }
      }
      throw new InterruptedException("Translation cancelled");
    } else if (!result.equals("SUCCEEDED")) {
      throw new InterruptedException("Translation failed");
    }

    try {
      // Refreshes the workspace so that files the translator wrote are visible; a refresh error is
      // logged, not fatal.
      project_.refreshLocal(IResource.DEPTH_INFINITE, null);
    } catch (CoreException e) {
      LJAnalysisPlugin.log(IStatus.ERROR, e.getMessage(), e);
    }

    // Checked before the verifier JVM starts, so a cancel made during the refresh stops before the
    // costly phase.
    if (monitor.isCanceled()) {
      throw new InterruptedException("Verification cancelled");
    }
    monitor.worked(1);

    // //////////////////////////
    // verification
    monitor.subTask("Verifying the process......");

    resultLock = new FileLock(workingDir + "/.vresult");
    resultLock.clear();

    VerificationLauncher vLauncher = new VerificationLauncher();
    // The cast assumes the verifier parameters are FLAVERS parameters, which supply the heap
    // sizes.
    FlaversRunParameters runParams = (FlaversRunParameters) config
        .getVerifierSetting().getVerifierParameters();
    vLauncher
        .setArguments(runParams.getXms(), runParams.getXmx(), workingDir, ".veri");

    try {
      launch = vLauncher.launch(null);
    } catch (CoreException e) {
      LJAnalysisPlugin.log(IStatus.ERROR, e.getMessage(), e);
      throw new InterruptedException("Verification failed");
    }

    result = resultLock.fwait(-1, monitor);

    // Unlike translation, only "CANCELLED" and "FAILED" stop here; any other status moves on.
    if (result.equals("CANCELLED")) {
      if (launch != null) {
        try {
          launch.terminate();
        } catch (DebugException e) {
          LJAnalysisPlugin.log(IStatus.ERROR, e.getMessage(), e);
        }
      }
      throw new InterruptedException("Verification cancelled");
    } else if (result.equals("FAILED")) {
      throw new InterruptedException("Verification failed");
    }

    try {
      project_.refreshLocal(IResource.DEPTH_INFINITE, null);
    } catch (CoreException e) {
      LJAnalysisPlugin.log(IStatus.ERROR, e.getMessage(), e);
    }

    // Done with all phases
    monitor.done();
    // The final verification status is handed to the caller as this exception's message.
    throw new InterruptedException(result);
  }

}
