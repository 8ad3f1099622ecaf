/*
 * Checks the process model built from each small process in Rules.ljx by comparing the set of
 * complete runs that RunFixtures.runs collects with the expected set, and checks the failure
 * results of the translator and verifier mains. translate takes the root step, the cardinality
 * bound and the recursion bound. With one event kind a run is the space-separated step names; with
 * more kinds each name carries ".KIND".
 */
package laser.littlejil.analysis.tests.verification.run;

import static laser.littlejil.analysis.tests.verification.run.RunFixtures.runs;
import static laser.littlejil.analysis.tests.verification.run.RunFixtures.translate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import laser.littlejil.analysis.translation.adapter.LittleJILVersion;
import laser.littlejil.analysis.translation.configuration.LJProcessProjectInfo;
import laser.littlejil.analysis.verification.configuration.PropelPropertyInfo;
import laser.littlejil.analysis.verification.configuration.VerificationSetting;
import laser.littlejil.analysis.verification.flavers.verification.LjFlaversVerifierMain;
import laser.littlejil.analysis.verification.translation.ModelEvent;
import laser.littlejil.analysis.verification.translation.ProcessModel;
import laser.littlejil.analysis.verification.translation.VerificationTranslatorMain;

import org.junit.Test;

/**
 * The translation rules of the process model on the small processes of Rules.ljx, and the failure
 * results of the launched mains.
 */
public class TranslatorRulesTest {

  /**
   * Runs are compared as sets, so the order of the arguments here does not matter.
   */
  private static Set<String> set(String... runs) {
    return new TreeSet<String>(Arrays.asList(runs));
  }

  @Test
  public void leafEventsAndSequenceAndModelFileRoundTrip() throws Exception {
    ProcessModel m = translate("Seq", 1, 1);
    // All seven kinds are requested, so each name carries its kind, and the single run has all of
    // W's events before R's.
    assertEquals(set("W.POSTED W.STARTED W.DEF W.SEND W.COMPLETED "
        + "R.POSTED R.STARTED R.USE R.RECEIVE R.COMPLETED"),
        runs(m, "POSTED", "STARTED", "DEF", "USE", "SEND", "RECEIVE", "COMPLETED"));
    File f = File.createTempFile("model", ".lts");
    m.save(f.getPath());
    ProcessModel back = ProcessModel.load(f.getPath());
    // The reloaded model must give the same runs and keep each event's path text and step event.
    assertEquals(runs(m, "DEF", "SEND", "COMPLETED"), runs(back, "DEF", "SEND", "COMPLETED"));
    assertTrue(back.getEvents().stream()
        .anyMatch(e -> e.getPathText().equals("Seq/W") && e.getStepEvent().equals("DEF x")));
  }

  @Test
  public void parallelInterleavesChoiceTakesOneTryTakesTheNext() throws Exception {
    ProcessModel par = translate("Par", 1, 1);
    assertEquals(set("A B", "B A"), runs(par, "COMPLETED"));
    // A and B each have three events in a fixed order, and two ordered sequences of three can
    // interleave in 6!/(3!·3!) = 20 ways.
    assertEquals(20, runs(par, "POSTED", "STARTED", "COMPLETED").size());
    // Both alternatives are posted, the one not taken is retracted, and only the other one starts.
    assertEquals(set("A.POSTED B.POSTED A.RETRACTED B.STARTED B.COMPLETED",
        "A.POSTED B.POSTED B.RETRACTED A.STARTED A.COMPLETED"),
        runs(translate("Choice", 1, 1), "POSTED", "RETRACTED", "STARTED", "COMPLETED"));
    // the same step twice under one parent: instances Fail and Fail#2
    assertEquals(set("Fail.COMPLETED", "Fail.TERMINATED Fail#2.COMPLETED",
        "Fail.TERMINATED Fail#2.TERMINATED A.COMPLETED"),
        runs(translate("Try", 1, 1), "COMPLETED", "TERMINATED"));
  }

