package laser.littlejil.analysis.tests.verification.run;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import laser.littlejil.analysis.translation.adapter.lj1_4.ProgramAdapter;
import laser.littlejil.analysis.translation.configuration.StepBoundInfo;
import laser.littlejil.analysis.verification.translation.ModelEvent;
import laser.littlejil.analysis.verification.translation.ProcessModel;
import laser.littlejil.analysis.verification.translation.ProcessTranslator;

import org.eclipse.core.runtime.Platform;

/**
 * Fixtures of data/verification: rules/Rules.ljx, one small process per translation rule.
 */
class RunFixtures {

  /** A new temporary directory holding the given entries of data/ (by their file names). */
  static File copy(String... entries) throws IOException {
    File dir = Files.createTempDirectory("ljverif").toFile();
    for (String e : entries) {
      try (InputStream in = Platform.getBundle("laser.littlejil.analysis.ui.tests")
          .getEntry("data/" + e).openStream()) {
        Files.copy(in, new File(dir, new File(e).getName()).toPath());
      }
    }
    return dir;
  }

  static ProcessModel translate(String root, int cardinality, int recursion) throws Exception {
    StepBoundInfo card = new StepBoundInfo();
    card.setDefaultBound(cardinality);
    StepBoundInfo rec = new StepBoundInfo();
    rec.setDefaultBound(recursion);
    return new ProcessTranslator(ProgramAdapter.loadLjx(copy("verification/rules/Rules.ljx")
        .getPath(), "Rules.ljx", root), card, rec).translate(root);
  }

  /**
   * Every complete execution of the (acyclic) model as the events of the given kinds below the
   * root: "segment" when one kind is given, else "segment.KIND"; a run that ends terminated ends
   * with "!exception".
   */
  static Set<String> runs(ProcessModel m, String... kinds) {
    Set<String> runs = new TreeSet<String>();
    collect(m, 0, new ArrayList<String>(), Arrays.asList(kinds), runs);
    return runs;
  }

  private static void collect(ProcessModel m, int s, List<String> acc, List<String> kinds,
      Set<String> runs) {
    if (m.isFinal(s)) {
      String outcome = m.getOutcome(s);
      runs.add(String.join(" ", acc) + (outcome.startsWith("TERMINATED ")
          ? " !" + outcome.substring("TERMINATED ".length()) : ""));
    }
    for (int t : m.getOutgoing(s)) {
      int[] tr = m.getTransitions().get(t);
      List<String> next = new ArrayList<String>(acc);
      if (tr[2] >= 0) {
        ModelEvent e = m.getEvents().get(tr[2]);
        String last = e.getPath().get(e.getPath().size() - 1);
        if (e.getPath().size() > 1 && kinds.contains(e.getKind())) {
          next.add(kinds.size() == 1 ? last : last + "." + e.getKind());
        }
      }
      collect(m, tr[1], next, kinds, runs);
    }
  }
}
