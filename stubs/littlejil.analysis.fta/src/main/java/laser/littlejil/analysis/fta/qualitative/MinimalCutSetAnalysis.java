// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// computes the minimal cut sets of a derived fault tree with the Espresso logic minimizer.
package laser.littlejil.analysis.fta.qualitative;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import laser.littlejil.analysis.fta.LJFaultTreeAnalysisPlugin;
import laser.littlejil.analysis.fta.derivation.FaultTreeDerivationResults;
import laser.littlejil.analysis.fta.faulttree.FaultTreeEvent;
import laser.littlejil.analysis.fta.faulttree.GateType;
import laser.littlejil.analysis.fta.qualitative.mcs.MinimalCutSet;
import laser.littlejil.analysis.fta.qualitative.mcs.MinimalCutSets;

/**
 * Turns the fault tree into a sum of products over its basic events (an OR joins its causes'
 * products, an AND combines one product of each cause), writes it as an Espresso PLA file, has the
 * Espresso program minimise it, and reads the cubes of the result back as the minimal cut sets. The
 * tree has no negation, so the minimised cover is the set of its prime implicants.
 */
public class MinimalCutSetAnalysis {
	/** Above this many products the tree is considered too large. */
	public static final int MAX_PRODUCTS = 200000;

	private final FaultTreeDerivationResults results_;
	private final String espressoPath_;
	private final Map<String, Integer> variables_ = new LinkedHashMap<String, Integer>();
	private final List<FaultTreeEvent> basicEvents_ = new ArrayList<FaultTreeEvent>();

	public MinimalCutSetAnalysis(FaultTreeDerivationResults results, String espressoPath) {
		results_ = results;
		espressoPath_ = espressoPath;
	}

	/**
	 * @param plugin its state folder holds the PLA files; null uses the temporary folder
	 * @throws IOException when the tree is too large or Espresso cannot be run or fails
	 */
	public MinimalCutSets computeMCS(LJFaultTreeAnalysisPlugin plugin) throws IOException, InterruptedException {
		Set<BitSet> products = products(results_.getFaultTree().getTopEvent(), new IdentityHashMap<FaultTreeEvent, Set<BitSet>>());
		List<MinimalCutSet> mcss = new ArrayList<MinimalCutSet>();
		if (products.contains(new BitSet())) {
			mcss.add(new MinimalCutSet(new ArrayList<FaultTreeEvent>()));
		} else if (!products.isEmpty()) {
			File dir = plugin != null ? plugin.getStateLocation().toFile() : null;
			File pla = File.createTempFile("mcs", ".pla", dir);
			File err = File.createTempFile("mcs", ".err", dir);
			try {
				writePla(products, pla);
				for (BitSet cube : minimise(pla, err)) {
					List<FaultTreeEvent> events = new ArrayList<FaultTreeEvent>();
					for (int v = cube.nextSetBit(0); v >= 0; v = cube.nextSetBit(v + 1))
						events.add(basicEvents_.get(v));
					mcss.add(new MinimalCutSet(events));
				}
			} finally {
				pla.delete();
				err.delete();
			}
		}
		return new MinimalCutSets(mcss);
	}

	private Set<BitSet> products(FaultTreeEvent e, Map<FaultTreeEvent, Set<BitSet>> memo) throws IOException {
		Set<BitSet> ret = memo.get(e);
		if (ret != null)
			return ret;
		ret = new LinkedHashSet<BitSet>();
		if (e.isBasic()) {
			Integer v = variables_.get(e.getKey());
			if (v == null) {
				v = basicEvents_.size();
				variables_.put(e.getKey(), v);
				basicEvents_.add(e.copyEvent());
			}
			BitSet b = new BitSet();
			b.set(v);
			ret.add(b);
		} else if (e.getGate() == GateType.OR) {
			for (FaultTreeEvent c : e.getChildren())
				ret.addAll(products(c, memo));
		} else {
			ret.add(new BitSet());
			for (FaultTreeEvent c : e.getChildren()) {
				Set<BitSet> next = new LinkedHashSet<BitSet>();
				for (BitSet a : ret) {
					for (BitSet b : products(c, memo)) {
						BitSet p = (BitSet) a.clone();
						p.or(b);
						next.add(p);
					}
				}
				ret = next;
				if (ret.size() > MAX_PRODUCTS)
					break;
			}
		}
		if (ret.size() > MAX_PRODUCTS)
			throw new IOException("The fault tree is too large: more than " + MAX_PRODUCTS + " products of basic events");
		memo.put(e, ret);
		return ret;
	}

	/**
	 * One input per basic event, one output; a row per product with 1 for its events.
	 */
	private void writePla(Set<BitSet> products, File pla) throws IOException {
		int n = basicEvents_.size();
		try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(pla.toPath(), StandardCharsets.US_ASCII))) {
			out.println(".i " + n);
			out.println(".o 1");
			out.println(".p " + products.size());
			for (BitSet p : products) {
				StringBuilder row = new StringBuilder(n + 2);
				for (int v = 0; v < n; v++)
					row.append(p.get(v) ? '1' : '-');
				out.println(row.append(" 1"));
			}
			out.println(".e");
		}
	}

	/**
	 * Runs Espresso on the PLA file and reads the cubes of its cover.
	 */
	private List<BitSet> minimise(File pla, File err) throws IOException, InterruptedException {
		File espresso = new File(espressoPath_);
		if (!espresso.canExecute())
			espresso.setExecutable(true);
		ProcessBuilder pb = new ProcessBuilder(espresso.getPath(), pla.getPath());
		pb.redirectError(err);
		Process process = pb.start();
		List<BitSet> cubes = new ArrayList<BitSet>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.US_ASCII))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith(".") || line.startsWith("#"))
					continue;
				String inputs = line.split("\\s+")[0];
				if (inputs.length() != basicEvents_.size())
					throw new IOException("Unexpected line in the output of Espresso: " + line);
				BitSet cube = new BitSet();
				for (int v = 0; v < inputs.length(); v++) {
					if (inputs.charAt(v) == '1')
						cube.set(v);
					else if (inputs.charAt(v) != '-')
						throw new IOException("Espresso returned a cube with a negated event: " + line);
				}
				cubes.add(cube);
			}
		} catch (IOException e) {
			process.destroy();
			throw e;
		}
		if (process.waitFor() != 0)
			throw new IOException("Espresso failed (exit code " + process.exitValue() + "): "
					+ new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8).trim());
		return cubes;
	}
}
