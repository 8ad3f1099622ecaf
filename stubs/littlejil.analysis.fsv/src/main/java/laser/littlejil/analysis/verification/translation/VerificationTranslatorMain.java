/*
 * Stub: stands in for the maker's verification translator (bundle littlejil.analysis.fsv); the
 * main class the workbench launches in a separate JVM (TranslationLauncher).
 */
package laser.littlejil.analysis.verification.translation;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import laser.littlejil.analysis.translation.adapter.ILJProgram;
import laser.littlejil.analysis.translation.configuration.IProcessInfo;
import laser.littlejil.analysis.translation.configuration.StepBoundInfo;
import laser.littlejil.analysis.translation.utils.FileLock;
import laser.littlejil.analysis.verification.configuration.VerificationSetting;
import laser.littlejil.analysis.verification.flavers.verification.LjFlaversVerifierMain;

/**
 * Arguments: the output folder (may be in double quotes) and the name of the setting file in it
 * (".veri"). Loads the setting and its process, writes the process model ({@value
 * ProcessModel#FILE_NAME}, see ProcessModel) with its events bound to property events, writes a
 * report to ".log", and ends by writing SUCCEEDED or FAILED to ".tresult".
 */
public class VerificationTranslatorMain {

  public static final String RESULT_FILE = ".tresult";

  public static final String LOG_FILE = ".log";

  public static void main(String[] args) {
    // the folder comes first; should it have been split at its blanks, its parts are joined
    String folder = unquote(String.join(" ",
        Arrays.asList(args).subList(0, Math.max(0, args.length - 1))));
    String setting = args.length > 0 ? args[args.length - 1] : "";
    StringBuilder log = new StringBuilder();
    String result = run(folder, setting, log) ? FileLock.SUCCEEDED : FileLock.FAILED;
    try {
      Files.write(new File(folder, LOG_FILE).toPath(),
          log.toString().getBytes(StandardCharsets.UTF_8));
      FileLock.write(new File(folder, RESULT_FILE).getPath(), result);
    } catch (IOException e) {
      e.printStackTrace();
      System.exit(1);
    }
    System.exit(0);
  }

  /**
   * Translates the setting file (relative to folder unless absolute) into the folder's model.
   *
   * @return whether it succeeded; the report, or the reason of a failure, is appended to log
   */
  public static boolean run(String folder, String settingFile, StringBuilder log) {
    File dir = new File(folder);
    File model = new File(dir, ProcessModel.FILE_NAME);
    model.delete();
    new File(dir, LjFlaversVerifierMain.TRACE_FILE).delete();
    log.append("Translation\n");
    try {
      File veri = new File(settingFile).isAbsolute() ? new File(settingFile)
          : new File(dir, settingFile);
      log.append("  setting: ").append(veri.getPath()).append('\n');
      VerificationSetting setting = VerificationSetting.loadFromFile(veri.getPath());
      IProcessInfo info = setting.getProcessInfo();
      if (info == null) {
        throw new IllegalArgumentException("The setting names no process");
      }
      log.append("  process: ").append(info.getProcessName()).append('\n');
      ILJProgram program = info.getProcess();
      log.append("  root step: ").append(program.getRootStep().getStepName()).append('\n');
      log.append("  cardinality bound: ").append(bounds(setting.getCardinalityBoundInfo()))
          .append('\n');
      log.append("  recursion bound: ").append(bounds(setting.getRecursionBoundInfo()))
          .append('\n');

      ProcessTranslator translator = new ProcessTranslator(program,
          setting.getCardinalityBoundInfo(), setting.getRecursionBoundInfo());
      ProcessModel m = translator.translate(info.getProcessName());
      for (String note : translator.getNotes()) {
        log.append("  ").append(note).append('\n');
      }
      Map<String, Integer> counts = EventBinder.bind(m, setting.getEventDefinitions());
      for (Map.Entry<String, Integer> c : counts.entrySet()) {
        log.append("  property event ").append(c.getKey()).append(": ").append(c.getValue())
            .append(" process event(s)").append(c.getValue() == 0 ? " - WARNING: never occurs" : "")
            .append('\n');
      }
      m.save(model.getPath());
      log.append("  model: ").append(m.getStateCount()).append(" states, ")
          .append(m.getTransitions().size()).append(" transitions, ").append(m.getEvents().size())
          .append(" events, ").append(m.getFinals().size()).append(" end states, written to ")
          .append(model.getName()).append('\n');
      log.append("Translation SUCCEEDED\n");
      return true;
    } catch (Throwable t) {
      model.delete();
      log.append("Translation FAILED: ")
          .append(t.getMessage() != null ? t.getMessage() : t.toString()).append('\n');
      StringWriter trace = new StringWriter();
      t.printStackTrace(new PrintWriter(trace));
      log.append(trace);
      return false;
    }
  }

  private static String bounds(StepBoundInfo info) {
    StringBuilder sb = new StringBuilder("default ").append(info.getDefaultBound());
    for (String step : info.getAllSpecificSteps()) {
      sb.append(", ").append(step).append(' ').append(info.getBound(step));
    }
    return sb.toString();
  }

  /** The argument without surrounding double quotes. */
  public static String unquote(String arg) {
    String s = arg.trim();
    if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
      s = s.substring(1, s.length() - 1);
    }
    return s;
  }
}
