/*
 * Launches the graph viewer on an empty temporary .dot file from the zgrviewer folder beside the
 * plugins folder, checks the recorded command line, and waits for output or termination. It then
 * terminates the launch and deletes the file. The process must still be running once it has
 * printed something; if it ended first, the failure message carries its error stream.
 */
package laser.littlejil.analysis.tests.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import laser.littlejil.analysis.tests.ui.Ui;
import laser.littlejil.analysis.ui.launcher.ZgrviewerLauncher;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.junit.Test;

/** ZgrviewerLauncher starts the graph viewer on a .dot file in a JVM of its own. */
public class ZgrviewerLauncherTest {

	@Test
	public void startsViewerOnFileAndEnds() throws Exception {
		File dot = File.createTempFile("tree", ".dot");
		// the start layout ships zgrviewer/ beside plugins/, the folder that holds this bundle
		File plugins = FileLocator.getBundleFileLocation(Platform.getBundle("laser.littlejil.analysis.ui.tests"))
				.get().getParentFile();
		ILaunch launch = new ZgrviewerLauncher(new File(plugins.getParentFile(), "zgrviewer").getPath(),
				dot.getPath()).launch(new NullProgressMonitor());
		IProcess p = launch.getProcesses()[0];
		IStreamsProxy s = p.getStreamsProxy();
		assertTrue(p.getAttribute(IProcess.ATTR_CMDLINE), p.getAttribute(IProcess.ATTR_CMDLINE)
				.endsWith("net.claribole.zgrviewer.ZGRViewer -Pdot " + dot.getPath()));
		// Either condition ends the wait, so a viewer that dies at start fails the next assertion
		// instead of hanging the test.
		Ui.waitFor("the viewer", () -> p.isTerminated() || !s.getOutputStreamMonitor().getContents().isEmpty());
		assertFalse(s.getErrorStreamMonitor().getContents(), p.isTerminated());
		launch.terminate();
		Ui.waitFor("the viewer to end", p::isTerminated);
		dot.delete();
	}
}
