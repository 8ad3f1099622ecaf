/*
 * Shared fixtures for the FTA tests: the example process and its FTA settings are found under the
 * folder named by the lja.examples system property, and the module Drafts.ljx comes from this test
 * bundle. Programs are loaded with ProgramAdapter.loadLjx from a directory, a file name and a root
 * step. derive reads a .fta setting as DialogSettings sections and derives its top event against
 * the OrderHandling program. basicEvents and key give the same "KIND step=...&artifact=..." form,
 * so sets of keys can be compared directly.
 */
package laser.littlejil.analysis.tests.fta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

import laser.littlejil.analysis.fta.derivation.FaultTreeDerivation;
import laser.littlejil.analysis.fta.derivation.configuration.TopEventDefinition;
import laser.littlejil.analysis.fta.derivation.configuration.TopEventDefinitionXML;
import laser.littlejil.analysis.fta.faulttree.FaultTree;
import laser.littlejil.analysis.fta.faulttree.FaultTreeEvent;
import laser.littlejil.analysis.translation.adapter.ILJProgram;
import laser.littlejil.analysis.translation.adapter.lj1_4.ProgramAdapter;
import laser.littlejil.analysis.translation.configuration.StepBoundInfo;
import laser.littlejil.analysis.translation.configuration.xml.StepBoundInfoXML;
import laser.littlejil.analysis.translation.utils.DialogSettings;

import org.eclipse.core.runtime.Platform;

/**
 * The example process and its FTA settings (examples/process, examples/fta; the folder is the
 * system property lja.examples) and the fixture module data/fta/Drafts.ljx.
 */
class FtaFixtures {
	static File example(String path) {
		return new File(System.getProperty("lja.examples"), path);
	}

	static ILJProgram orderHandling() throws IOException {
		// The program is loaded from the example's OrderHandling directory, file
		// OrderHandling.ljx, with HandleOrder as the root step.
		return ProgramAdapter.loadLjx(example("process/OrderHandling").getPath(), "OrderHandling.ljx", "HandleOrder");
	}

	static ILJProgram drafts() throws IOException {
		// loadLjx reads from a directory, so the bundle entry is copied into a new temporary
		// directory, and each call creates another one.
		File dir = Files.createTempDirectory("ftaproject").toFile();
		try (InputStream in = Platform.getBundle("laser.littlejil.analysis.ui.tests").getEntry("data/fta/Drafts.ljx").openStream()) {
			Files.copy(in, new File(dir, "Drafts.ljx").toPath());
		}
		return ProgramAdapter.loadLjx(dir.getPath(), "Drafts.ljx", "Write");
	}

	/** The fault tree of the top event of an example setting, with its cardinality bound. */
	static FaultTree derive(String setting) throws Exception {
		DialogSettings s = new DialogSettings(null);
		s.load(example("fta/" + setting).getPath());
		TopEventDefinition top = new TopEventDefinition();
		TopEventDefinitionXML.load(top, s.getSection("event_definitions"));
		StepBoundInfo cardinality = new StepBoundInfo();
		StepBoundInfoXML.load(cardinality, s.getSection("cardinality_bound"));
		// Only the event definition and the cardinality bound come from the file; the recursion
		// bound is always a fresh StepBoundInfo.
		return new FaultTreeDerivation(orderHandling(), cardinality, new StepBoundInfo()).derive(top);
	}

	/** The keys of the tree's basic events. */
	static Set<String> basicEvents(FaultTree tree) {
		// LinkedHashSet keeps the tree's order and drops repeated keys of equal events.
		Set<String> keys = new LinkedHashSet<String>();
		for (FaultTreeEvent e : tree.getEvents()) {
			if (e.isBasic())
				keys.add(e.getKey());
		}
		return keys;
	}

	static String key(String kind, String step, String artifact) {
		// For example key("CHECK_FAILS", "CheckReceipt", "receipt") gives "CHECK_FAILS
		// step=CheckReceipt&artifact=receipt".
		return kind + " step=" + step + "&artifact=" + artifact;
	}
}
