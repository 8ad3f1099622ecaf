// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// prints a fault tree as GraphML for the yEd graph editor.
package laser.littlejil.analysis.fta.faulttree.printer;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import laser.littlejil.analysis.fta.derivation.configuration.AbstractEventDescGenerator;
import laser.littlejil.analysis.fta.faulttree.EventKind;
import laser.littlejil.analysis.fta.faulttree.FaultTreeEvent;
import laser.littlejil.analysis.fta.faulttree.GateType;
import laser.littlejil.analysis.fta.faulttree.IFaultTree;

/**
 * Prints the nodes and edges of the tree (as FaultTreeDottyPrinter does: events "e&lt;n&gt;", gates
 * "g&lt;n&gt;") into the GraphML skeleton TEMPLATE of the library folder, at its CONTENT marker. Each
 * node holds its full text under the key "description" and a yEd shape node whose label is the text
 * wrapped at the given width.
 */
public class FaultTreeGraphMLPrinter {
	public static final String TEMPLATE = "faulttree-template.graphml";
	public static final String CONTENT = "<!--CONTENT-->";

	private final String libDir_;
	private final int maxLabelWidth_;
	private final AbstractEventDescGenerator descGenerator_;

	/**
	 * @param libDir the folder holding TEMPLATE (the bundle's littlejil-analysis-fta folder)
	 */
	public FaultTreeGraphMLPrinter(String libDir, int maxLabelWidth, AbstractEventDescGenerator descGenerator) {
		libDir_ = libDir;
		maxLabelWidth_ = maxLabelWidth;
		descGenerator_ = descGenerator;
	}

	/**
	 * @throws IOException when the template cannot be read or lacks the CONTENT marker
	 */
	public void print(IFaultTree tree, PrintStream out) throws IOException {
		String template = new String(Files.readAllBytes(new File(libDir_, TEMPLATE).toPath()), StandardCharsets.UTF_8);
		int at = template.indexOf(CONTENT);
		if (at < 0)
			throw new IOException(TEMPLATE + " has no " + CONTENT + " marker");
		out.print(template.substring(0, at));
		Map<FaultTreeEvent, Integer> ids = PrinterSupport.number(tree.getTopEvent());
		int edge = 0;
		for (FaultTreeEvent e : ids.keySet()) {
			int id = ids.get(e);
			String text = descGenerator_.getDescription(e);
			node(out, "e" + id, text, PrinterSupport.wrap(text, maxLabelWidth_), shape(e), e.isBasic() ? "#FFFFCC" : "#CCE5FF");
			if (e.isBasic())
				continue;
			String gate = e.getGate().name();
			node(out, "g" + id, gate, List.of(gate), e.getGate() == GateType.AND ? "trapezoid" : "triangle", "#E0E0E0");
			out.println("    <edge id=\"x" + (edge++) + "\" source=\"e" + id + "\" target=\"g" + id + "\"/>");
			for (FaultTreeEvent c : e.getChildren())
				out.println("    <edge id=\"x" + (edge++) + "\" source=\"g" + id + "\" target=\"e" + ids.get(c) + "\"/>");
		}
		out.print(template.substring(at + CONTENT.length()));
		out.flush();
	}

	private static void node(PrintStream out, String id, String text, List<String> lines, String shape, String color) {
		int width = 0;
		for (String l : lines)
			width = Math.max(width, l.length());
		out.println("    <node id=\"" + id + "\">");
		out.println("      <data key=\"description\">" + xml(text) + "</data>");
		out.println("      <data key=\"graphics\"><y:ShapeNode>");
		out.println("        <y:Geometry width=\"" + (width * 7 + 20) + "\" height=\"" + (lines.size() * 16 + 14) + "\"/>");
		out.println("        <y:Fill color=\"" + color + "\"/>");
		out.println("        <y:NodeLabel>" + xml(String.join("\n", lines)) + "</y:NodeLabel>");
		out.println("        <y:Shape type=\"" + shape + "\"/>");
		out.println("      </y:ShapeNode></data>");
		out.println("    </node>");
	}

	private static String shape(FaultTreeEvent e) {
		if (!e.isBasic())
			return "rectangle";
		if (e.getKind().isCondition())
			return "hexagon";
		return e.getKind() == EventKind.UNDEVELOPED ? "diamond" : "ellipse";
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
