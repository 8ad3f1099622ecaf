// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// the program the workbench launches in a separate JVM to derive a fault tree.
package laser.littlejil.analysis.fta.derivation;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import laser.littlejil.analysis.fta.derivation.configuration.FaultTreeDerivationSetting;
import laser.littlejil.analysis.fta.faulttree.FaultTree;
import laser.littlejil.analysis.translation.adapter.ILJProgram;
import laser.littlejil.analysis.translation.utils.FileLock;

/**
 * Arguments: the output folder (possibly in double quotes) and the name of the setting file in
 * it (".fta"). Reads the setting and the process, derives the fault tree of the top event, saves
 * it under &lt;folder&gt;/fta and writes SUCCEEDED to &lt;folder&gt;/.fresult; on any failure it writes
 * the reason to &lt;folder&gt;/.log and FAILED to .fresult.
 */
public class FaultTreeDerivationMain {
	public static final String RESULT_FILE = ".fresult";
	public static final String LOG_FILE = ".log";
	public static final String FTA_DIR = "fta";

	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("Usage: FaultTreeDerivationMain <output folder> <setting file>");
			System.exit(2);
		}
		String dir = args[0];
		if (dir.length() >= 2 && dir.startsWith("\"") && dir.endsWith("\""))
			dir = dir.substring(1, dir.length() - 1);
		String result = FileLock.FAILED;
		StringWriter log = new StringWriter();
		try {
			File ftaDir = new File(dir, FTA_DIR);
			// results of an earlier run must not outlive a failed one
			deleteTree(ftaDir);
			FaultTreeDerivationSetting setting = FaultTreeDerivationSetting.load(new File(dir, args[1]).getPath());
			ILJProgram program = setting.getProcessInfo().getProcess();
			FaultTree tree = new FaultTreeDerivation(program, setting.getCardinalityBoundInfo(),
					setting.getRecursionBoundInfo()).derive(setting.getTopEventDefinition());
			new FaultTreeDerivationResults(tree).save(ftaDir.getPath());
			log.write("Fault tree derived: " + tree.getEvents().size() + " events.\n");
			result = FileLock.SUCCEEDED;
		} catch (Throwable t) {
			log.write("Fault tree derivation failed: " + (t.getMessage() == null ? t.toString() : t.getMessage()) + "\n");
			if (!(t instanceof DerivationException))
				t.printStackTrace(new PrintWriter(log));
		}
		try {
			Files.write(new File(dir, LOG_FILE).toPath(), log.toString().getBytes(StandardCharsets.UTF_8));
			FileLock.write(new File(dir, RESULT_FILE).getPath(), result);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}

	private static void deleteTree(File f) throws IOException {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children)
				deleteTree(c);
		}
		if (f.exists() && !f.delete())
			throw new IOException("Cannot delete " + f);
	}
}
