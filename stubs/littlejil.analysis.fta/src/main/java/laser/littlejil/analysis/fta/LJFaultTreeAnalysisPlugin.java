// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// the bundle's activator.
package laser.littlejil.analysis.fta;

import org.osgi.framework.BundleContext;

import org.eclipse.core.runtime.Plugin;

public class LJFaultTreeAnalysisPlugin extends Plugin {
	private static LJFaultTreeAnalysisPlugin plugin_;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin_ = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin_ = null;
		super.stop(context);
	}

	/**
	 * The running plug-in, or null outside the workbench.
	 */
	public static LJFaultTreeAnalysisPlugin getDefault() {
		return plugin_;
	}
}
