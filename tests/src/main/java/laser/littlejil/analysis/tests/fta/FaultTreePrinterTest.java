/*
 * Prints the example's receipt tree in both export formats, once after optimization and once after
 * expansion, and reads each file back. The output is parsed into a map of node labels and a map of
 * edges, and the nested text is rebuilt from them. It is then compared with the nested text built
 * directly from the tree. In the printed graph a non-basic event has an edge to a node of its own
 * for its gate, and that gate node has edges to the causes. Every label line is also checked
 * against the wrap width.
 */
package laser.littlejil.analysis.tests.fta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import laser.littlejil.analysis.fta.derivation.FaultTreeExpansion;
import laser.littlejil.analysis.fta.derivation.FaultTreeOptimization;
import laser.littlejil.analysis.fta.derivation.configuration.AbstractEventDescGenerator;
import laser.littlejil.analysis.fta.derivation.configuration.EventDescriptionTemplates;
import laser.littlejil.analysis.fta.faulttree.FaultTree;
import laser.littlejil.analysis.fta.faulttree.FaultTreeEvent;
import laser.littlejil.analysis.fta.faulttree.IFaultTree;
import laser.littlejil.analysis.fta.faulttree.printer.FaultTreeDottyPrinter;
import laser.littlejil.analysis.fta.faulttree.printer.FaultTreeGraphMLPrinter;
import laser.littlejil.analysis.ui.launcher.LibraryPath;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The .dot and .graphml exports of the example's receipt tree, read back, after optimization and
 * expansion.
 */
public class FaultTreePrinterTest {
	/**
	 * Label wrap width given to both printers and checked by join for each label line.
	 */
	private static final int WIDTH = 30;

	/** The tree as nested text: "description" or "description GATE(cause, ...)". */
	private static String text(FaultTreeEvent e, AbstractEventDescGenerator gen) {
		if (e.isBasic())
			return gen.getDescription(e);
		List<String> causes = new ArrayList<String>();
		for (FaultTreeEvent c : e.getChildren())
			causes.add(text(c, gen));
		// Gives, for example, "desc AND[c1, c2]": the gate is followed directly by the list's
		// toString, with no space before the bracket.
		return gen.getDescription(e) + " " + e.getGate() + causes;
	}

	/** The same nested text, rebuilt from labels, gates and edges read back from a printed file. */
	private static String text(String id, Map<String, String> labels, Map<String, List<String>> edges) {
		// An id without outgoing edges is a leaf. Otherwise its first edge leads to the gate node,
		// whose label is the gate's name and whose own edges lead to the causes.
		List<String> gate = edges.get(id);
		if (gate == null)
			return labels.get(id);
		List<String> causes = new ArrayList<String>();
		for (String c : edges.get(gate.get(0)))
			causes.add(text(c, labels, edges));
		return labels.get(id) + " " + labels.get(gate.get(0)) + causes;
	}

	private static void edge(Map<String, List<String>> edges, String from, String to) {
		// Edges are kept in file order, so the rebuilt causes match only if the printer writes
		// them in the tree's child order.
		edges.computeIfAbsent(from, k -> new ArrayList<String>()).add(to);
	}

	/** Checks the width of each label line and joins the lines. */
	private static String join(String[] lines) {
		for (String l : lines)
			assertTrue(l, l.length() <= WIDTH);
		// Joining with single spaces restores the description only if the printer wrapped it at
		// single spaces.
		return String.join(" ", lines);
	}

