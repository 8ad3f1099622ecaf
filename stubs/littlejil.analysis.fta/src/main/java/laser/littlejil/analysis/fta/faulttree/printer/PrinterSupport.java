// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// what both fault-tree printers need.
package laser.littlejil.analysis.fta.faulttree.printer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import laser.littlejil.analysis.fta.faulttree.FaultTreeEvent;

class PrinterSupport {
	/**
	 * Numbers each distinct event once, top event 0, depth first with causes in order; the map
	 * iterates in that order.
	 */
	static Map<FaultTreeEvent, Integer> number(FaultTreeEvent top) {
		// events do not override equals, so the map tells them apart by identity
		Map<FaultTreeEvent, Integer> ids = new LinkedHashMap<FaultTreeEvent, Integer>();
		number(top, ids);
		return ids;
	}

	private static void number(FaultTreeEvent e, Map<FaultTreeEvent, Integer> ids) {
		if (ids.containsKey(e))
			return;
		ids.put(e, ids.size());
		for (FaultTreeEvent c : e.getChildren())
			number(c, ids);
	}

	/**
	 * Breaks text at spaces into lines of at most width characters; a longer word is cut. A width
	 * below 1 keeps the text on one line.
	 */
	static List<String> wrap(String text, int width) {
		List<String> lines = new ArrayList<String>();
		if (width < 1) {
			lines.add(text);
			return lines;
		}
		StringBuilder line = new StringBuilder();
		for (String word : text.trim().split("\\s+")) {
			while (word.length() > width) {
				if (line.length() > 0) {
					lines.add(line.toString());
					line.setLength(0);
				}
				lines.add(word.substring(0, width));
				word = word.substring(width);
			}
			if (line.length() > 0 && line.length() + 1 + word.length() > width) {
				lines.add(line.toString());
				line.setLength(0);
			}
			if (line.length() > 0)
				line.append(' ');
			line.append(word);
		}
		if (line.length() > 0 || lines.isEmpty())
			lines.add(line.toString());
		return lines;
	}
}
