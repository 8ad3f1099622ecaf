// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// the result-file handshake between the workbench and the JVMs it launches.
package laser.littlejil.analysis.translation.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A result file that one side waits on and the other side writes once. The workbench calls
 * clear() before it launches a JVM and then fwait(); the launched JVM ends by calling
 * write(path, value), which writes a temporary file and renames it, so the waiting side never
 * reads a half-written value.
 */
public class FileLock {
	public static final String SUCCEEDED = "SUCCEEDED";
	public static final String FAILED = "FAILED";
	public static final String CANCELLED = "CANCELLED";

	/** Milliseconds between two looks at the file. */
	private static final int POLL_INTERVAL = 200;

	private final File file_;

	public FileLock(String path) {
		file_ = new File(path);
	}

	/**
	 * Removes the result file, so that a result left from an earlier run is not read as this one.
	 */
	public void clear() {
		file_.delete();
	}

	/**
	 * Waits until the result file holds a non-empty value and returns it, trimmed. Returns
	 * CANCELLED as soon as the monitor (may be null) is cancelled or the thread is interrupted,
	 * and FAILED when timeout milliseconds pass first; a negative timeout waits without limit.
	 */
	public String fwait(int timeout, IProgressMonitor monitor) {
		long deadline = timeout < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout;
		while (true) {
			if (monitor != null && monitor.isCanceled())
				return CANCELLED;
			String value = read();
			if (value != null)
				return value;
			long left = deadline - System.currentTimeMillis();
			if (left <= 0)
				return FAILED;
			try {
				Thread.sleep(Math.min(POLL_INTERVAL, left));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return CANCELLED;
			}
		}
	}

	/**
	 * Returns the trimmed value of the file, or null when it is missing, unreadable or empty.
	 */
	private String read() {
		if (!file_.isFile())
			return null;
		try {
			String value = new String(Files.readAllBytes(file_.toPath()), StandardCharsets.UTF_8).trim();
			return value.length() == 0 ? null : value;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Writes the value for the side that waits: to a temporary file in the same folder, then
	 * renamed onto path.
	 */
	public static void write(String path, String value) throws IOException {
		Path target = new File(path).getAbsoluteFile().toPath();
		Files.createDirectories(target.getParent());
		Path tmp = Files.createTempFile(target.getParent(), target.getFileName().toString(), ".part");
		try {
			Files.write(tmp, value.getBytes(StandardCharsets.UTF_8));
			try {
				Files.move(tmp, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
			} catch (AtomicMoveNotSupportedException e) {
				Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
			}
		} finally {
			Files.deleteIfExists(tmp);
		}
	}
}
