/*
 * Bundle activator that stores its single running instance in a static field from construction
 * until stop, so static helpers can reach the preference store, the workbench log and bundle
 * images without holding a reference. log goes through getDefault, so it needs the plug-in to be
 * constructed and not yet stopped.
 */
package laser.littlejil.analysis;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class LJAnalysisPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "laser.littlejil.analysis.ui";

	public static final String NAVIGATOR_VIEW_ID = PLUGIN_ID + ".navigator.view"; //$NON-NLS-1$
	
	public static final String ANALYSIS_NATURE_ID = "laser.littlejil.analysis.nature"; //$NON-NLS-1$

	// The shared instance.
	private static LJAnalysisPlugin plugin_;
	
	/**
	 * The constructor
	 */
	public LJAnalysisPlugin() {
		plugin_ = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null from the moment the bundle starts
		// stopping.
		plugin_ = null;
		super.stop(context);
	}

	public static LJAnalysisPlugin getDefault() {
		return plugin_;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		// The path is resolved inside the bundle named by PLUGIN_ID.
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
    public static void log(int severity, String message, Throwable exception) 
    {
        ILog log = getDefault().getLog();
        log.log(new Status(severity, PLUGIN_ID, IStatus.OK, message, exception));

        // A non-null exception is reported twice: once in the workbench log above and once on
        // standard error.
        if (exception != null) {
            exception.printStackTrace();
        }
    }
	
}
