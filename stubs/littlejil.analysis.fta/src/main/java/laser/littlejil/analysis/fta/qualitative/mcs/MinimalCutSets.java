// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// the minimal cut sets of a fault tree.
package laser.littlejil.analysis.fta.qualitative.mcs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import laser.littlejil.analysis.fta.derivation.configuration.AbstractEventDescGenerator;
import laser.littlejil.analysis.fta.faulttree.FaultTreeEvent;
import laser.littlejil.analysis.translation.configuration.ConfigurationFileException;

/**
 * The cut sets, smallest first. The saved file lists "mcss", one line "event &lt;n&gt; &lt;key&gt;" per
 * basic event and one line "mcs &lt;n&gt;,&lt;n&gt;..." per cut set.
 */
public class MinimalCutSets {
	private static final String HEADER = "mcss";

	private final List<MinimalCutSet> mcss_ = new ArrayList<MinimalCutSet>();

	public MinimalCutSets(List<MinimalCutSet> mcss) {
		mcss_.addAll(mcss);
		mcss_.sort(Comparator.comparingInt((MinimalCutSet m) -> m.size(true)));
	}

	/**
	 * The cut sets with at most maxSize events (conditions included); 0 gives all of them.
	 */
	public List<MinimalCutSet> getMCSs(int maxSize) {
		List<MinimalCutSet> ret = new ArrayList<MinimalCutSet>();
		for (MinimalCutSet m : mcss_) {
			if (maxSize <= 0 || m.size(true) <= maxSize)
				ret.add(m);
		}
		return ret;
	}

	public void save(String file) throws IOException {
		Map<String, Integer> ids = new LinkedHashMap<String, Integer>();
		for (MinimalCutSet m : mcss_) {
			for (FaultTreeEvent e : m.getEvents()) {
				if (!ids.containsKey(e.getKey()))
					ids.put(e.getKey(), ids.size());
			}
		}
		try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(new File(file).toPath(), StandardCharsets.UTF_8))) {
			out.println(HEADER);
			for (Map.Entry<String, Integer> id : ids.entrySet())
				out.println("event " + id.getValue() + " " + id.getKey());
			for (MinimalCutSet m : mcss_) {
				StringBuilder b = new StringBuilder("mcs ");
				for (FaultTreeEvent e : m.getEvents())
					b.append(b.length() > 4 ? "," : "").append(ids.get(e.getKey()));
				out.println(b);
			}
			if (out.checkError())
				throw new IOException("Cannot write " + file);
		}
	}

	public static MinimalCutSets load(String file) throws IOException {
		try (BufferedReader in = Files.newBufferedReader(new File(file).toPath(), StandardCharsets.UTF_8)) {
			if (!HEADER.equals(in.readLine()))
				throw new IOException("Not a minimal cut set file: " + file);
			Map<String, FaultTreeEvent> events = new LinkedHashMap<String, FaultTreeEvent>();
			List<MinimalCutSet> mcss = new ArrayList<MinimalCutSet>();
			String line;
			try {
				while ((line = in.readLine()) != null) {
					if (line.startsWith("event ")) {
						String[] f = line.split(" ", 3);
						events.put(f[1], FaultTreeEvent.fromKey(f[2]));
					} else if (line.startsWith("mcs ")) {
						List<FaultTreeEvent> m = new ArrayList<FaultTreeEvent>();
						for (String id : line.substring(4).trim().split(",")) {
							if (id.length() > 0 && events.get(id) == null)
								throw new IOException("Unknown event " + id + " in " + file);
							if (id.length() > 0)
								m.add(events.get(id));
						}
						mcss.add(new MinimalCutSet(m));
					} else if (line.trim().length() > 0) {
						throw new IOException("Bad line in " + file + ": " + line);
					}
				}
			} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
				throw new IOException("Bad minimal cut set file " + file, e);
			}
			return new MinimalCutSets(mcss);
		}
	}

	/**
	 * Writes the cut sets as text: a numbered heading with the size per cut set, then its events.
	 * @throws ConfigurationFileException when the file cannot be written
	 */
	public void print(String file, AbstractEventDescGenerator descGenerator) {
		try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(new File(file).toPath(), StandardCharsets.UTF_8))) {
			out.println("Minimal cut sets: " + mcss_.size());
			int n = 1;
			for (MinimalCutSet m : mcss_) {
				out.println();
				out.println("MCS " + (n++) + " (size " + m.size(false) + "):");
				for (String s : m.toStringList(true, descGenerator))
					out.println("  - " + s);
			}
			if (out.checkError())
				throw new IOException("Cannot write " + file);
		} catch (IOException e) {
			throw new ConfigurationFileException(e);
		}
	}
}
