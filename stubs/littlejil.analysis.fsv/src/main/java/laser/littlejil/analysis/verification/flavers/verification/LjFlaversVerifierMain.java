/*
 * Stub: stands in for the maker's verifier (bundle littlejil.analysis.fsv); the main class the
 * workbench launches in a separate JVM (VerificationLauncher) after the translator.
 */
package laser.littlejil.analysis.verification.flavers.verification;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import laser.littlejil.analysis.trace.LJSimpleTrace;
import laser.littlejil.analysis.trace.LJTraceEvent;
import laser.littlejil.analysis.translation.adapter.StepStateKind;
import laser.littlejil.analysis.translation.utils.FileLock;
import laser.littlejil.analysis.verification.configuration.IPropertyInfo;
import laser.littlejil.analysis.verification.configuration.PropertyAutomaton;
import laser.littlejil.analysis.verification.configuration.VerificationSetting;
import laser.littlejil.analysis.verification.translation.ModelEvent;
import laser.littlejil.analysis.verification.translation.ProcessModel;
import laser.littlejil.analysis.verification.translation.VerificationTranslatorMain;

/**
 * Arguments: the name of the setting file (".veri") and the output folder (may be in double
 * quotes), in that order. Reads the setting and the process model the translator left in the
 * folder, searches it for a violation of the property (ViolationSearch), appends what it checked
 * to ".log", writes a violation to tests/flavers.trace (an LJSimpleTrace; with every process event
 * if the setting asks for the trace on the unoptimized process, else the events bound to property
 * events, the root step's events and how each step ended: COMPLETED, EXCEPTION and TERMINATED), and
 * ends by writing VIOLATION, NO_VIOLATION or FAILED to ".vresult".
 */
public class LjFlaversVerifierMain {

  public static final String RESULT_FILE = ".vresult";

  public static final String LOG_FILE = ".log";

  public static final String TRACE_FILE = "tests" + File.separator + "flavers.trace";

  public static final String VIOLATION = "VIOLATION";

  public static final String NO_VIOLATION = "NO_VIOLATION";

  /** The step events a trace on the optimized process keeps besides the bound ones. */
  private static final List<String> ENDS = Arrays.asList(StepStateKind.COMPLETED.name(),
      StepStateKind.TERMINATED.name(), ModelEvent.EXCEPTION);

  public static void main(String[] args) {
    String setting = args.length > 0 ? args[0] : "";
    // should the folder have been split at its blanks, its parts are joined
    String folder = VerificationTranslatorMain.unquote(String.join(" ",
        Arrays.asList(args).subList(Math.min(1, args.length), args.length)));
    StringBuilder log = new StringBuilder();
    String result = run(setting, folder, log);
    try {
      Files.write(new File(folder, LOG_FILE).toPath(),
          log.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
          StandardOpenOption.APPEND);
      FileLock.write(new File(folder, RESULT_FILE).getPath(), result);
    } catch (IOException e) {
      e.printStackTrace();
      System.exit(1);
    }
    System.exit(0);
  }

  /**
   * Verifies the folder's model against the setting file (relative to folder unless absolute).
   *
   * @return VIOLATION, NO_VIOLATION or FAILED; the report, or the reason of a failure, is appended
   *         to log
   */
  public static String run(String settingFile, String folder, StringBuilder log) {
    File dir = new File(folder);
    File traceFile = new File(dir, TRACE_FILE);
    traceFile.delete();
    log.append("Verification\n");
    try {
      File veri = new File(settingFile).isAbsolute() ? new File(settingFile)
          : new File(dir, settingFile);
      VerificationSetting setting = VerificationSetting.loadFromFile(veri.getPath());
      IPropertyInfo property = setting.getPropertyInfo();
      if (property == null) {
        throw new IllegalArgumentException("The setting names no property");
      }
      ProcessModel model = ProcessModel.load(new File(dir, ProcessModel.FILE_NAME).getPath());
      log.append("  model: ").append(model.getStateCount()).append(" states, ")
          .append(model.getTransitions().size()).append(" transitions\n");
      PropertyAutomaton violation = property.getAutomaton();
      log.append("  property: ").append(property.getPropertyName()).append(" (")
          .append(property.getFileName()).append("), events ").append(violation.getEvents())
          .append(", ").append(violation.getStateCount()).append(" automaton states\n");
      List<PropertyAutomaton> feasible = new ArrayList<PropertyAutomaton>();
      List<String> names = new ArrayList<String>();
      for (IPropertyInfo c : setting.getConstraints()) {
        PropertyAutomaton a = c.getConstraintAutomaton();
        feasible.add(a);
        names.add(c.getPropertyName());
        log.append("  constraint: ").append(c.getPropertyName()).append(" (")
            .append(c.getFileName()).append("), events ").append(a.getEvents()).append(", ")
            .append(a.getStateCount())
            .append(" automaton states\n");
      }
      if (feasible.isEmpty()) {
        log.append("  constraints: none\n");
      }

      ViolationSearch search = new ViolationSearch(model, violation, feasible);
      List<Integer> path = search.run();
      log.append("  product states explored: ").append(search.getExplored())
          .append(", successors pruned: ").append(search.getPruned()).append('\n');
      if (path == null) {
        log.append("Verification result: NO_VIOLATION - the property holds on every execution"
            + (feasible.isEmpty() ? "" : " the constraints allow") + "\n");
        return NO_VIOLATION;
      }

      boolean all = setting.getVerifierSetting().isTraceOnUnoptimizedProcess();
      LJSimpleTrace trace = new LJSimpleTrace();
      trace.setHeader("property", property.getPropertyName());
      if (!names.isEmpty()) {
        trace.setHeader("constraints", String.join(", ", names));
      }
      trace.setHeader("events", all ? "all process events"
          : "events bound to property events, root step events, how each step ended");
      int end = path.isEmpty() ? 0 : model.getTransitions().get(path.get(path.size() - 1))[1];
      trace.setHeader("outcome", model.getOutcome(end));
      for (int t : path) {
        int event = model.getTransitions().get(t)[2];
        if (event >= 0) {
          ModelEvent e = model.getEvents().get(event);
          if (all || !e.getPropertyEvents().isEmpty() || e.getPath().size() == 1
              || ENDS.contains(e.getKind())) {
            trace.addEvent(new LJTraceEvent(e.getPath(), e.getStepEvent(), e.getPropertyEvents()));
          }
        }
      }
      trace.save(traceFile.getPath());
      log.append("  violation: ").append(trace.getEvents().size())
          .append(" trace events, process ").append(model.getOutcome(end))
          .append(", trace written to ").append(TRACE_FILE).append('\n');
      log.append("Verification result: VIOLATION - the property is violated\n");
      return VIOLATION;
    } catch (Throwable t) {
      traceFile.delete();
      log.append("Verification FAILED: ")
          .append(t.getMessage() != null ? t.getMessage() : t.toString()).append('\n');
      StringWriter stack = new StringWriter();
      t.printStackTrace(new PrintWriter(stack));
      log.append(stack);
      return FileLock.FAILED;
    }
  }
}