  @Test
  public void exceptionsGoToTheHandlerAndItsContinuation() throws Exception {
    // In Complete, the run that takes the exception ends after H without reaching B, while in
    // Continue below, B follows H.
    assertEquals(set("Fail.COMPLETED B.COMPLETED", "Fail.EXCEPTION H.COMPLETED"),
        runs(translate("Complete", 1, 1), "EXCEPTION", "COMPLETED"));
    assertEquals(set("Fail B", "H B"), runs(translate("Continue", 1, 1), "COMPLETED"));
    // Rethrow ends terminated, so the outcome text after "TERMINATED " is appended to the run as
    // "!t.E".
    assertEquals(set("Fail", "H !t.E"), runs(translate("Rethrow", 1, 1), "COMPLETED"));
    // a failing prerequisite is caught by the step's own handler
    assertEquals(set("Fail A", "H"), runs(translate("Pre", 1, 1), "COMPLETED"));
    // restarts up to the cardinality bound, new instances each time
    assertEquals(set("Fail", "H Fail#2"), runs(translate("Restart", 1, 1), "COMPLETED"));
    // Cardinality 2 allows one more restart, which adds the run with H#2 and Fail#3.
    assertEquals(set("Fail", "H Fail#2", "H H#2 Fail#3"),
        runs(translate("Restart", 2, 1), "COMPLETED"));
  }

  @Test
  public void loopsAndRecursionAreCutAtTheirBounds() throws Exception {
    // Cardinality 2 admits zero, one or two iterations, and cardinality 0 leaves only the empty
    // run.
    assertEquals(set("", "A", "A A#2"), runs(translate("Loop", 2, 1), "COMPLETED"));
    assertEquals(set(""), runs(translate("Loop", 0, 1), "COMPLETED"));
    assertEquals(set("A", "A Rec"), runs(translate("Rec", 1, 1), "COMPLETED"));
    assertEquals(set("A", "A Rec", "A Rec Rec"), runs(translate("Rec", 1, 2), "COMPLETED"));
    // No event path is longer than four segments, so nesting under Rec stops at recursion bound 2.
    for (ModelEvent e : translate("Rec", 1, 2).getEvents()) {
      assertTrue(e.getPath().size() <= 4);
    }
    try {
      // Endless has no execution that ends within these bounds, so translate throws instead of
      // returning a model.
      translate("Endless", 1, 3);
      fail("a process without an end within the bounds");
    } catch (IllegalStateException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("No execution"));
    }
  }

	/** Failure results of the launched mains: translator on a missing root step, verifier without a model. */
	@Test
	public void mainsReportAMissingRootStepAndAMissingModel() throws Exception {
		// A copy of Rules.ljx in a temporary directory serves as the project, and the root step
		// name Missing matches no step in it.
		File out = RunFixtures.copy("verification/rules/Rules.ljx");
		LJProcessProjectInfo info = new LJProcessProjectInfo();
		info.setLJProjectName(out.getPath());
		info.setModuleName("Rules.ljx");
		info.setRootStepName("Missing");
		info.setVersion(LittleJILVersion.LJ_1_4);
		PropelPropertyInfo p = new PropelPropertyInfo();
		p.setFileName(System.getProperty("lja.examples") + "/properties/OrderHandling.prop");
		p.setPropertyName("EveryOrderShips");
		VerificationSetting s = new VerificationSetting();
		s.setProcessInfo(info);
		s.setPropertyInfo(p);
		// Both mains read this .veri file from the directory, but they take their first two
		// arguments in opposite order.
		s.saveToFile(new File(out, ".veri").getPath());
		StringBuilder log = new StringBuilder();
		assertFalse(VerificationTranslatorMain.run(out.getPath(), ".veri", log));
		assertTrue(log.toString(), log.toString().contains("Translation FAILED: Root step Missing"));
		// Clears the log so that the verifier's check sees only its own output.
		log.setLength(0);
		// The verifier then fails too, and its log message names the model file.
		assertEquals("FAILED", LjFlaversVerifierMain.run(".veri", out.getPath(), log));
		assertTrue(log.toString(), log.toString().contains("Verification FAILED: ") && log.toString().contains(ProcessModel.FILE_NAME));
	}
}
