package laser.littlejil.analysis.ui.launcher;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import laser.littlejil.analysis.LJAnalysisPlugin;
import laser.littlejil.analysis.fta.derivation.configuration.DerivationMemSetting;
import laser.littlejil.analysis.fta.derivation.configuration.FaultTreeDerivationSetting;
import laser.littlejil.analysis.translation.utils.FileLock;
import laser.littlejil.analysis.ui.model.LJFTASettingHolder;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * This operation performs the Fault Tree Derivation on a Little-JIL process. The Fault Tree Derivation process
 * while running generates an output file. This operation will keep waiting till the file is created.
 */
public class FaultTreeDerivationOperation implements IRunnableWithProgress {

	private IProject project_;
	
	private FaultTreeDerivationSetting config_;
	private String workingDir_;

	public FaultTreeDerivationOperation(LJFTASettingHolder ftaSettingHolder) {
		 config_=ftaSettingHolder.createFTASetting();
		 project_=ftaSettingHolder.getParent().getAnalysisProject().getProject();
	}
	
	/**
	 * Setup the files to be used in the Fault Tree Derivation process.
	 * @return
	 */
	private boolean setup() {
		
		workingDir_ = config_.getOutputDir();
		File file = new File(workingDir_);
		// mkdir creates only the last directory level and returns false if the directory already
		// exists; the result is not checked.
		file.mkdir();

		// run passes workingDir_ and ".fta" to the launcher, so this file name must match that
		// argument.
		config_.saveToFile(workingDir_ + "/.fta");
		return false;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		//TODO: set a actually total task number
		monitor.beginTask("Deriving the Fault Tree for the process \"" + config_.getProcessInfo().getProcessName() + "\"", 3);

		// Set up
		setup();
		monitor.subTask("Intializing......");
		monitor.worked(1);

		// translating
		monitor.subTask("Translating the process......");
		FileLock fileLock = new FileLock(workingDir_ + "/.fresult");
		// Cleared before launching so that a result left by an earlier run is not read as this
		// run's result.
		fileLock.clear();

		FaultTreeDerivationLauncher derivationLauncher = new FaultTreeDerivationLauncher(null, config_);
		DerivationMemSetting setting = config_.getDerivationMemSetting();
		derivationLauncher.setArguments(setting.getXms(),setting.getXmx(),workingDir_, ".fta");
		ILaunch launch = null;

		try {
			launch = derivationLauncher.launch(null);
		} catch (Exception e) {
			LJAnalysisPlugin.log(IStatus.ERROR, e.getMessage(), e);
			throw new AnalysisInterruptedException("Derivation failed", e);
		}

		// Blocks until the derivation writes its result or the monitor is cancelled. Only
		// SUCCEEDED counts as success; any value other than CANCELLED is treated as failure.
		String result = fileLock.fwait(-1, monitor);

		if (result.equals("CANCELLED")) {
			if (launch != null) {
				try {
					// On cancellation the separate JVM is terminated so it does not keep running.
					launch.terminate();
				} catch (DebugException e) {
					LJAnalysisPlugin.log(IStatus.ERROR, e.getMessage(), e);
				}
			}
			throw new AnalysisInterruptedException("Derivation cancelled");
		} else if (!result.equals("SUCCEEDED")) {
			throw new AnalysisInterruptedException("FAILED");
		} else {
			// TODO ? try to read errors from verifier
			try {
				// Refreshes so the workspace sees the files written by the external process. A
				// refresh failure is only logged as a warning.
				project_.refreshLocal(IProject.DEPTH_INFINITE, null);
			} catch (CoreException e) {
				LJAnalysisPlugin.log(IStatus.WARNING, e.getMessage(), e);
			}
		}
		
		monitor.worked(1);
		monitor.done();
		throw new AnalysisInterruptedException(result);
	}
}
