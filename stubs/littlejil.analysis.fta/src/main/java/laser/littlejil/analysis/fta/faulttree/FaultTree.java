// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// a fault tree and its text file form.
package laser.littlejil.analysis.fta.faulttree;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import laser.littlejil.analysis.fta.derivation.configuration.AbstractEventDescGenerator;
import laser.littlejil.analysis.fta.derivation.configuration.EventDescriptionTemplates;

public class FaultTree implements IFaultTree {
	private static final String HEADER = "faulttree";

	private final FaultTreeEvent top_;

	public FaultTree(FaultTreeEvent top) {
		top_ = top;
	}

	public FaultTreeEvent getTopEvent() {
		return top_;
	}

	public IFaultTree Clone() {
		return new FaultTree(copy(top_, new IdentityHashMap<FaultTreeEvent, FaultTreeEvent>()));
	}

	private static FaultTreeEvent copy(FaultTreeEvent e, Map<FaultTreeEvent, FaultTreeEvent> copies) {
		FaultTreeEvent c = copies.get(e);
		if (c == null) {
			c = e.copyEvent();
			copies.put(e, c);
			for (FaultTreeEvent child : e.getChildren())
				c.addChild(copy(child, copies));
		}
		return c;
	}

	public void accept(IFaultTreeVisitor visitor) {
		for (FaultTreeEvent e : getEvents())
			visitor.visit(e);
	}

	/**
	 * Each distinct event once, children before parents, the top event last.
	 */
	public List<FaultTreeEvent> getEvents() {
		Map<FaultTreeEvent, Boolean> seen = new IdentityHashMap<FaultTreeEvent, Boolean>();
		List<FaultTreeEvent> order = new ArrayList<FaultTreeEvent>();
		collect(top_, seen, order);
		return order;
	}

	private static void collect(FaultTreeEvent e, Map<FaultTreeEvent, Boolean> seen, List<FaultTreeEvent> order) {
		if (seen.put(e, Boolean.TRUE) != null)
			return;
		for (FaultTreeEvent child : new ArrayList<FaultTreeEvent>(e.getChildren()))
			collect(child, seen, order);
		order.add(e);
	}

	public AbstractEventDescGenerator getEventDescGenerator(final EventDescriptionTemplates templates) {
		return new AbstractEventDescGenerator() {
			@Override
			public String getDescription(FaultTreeEvent event) {
				return templates.describe(event);
			}
		};
	}

	/**
	 * Writes "faulttree", "top &lt;id&gt;", then one line per event, causes first:
	 * "event &lt;id&gt; &lt;AND|OR|BASIC&gt; &lt;cause ids, comma separated, or -&gt; &lt;key&gt;".
	 */
	public void write(PrintWriter out) {
		List<FaultTreeEvent> events = getEvents();
		Map<FaultTreeEvent, Integer> ids = new IdentityHashMap<FaultTreeEvent, Integer>();
		for (FaultTreeEvent e : events)
			ids.put(e, ids.size());
		out.println(HEADER);
		out.println("top " + ids.get(top_));
		for (FaultTreeEvent e : events) {
			StringBuilder children = new StringBuilder();
			for (FaultTreeEvent c : e.getChildren())
				children.append(children.length() == 0 ? "" : ",").append(ids.get(c));
			out.println("event " + ids.get(e) + " " + (e.isBasic() ? "BASIC" : e.getGate().name()) + " "
					+ (children.length() == 0 ? "-" : children.toString()) + " " + e.getKey());
		}
	}

	/**
	 * Reads what write wrote.
	 */
	public static FaultTree read(BufferedReader in) throws IOException {
		String line = in.readLine();
		if (!HEADER.equals(line))
			throw new IOException("Not a fault tree file");
		line = in.readLine();
		if (line == null || !line.startsWith("top "))
			throw new IOException("Fault tree file without top event");
		int top = Integer.parseInt(line.substring(4).trim());
		Map<Integer, FaultTreeEvent> events = new HashMap<Integer, FaultTreeEvent>();
		Map<Integer, String> children = new LinkedHashMap<Integer, String>();
		while ((line = in.readLine()) != null) {
			if (line.trim().length() == 0)
				continue;
			String[] f = line.split(" ", 5);
			if (f.length != 5 || !f[0].equals("event"))
				throw new IOException("Bad fault tree line: " + line);
			try {
				int id = Integer.parseInt(f[1]);
				FaultTreeEvent e = FaultTreeEvent.fromKey(f[4]);
				e.setGate(f[2].equals("BASIC") ? null : GateType.valueOf(f[2]));
				events.put(id, e);
				children.put(id, f[3]);
			} catch (IllegalArgumentException ex) {
				throw new IOException("Bad fault tree line: " + line, ex);
			}
		}
		for (Map.Entry<Integer, String> c : children.entrySet()) {
			if (c.getValue().equals("-"))
				continue;
			for (String id : c.getValue().split(",")) {
				FaultTreeEvent child = events.get(Integer.valueOf(id));
				if (child == null)
					throw new IOException("Fault tree file names a missing event " + id);
				events.get(c.getKey()).addChild(child);
			}
		}
		if (!events.containsKey(top))
			throw new IOException("Fault tree file names a missing top event");
		return new FaultTree(events.get(top));
	}
}
