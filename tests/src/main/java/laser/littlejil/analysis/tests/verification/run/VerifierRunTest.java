package laser.littlejil.analysis.tests.verification.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import laser.littlejil.analysis.trace.LJSimpleTrace;
import laser.littlejil.analysis.trace.LJTraceEvent;
import laser.littlejil.analysis.translation.adapter.LittleJILVersion;
import laser.littlejil.analysis.translation.adapter.StepStateKind;
import laser.littlejil.analysis.translation.configuration.LJProcessProjectInfo;
import laser.littlejil.analysis.translation.configuration.StepPatternSerialization;
import laser.littlejil.analysis.verification.configuration.PropertyAutomaton;
import laser.littlejil.analysis.verification.configuration.PropertyAutomaton.Kind;
import laser.littlejil.analysis.verification.configuration.QrePropertyInfo;
import laser.littlejil.analysis.verification.configuration.VerificationSetting;
import laser.littlejil.analysis.verification.configuration.binding.EventBindingFactory;
import laser.littlejil.analysis.verification.configuration.binding.EventDefinitions;
import laser.littlejil.analysis.verification.flavers.verification.LjFlaversVerifierMain;
import laser.littlejil.analysis.verification.flavers.verification.ViolationSearch;
import laser.littlejil.analysis.verification.translation.EventBinder;
import laser.littlejil.analysis.verification.translation.ModelEvent;
import laser.littlejil.analysis.verification.translation.ProcessModel;
import laser.littlejil.analysis.verification.translation.VerificationTranslatorMain;

import org.junit.Test;

/**
 * The verifier's search and both launched mains, run in this JVM, on the processes of Rules.ljx.
 */
public class VerifierRunTest {

  /** Event a is bound to A completing, b to B completing. */
  private static EventDefinitions bindings(String root) {
    EventDefinitions d = new EventDefinitions();
    for (String e : new String[] {"a", "b"}) {
      d.addEventBinding(e, EventBindingFactory.getInstance().newStepStateEventBinding(
          StepPatternSerialization.parse(root + ":" + e.toUpperCase()), StepStateKind.COMPLETED));
    }
    return d;
  }

  /** Over {a, b}: VIOLATION automaton of "no a after b", FEASIBLE automaton of "no b". */
  private static final PropertyAutomaton A_AFTER_B = PropertyAutomaton.of(Kind.VIOLATION,
      Arrays.asList("a", "b"), new int[][] {{0, 1}, {2, 1}, {2, 2}},
      new boolean[] {false, false, true});

  private static final PropertyAutomaton NO_B = PropertyAutomaton.of(Kind.FEASIBLE,
      Arrays.asList("b"), new int[][] {{1}, {1}}, new boolean[] {true, false});

  private static List<String> bound(ProcessModel m, List<Integer> path) {
    List<String> events = new ArrayList<String>();
    for (int t : path) {
      int e = m.getTransitions().get(t)[2];
      if (e >= 0) {
        events.addAll(m.getEvents().get(e).getPropertyEvents());
      }
    }
    return events;
  }

  @Test
  public void searchFindsViolationsThatConstraintsAllowOnly() throws Exception {
    ProcessModel par = RunFixtures.translate("Par", 1, 1);
    EventBinder.bind(par, bindings("Par"));
    List<Integer> path = new ViolationSearch(par, A_AFTER_B,
        Collections.<PropertyAutomaton>emptyList()).run();
    assertEquals(Arrays.asList("b", "a"), bound(par, path));
    assertTrue(par.isFinal(par.getTransitions().get(path.get(path.size() - 1))[1]));

    ViolationSearch constrained = new ViolationSearch(par, A_AFTER_B, Arrays.asList(NO_B));
    assertNull(constrained.run());
    assertTrue(constrained.getPruned() > 0);

    // a pattern naming another parent binds nothing, so b never occurs
    ProcessModel other = RunFixtures.translate("Par", 1, 1);
    EventBinder.bind(other, bindings("Choice"));
    for (ModelEvent e : other.getEvents()) {
      assertTrue(e.getPropertyEvents().isEmpty());
    }
    assertNull(new ViolationSearch(other, A_AFTER_B, Collections.<PropertyAutomaton>emptyList())
        .run());
  }

  @Test
  public void mainsWriteVerdictTraceLogAndFailures() throws Exception {
    File process = RunFixtures.copy("verification/rules/Rules.ljx");
    File out = Files.createTempDirectory("verif out").toFile();
    File qre = new File(out, "p.qre");
    Files.write(qre.toPath(), "events: a, b\nviolation: .* b .* a .*\n".getBytes());
    File noB = new File(out, "c.qre");
    Files.write(noB.toPath(), "events: b\nproperty: [-b]*\n".getBytes());

    VerificationSetting s = new VerificationSetting();
    LJProcessProjectInfo info = new LJProcessProjectInfo();
    info.setLJProjectName(process.getPath());
    info.setModuleName("Rules.ljx");
    info.setRootStepName("Par");
    info.setVersion(LittleJILVersion.LJ_1_4);
    s.setProcessInfo(info);
    QrePropertyInfo p = new QrePropertyInfo();
    p.setFileName(qre.getPath());
    s.setPropertyInfo(p);
    s.setEventDefinitions(bindings("Par"));
    s.saveToFile(new File(out, ".veri").getPath());

    StringBuilder log = new StringBuilder();
    assertTrue(log.toString(), VerificationTranslatorMain.run(out.getPath(), ".veri", log));
    assertEquals(LjFlaversVerifierMain.VIOLATION, LjFlaversVerifierMain.run(".veri",
        out.getPath(), log));
    LJSimpleTrace trace = new LJSimpleTrace();
    trace.load(new File(out, "tests/flavers.trace").getPath());
    List<String> lines = new ArrayList<String>();
    for (LJTraceEvent e : trace.getEvents()) {
      lines.add(e.getStepPathText() + " " + e.getStepEvent() + " " + e.getPropertyEvents());
    }
    // not on the unoptimized process: the bound events and the root's
    assertEquals(Arrays.asList("Par POSTED []", "Par STARTED []", "Par/B COMPLETED [b]",
        "Par/A COMPLETED [a]", "Par COMPLETED []"), lines);

    s.getVerifierSetting().setTraceOnUnoptimizedProcess(true);
    s.saveToFile(new File(out, ".veri").getPath());
    LjFlaversVerifierMain.run(".veri", out.getPath(), log);
    trace.load(new File(out, "tests/flavers.trace").getPath());
    assertEquals(9, trace.getEvents().size());

    QrePropertyInfo c = new QrePropertyInfo();
    c.setFileName(noB.getPath());
    s.getConstraints().add(c);
    s.saveToFile(new File(out, ".veri").getPath());
    assertEquals(LjFlaversVerifierMain.NO_VIOLATION, LjFlaversVerifierMain.run(".veri",
        out.getPath(), log));
    assertFalse(new File(out, "tests/flavers.trace").exists());
    assertTrue(log.toString(), log.toString().contains("constraint: c"));

    // errors: the verifier without a model, the translator on a missing root step
    new File(out, ProcessModel.FILE_NAME).delete();
    assertEquals("FAILED", LjFlaversVerifierMain.run(".veri", out.getPath(), log));
    info.setRootStepName("Missing");
    s.saveToFile(new File(out, ".veri").getPath());
    log.setLength(0);
    assertFalse(VerificationTranslatorMain.run(out.getPath(), ".veri", log));
    assertTrue(log.toString(), log.toString().contains("Translation FAILED: Root step Missing"));
  }
}
