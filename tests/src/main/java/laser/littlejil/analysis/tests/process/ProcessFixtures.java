package laser.littlejil.analysis.tests.process;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The example process of examples/process (folder given by the system property lja.examples):
 * project folder OrderHandling with modules OrderHandling.ljx (exports HandleOrder) and
 * Shipping.ljx (exports ShipOrder, used by reference), and the same process as OrderHandling.jul.
 */
class ProcessFixtures {
	static final String[] MODULES = { "OrderHandling.ljx", "Shipping.ljx" };

	static File example(String path) {
		return new File(new File(System.getProperty("lja.examples"), "process"), path);
	}

	/**
	 * A new temporary directory holding the given example modules.
	 */
	static File projectDir(String... names) throws IOException {
		File dir = Files.createTempDirectory("ljproject").toFile();
		for (String n : names)
			Files.copy(example("OrderHandling/" + n).toPath(), new File(dir, n).toPath());
		return dir;
	}
}
