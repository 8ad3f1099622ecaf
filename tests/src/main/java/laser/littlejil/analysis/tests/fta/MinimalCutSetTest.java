/*
 * Checks minimal cut sets computed through the Espresso program found by LibraryPath against a
 * small tree worked out by hand. tree() builds an AND of two ORs and a condition. compute wraps
 * the tree in derivation results and runs the analysis, and describe prints each cut set with both
 * of its sizes and its event descriptions. The second test also saves and reloads the cut sets,
 * prints them to a text file, filters them by size and builds the mini tree of one cut set.
 */
package laser.littlejil.analysis.tests.fta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import laser.littlejil.analysis.fta.derivation.FaultTreeDerivationResults;
import laser.littlejil.analysis.fta.derivation.configuration.AbstractEventDescGenerator;
import laser.littlejil.analysis.fta.derivation.configuration.EventDescriptionTemplates;
import laser.littlejil.analysis.fta.faulttree.EventKind;
import laser.littlejil.analysis.fta.faulttree.FaultTree;
import laser.littlejil.analysis.fta.faulttree.FaultTreeEvent;
import laser.littlejil.analysis.fta.faulttree.GateType;
import laser.littlejil.analysis.fta.faulttree.IFaultTree;
import laser.littlejil.analysis.fta.qualitative.MinimalCutSetAnalysis;
import laser.littlejil.analysis.fta.qualitative.mcs.MiniFaultTreeGenerator;
import laser.littlejil.analysis.fta.qualitative.mcs.MinimalCutSet;
import laser.littlejil.analysis.fta.qualitative.mcs.MinimalCutSets;
import laser.littlejil.analysis.ui.launcher.LibraryPath;

import org.junit.Test;

/**
 * Minimal cut sets computed by the bundle's Espresso program, against ones worked out by hand.
 */
public class MinimalCutSetTest {

	/**
	 * top = (a + b)(a + c) d with d a condition: by hand a d + b c d (a d absorbs a c d and a b d).
	 * The two a's are separate objects with one key.
	 */
	static FaultTree tree() {
		// With the default templates, this event is described as "E is thrown within D".
		FaultTreeEvent d = new FaultTreeEvent(EventKind.EXCEPTION_THROWN, "D", "E");
		FaultTreeEvent or1 = new FaultTreeEvent(EventKind.WRONG_INPUT, GateType.OR, "T", "x");
		or1.addChild(new FaultTreeEvent(EventKind.STEP_ERROR, "A", "x"));
		or1.addChild(new FaultTreeEvent(EventKind.STEP_ERROR, "B", "x"));
		FaultTreeEvent or2 = new FaultTreeEvent(EventKind.WRONG_INPUT, GateType.OR, "T", "y");
		// A second object with the same kind, step and artifact as the A under or1; the analysis
		// must treat the two as one event.
		or2.addChild(new FaultTreeEvent(EventKind.STEP_ERROR, "A", "x"));
		or2.addChild(new FaultTreeEvent(EventKind.STEP_ERROR, "C", "x"));
		FaultTreeEvent top = new FaultTreeEvent(EventKind.WRONG_OUTPUT, GateType.AND, "T", "z");
		top.setChildren(new ArrayList<FaultTreeEvent>(Arrays.asList(or1, or2, d)));
		return new FaultTree(top);
	}

	static MinimalCutSets compute(IFaultTree tree) throws Exception {
		return new MinimalCutSetAnalysis(new FaultTreeDerivationResults(tree), LibraryPath.getEspressoPath()).computeMCS(null);
	}

	private static String describe(MinimalCutSets mcss, AbstractEventDescGenerator gen) {
		List<String> ret = new ArrayList<String>();
		for (MinimalCutSet m : mcss.getMCSs(0))
			ret.add(m.size(true) + "/" + m.size(false) + " " + m.toStringList(true, gen));
		return ret.toString();
	}

	@Test
	public void espressoGivesTheHandWorkedCutSets() throws Exception {
		FaultTree tree = tree();
		AbstractEventDescGenerator gen = tree.getEventDescGenerator(new EventDescriptionTemplates());
		assertEquals("[2/1 [A produces a wrong x, E is thrown within D], "
				+ "3/2 [B produces a wrong x, C produces a wrong x, E is thrown within D]]", describe(compute(tree), gen));
	}

	@Test
	public void cutSetsSurviveSaveAndLoadAndGiveTheirMiniTree() throws Exception {
		FaultTree tree = tree();
		AbstractEventDescGenerator gen = tree.getEventDescGenerator(new EventDescriptionTemplates());
		MinimalCutSets mcss = compute(tree);
		File dir = Files.createTempDirectory("mcs").toFile();
		mcss.save(dir + "/MCSs");
		assertEquals(describe(mcss, gen), describe(MinimalCutSets.load(dir + "/MCSs"), gen));
		mcss.print(dir + "/mcs.txt", gen);
		String text = new String(Files.readAllBytes(new File(dir, "mcs.txt").toPath()));
		// The printed file counts two cut sets, and it gives MCS 2 the size 2, the count without
		// d.
		assertTrue(text, text.startsWith("Minimal cut sets: 2") && text.contains("MCS 2 (size 2):\n  - B produces a wrong x"));
		// With 0 both cut sets come back from getMCSs; with 2 only one does.
		assertEquals(1, mcss.getMCSs(2).size());
		// {b, c, d}: each OR keeps only the cause that occurs
		IFaultTree mini = new MiniFaultTreeGenerator(mcss.getMCSs(0).get(1), tree).generate();
		List<String> shape = new ArrayList<String>();
		for (FaultTreeEvent e : ((FaultTree) mini).getEvents())
			shape.add(e.getKind() + "/" + e.getChildren().size());
		// Events come children first: B under or1, C under or2, then d, and the top AND keeps all
		// three of its causes.
		assertEquals("[STEP_ERROR/0, WRONG_INPUT/1, STEP_ERROR/0, WRONG_INPUT/1, EXCEPTION_THROWN/0, WRONG_OUTPUT/3]", shape.toString());
	}
}
