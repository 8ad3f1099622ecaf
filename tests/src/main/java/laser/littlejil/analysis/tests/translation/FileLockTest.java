/*
 * Covers FileLock's wait for a result file. writeLater plays the launched JVM, writing after 400
 * ms from another thread while the test thread blocks in fwait. Each test has a 10 s JUnit
 * timeout, so a wait that never returns fails instead of hanging.
 */
package laser.littlejil.analysis.tests.translation;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import laser.littlejil.analysis.translation.utils.FileLock;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

/**
 * The result-file handshake between the workbench and a launched JVM.
 */
public class FileLockTest {

	private static String resultFile() throws Exception {
		File dir = Files.createTempDirectory("filelock").toFile();
		dir.deleteOnExit();
		return new File(dir, ".tresult").getPath();
	}

	/** Writes the value from another thread after a delay, as the launched JVM would. */
	private static void writeLater(final String path, final String value) {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(400);
					FileLock.write(path, value);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}.start();
	}

	@Test(timeout = 10000)
	public void clearedLockWaitsForTheNewValue() throws Exception {
		String path = resultFile();
		FileLock.write(path, "FAILED");
		FileLock lock = new FileLock(path);
		// After clear, fwait must return the later value rather than the FAILED written above.
		// That value comes back with its leading space and trailing newline trimmed.
		lock.clear();
		writeLater(path, " SUCCEEDED\n");
		assertEquals("SUCCEEDED", lock.fwait(-1, new NullProgressMonitor()));
		new File(path).delete();
	}

	@Test(timeout = 10000)
	public void emptyFileIsNoValueAndTimeoutFails() throws Exception {
		String path = resultFile();
		new File(path).createNewFile();
		// An empty file counts as no value, so after 500 ms the wait reports FAILED; no monitor is
		// passed here.
		assertEquals("FAILED", new FileLock(path).fwait(500, null));
		new File(path).delete();
	}

	@Test(timeout = 10000)
	public void cancelStopsTheWait() throws Exception {
		final NullProgressMonitor monitor = new NullProgressMonitor();
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
				}
				monitor.setCanceled(true);
			}
		}.start();
		FileLock lock = new FileLock(resultFile());
		lock.clear();
		assertEquals("CANCELLED", lock.fwait(-1, monitor));
	}
}
