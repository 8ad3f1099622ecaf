// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// the derived fault tree as saved in the setting's fta folder.
package laser.littlejil.analysis.fta.derivation;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import laser.littlejil.analysis.fta.faulttree.FaultTree;
import laser.littlejil.analysis.fta.faulttree.IFaultTree;

/**
 * The result of a derivation, kept in the file "faulttree" of the fta folder.
 */
public class FaultTreeDerivationResults {
	public static final String FAULT_TREE_FILE = "faulttree";

	private final IFaultTree faultTree_;

	public FaultTreeDerivationResults(IFaultTree faultTree) {
		faultTree_ = faultTree;
	}

	public IFaultTree getFaultTree() {
		return faultTree_;
	}

	/**
	 * Whether ftaDir holds a derived fault tree.
	 */
	public static boolean exist(String ftaDir) {
		return new File(ftaDir, FAULT_TREE_FILE).isFile();
	}

	public static FaultTreeDerivationResults load(String ftaDir) throws IOException {
		try (BufferedReader in = Files.newBufferedReader(new File(ftaDir, FAULT_TREE_FILE).toPath(), StandardCharsets.UTF_8)) {
			return new FaultTreeDerivationResults(FaultTree.read(in));
		}
	}

	/**
	 * Writes the tree into ftaDir, creating the folder.
	 */
	public void save(String ftaDir) throws IOException {
		File dir = new File(ftaDir);
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("Cannot create folder " + ftaDir);
		FaultTree tree = faultTree_ instanceof FaultTree ? (FaultTree) faultTree_ : new FaultTree(faultTree_.getTopEvent());
		try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(new File(dir, FAULT_TREE_FILE).toPath(), StandardCharsets.UTF_8))) {
			tree.write(out);
			if (out.checkError())
				throw new IOException("Cannot write the fault tree into " + ftaDir);
		}
	}
}
