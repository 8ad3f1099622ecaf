// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// prints a fault tree for Graphviz.
package laser.littlejil.analysis.fta.faulttree.printer;

import java.io.PrintStream;
import java.util.Map;

import laser.littlejil.analysis.fta.derivation.configuration.AbstractEventDescGenerator;
import laser.littlejil.analysis.fta.faulttree.EventKind;
import laser.littlejil.analysis.fta.faulttree.FaultTreeEvent;
import laser.littlejil.analysis.fta.faulttree.GateType;
import laser.littlejil.analysis.fta.faulttree.IFaultTree;

/**
 * Prints a digraph: each event is a node "e&lt;n&gt;" labelled with its text (a box, or for basic
 * events an ellipse, a house for a condition, a diamond when undeveloped); an event with causes
 * has a gate node "g&lt;n&gt;" labelled AND or OR, with edges event -&gt; gate -&gt; each cause. An
 * event shared by several events is printed once.
 */
public class FaultTreeDottyPrinter {
	private final int maxLabelWidth_;
	private final AbstractEventDescGenerator descGenerator_;

	public FaultTreeDottyPrinter(int maxLabelWidth, AbstractEventDescGenerator descGenerator) {
		maxLabelWidth_ = maxLabelWidth;
		descGenerator_ = descGenerator;
	}

	public void print(IFaultTree tree, PrintStream out) {
		Map<FaultTreeEvent, Integer> ids = PrinterSupport.number(tree.getTopEvent());
		out.println("digraph FaultTree {");
		out.println("  node [fontname=\"Helvetica\", fontsize=10];");
		out.println("  edge [arrowhead=none];");
		for (FaultTreeEvent e : ids.keySet()) {
			int id = ids.get(e);
			out.println("  e" + id + " [shape=" + shape(e) + ", label=\"" + label(descGenerator_.getDescription(e)) + "\"];");
			if (e.isBasic())
				continue;
			out.println("  g" + id + " [shape=" + (e.getGate() == GateType.AND ? "trapezium" : "invtriangle")
					+ ", label=\"" + e.getGate().name() + "\"];");
			out.println("  e" + id + " -> g" + id + ";");
			for (FaultTreeEvent c : e.getChildren())
				out.println("  g" + id + " -> e" + ids.get(c) + ";");
		}
		out.println("}");
		out.flush();
	}

	private static String shape(FaultTreeEvent e) {
		if (!e.isBasic())
			return "box";
		if (e.getKind().isCondition())
			return "house";
		return e.getKind() == EventKind.UNDEVELOPED ? "diamond" : "ellipse";
	}

	private String label(String text) {
		StringBuilder b = new StringBuilder();
		for (String line : PrinterSupport.wrap(text, maxLabelWidth_)) {
			if (b.length() > 0)
				b.append("\\n");
			b.append(line.replace("\\", "\\\\").replace("\"", "\\\""));
		}
		return b.toString();
	}
}
