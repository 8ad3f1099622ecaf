package laser.littlejil.analysis.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;

/**
 * Runs every *Test class of this bundle inside the running workbench once it has started, when the
 * system property lja.test is true (lja.test.filter, a regular expression, narrows the classes).
 * Prints "N passed, N failed" and ends the workbench process: exit code 0 only when tests ran and
 * none failed.
 */
public class TestRunner implements IStartup {

  @Override
  public void earlyStartup() {
    if (!Boolean.getBoolean("lja.test")) {
      return;
    }
    int code = 1;
    try {
      List<Class<?>> classes = findTestClasses();
      Result result = new JUnitCore().run(classes.toArray(new Class<?>[0]));
      for (Failure failure : result.getFailures()) {
        System.out.println("FAILED " + failure.getTestHeader());
        System.out.println(failure.getTrace());
      }
      int failed = result.getFailureCount();
      System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
      code = (failed == 0 && result.getRunCount() > 0) ? 0 : 1;
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      System.out.flush();
      // Halted from the UI thread: halting while that thread is inside an X11 call can deadlock
      // the JVM's exit.
      int exit = code;
      try {
        Display.getDefault().syncExec(() -> Runtime.getRuntime().halt(exit));
      } finally {
        Runtime.getRuntime().halt(code);
      }
    }
  }

  private List<Class<?>> findTestClasses() throws ClassNotFoundException {
    Bundle bundle = Platform.getBundle("laser.littlejil.analysis.ui.tests");
    String filter = System.getProperty("lja.test.filter", ".*");
    List<Class<?>> classes = new ArrayList<Class<?>>();
    Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
    List<String> names = new ArrayList<String>();
    while (entries != null && entries.hasMoreElements()) {
      String path = entries.nextElement().getPath();
      String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
      if (!name.contains("$") && name.matches(filter)) {
        names.add(name);
      }
    }
    Collections.sort(names);
    for (String name : names) {
      classes.add(bundle.loadClass(name));
    }
    return classes;
  }
}