	@Test
	public void dotOfTheOptimizedTreeReadsBack() throws Exception {
		FaultTree tree = FtaFixtures.derive("ReceiptWrong.fta");
		int events = tree.getEvents().size();
		// Optimization runs on a clone; the following count check shows the original tree was left
		// unchanged.
		IFaultTree opt = tree.Clone();
		opt.accept(new FaultTreeOptimization());
		assertEquals(events, tree.getEvents().size());
		// no one-cause gate, no cause with its parent's gate
		for (FaultTreeEvent e : ((FaultTree) opt).getEvents())
			for (FaultTreeEvent c : e.getChildren())
				assertTrue(c.isBasic() || (c.getChildren().size() > 1 && c.getGate() != e.getGate()));

		AbstractEventDescGenerator gen = opt.getEventDescGenerator(new EventDescriptionTemplates());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new FaultTreeDottyPrinter(WIDTH, gen).print(opt, new PrintStream(out, true));
		Map<String, String> labels = new HashMap<String, String>();
		Map<String, List<String>> edges = new HashMap<String, List<String>>();
		for (String line : out.toString().split("\n")) {
			// A node line is two spaces, an id, a shape and a quoted label whose lines are
			// separated by a literal backslash-n, which the split below undoes.
			Matcher node = Pattern.compile("  (\\w+) \\[shape=\\w+, label=\"(.*)\"\\];").matcher(line);
			Matcher edge = Pattern.compile("  (\\w+) -> (\\w+);").matcher(line);
			if (node.matches())
				labels.put(node.group(1), join(node.group(2).split("\\\\n")));
			else if (edge.matches())
				edge(edges, edge.group(1), edge.group(2));
		}
		// "e0" is taken to be the id of the printed top event in both formats.
		assertEquals(text(opt.getTopEvent(), gen), text("e0", labels, edges));
	}

	@Test
	public void graphmlOfTheExpandedTreeReadsBack() throws Exception {
		FaultTree tree = FtaFixtures.derive("ReceiptWrong.fta");
		// Expansion gives every shared cause a copy of its own, so each event has one parent.
		IFaultTree exp = new FaultTreeExpansion().expand(tree);
		// each event has one parent now
		Map<FaultTreeEvent, Integer> parents = new IdentityHashMap<FaultTreeEvent, Integer>();
		for (FaultTreeEvent e : ((FaultTree) exp).getEvents())
			for (FaultTreeEvent c : e.getChildren())
				parents.merge(c, 1, Integer::sum);
		assertTrue(parents.toString(), parents.values().stream().allMatch(n -> n == 1));
		// parents.size() counts every event that has a parent; adding 1 for the top and exceeding
		// the original count shows that shared events were copied.
		assertTrue(parents.size() + 1 > tree.getEvents().size());

		AbstractEventDescGenerator gen = exp.getEventDescGenerator(new EventDescriptionTemplates());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new FaultTreeGraphMLPrinter(LibraryPath.getPath("littlejil.analysis.fta", "littlejil-analysis-fta").toOSString(), WIDTH, gen)
				.print(exp, new PrintStream(out, true));
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for getElementsByTagNameNS to match the GraphML and yWorks
		// elements.
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
		Map<String, String> labels = new HashMap<String, String>();
		Map<String, List<String>> edges = new HashMap<String, List<String>>();
		NodeList nodes = doc.getElementsByTagNameNS("http://graphml.graphdrawing.org/xmlns", "node");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element n = (Element) nodes.item(i);
			// The yWorks NodeLabel holds the wrapped label with real newlines, unlike the escaped
			// \n of the .dot file.
			String label = join(n.getElementsByTagNameNS("http://www.yworks.com/xml/graphml", "NodeLabel").item(0).getTextContent().split("\n"));
			// The node's first data element must carry the same text as its joined label.
			assertEquals(label, n.getElementsByTagName("data").item(0).getTextContent());
			labels.put(n.getAttribute("id"), label);
		}
		NodeList links = doc.getElementsByTagNameNS("http://graphml.graphdrawing.org/xmlns", "edge");
		for (int i = 0; i < links.getLength(); i++)
			edge(edges, ((Element) links.item(i)).getAttribute("source"), ((Element) links.item(i)).getAttribute("target"));
		assertEquals(text(exp.getTopEvent(), gen), text("e0", labels, edges));
	}
}
