/*
 * Computes the minimal cut sets of a derived fault tree as an Eclipse progress-dialog operation,
 * using the espresso binary path from LibraryPath. Callers run it and then read getMCSs(). Any
 * failure is shown in an error dialog and logged rather than thrown, so getMCSs() then returns
 * null.
 */
package laser.littlejil.analysis.ui.launcher;

import java.lang.reflect.InvocationTargetException;

import laser.littlejil.analysis.LJAnalysisPlugin;
import laser.littlejil.analysis.fta.LJFaultTreeAnalysisPlugin;
import laser.littlejil.analysis.fta.derivation.FaultTreeDerivationResults;
import laser.littlejil.analysis.fta.qualitative.MinimalCutSetAnalysis;
import laser.littlejil.analysis.fta.qualitative.mcs.MinimalCutSets;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class MCSComputationOperation implements IRunnableWithProgress {

	private FaultTreeDerivationResults faultTreeResults_;
	private MinimalCutSets minimalCutSets_;
	
	public MCSComputationOperation(FaultTreeDerivationResults faultTreeResults) {
		
		faultTreeResults_ = faultTreeResults;
	}
	
	/**
	 * Null until run finishes without an exception.
	 */
	public MinimalCutSets getMCSs() {
		return minimalCutSets_;
	}
	
	
	@Override
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		
		try {
		  monitor.beginTask("Computing Minimal Cut Sets", 1);
		  MinimalCutSetAnalysis mcsComp = new MinimalCutSetAnalysis(faultTreeResults_, 
				  													LibraryPath.getEspressoPath());
		  // This second lookup is served from LibraryPath's cached map.
		  LJAnalysisPlugin.log(IStatus.INFO, LibraryPath.getEspressoPath(), null);
		  
		  minimalCutSets_ = mcsComp.computeMCS(LJFaultTreeAnalysisPlugin.getDefault());
	  
		  monitor.done();
		} catch (Exception e) {
			// Exceptions with no message get a generic text, so the dialog is never empty.
			String msg = e.getMessage();
			if (e.getMessage() == null) msg = "Could not compute MCSs. Please refer to the log for more details";

			MessageDialog.openError(null, "Computing MCSs Failed", msg);

			LJAnalysisPlugin.log(IStatus.ERROR, msg, e);
		}
	}

}
