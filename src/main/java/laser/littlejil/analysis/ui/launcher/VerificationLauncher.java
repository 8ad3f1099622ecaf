/*
 * Builds the JVM launch for the FLAVERS-based verifier. init puts the default JVM's libraries on
 * the classpath, then the verifier jars from LibraryPath. setArguments adds the heap sizes as JVM
 * options and the setting file and working directory as program arguments.
 */
package laser.littlejil.analysis.ui.launcher;

import java.util.List;

import laser.littlejil.analysis.LJAnalysisPlugin;
import laser.littlejil.analysis.verification.flavers.verification.LjFlaversVerifierMain;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.LibraryLocation;

public class VerificationLauncher extends JavaAppLauncher {

  public static final String MAIN_CLASS = LjFlaversVerifierMain.class.getName();

  @Override
  protected void init() throws CoreException {
    IVMInstall jvm = getJVM();

    IPath path = JavaRuntime.newJREContainerPath(jvm);
    setJvmPath(path.toPortableString());

    LibraryLocation[] libs = JavaRuntime.getLibraryLocations(jvm);

    for (LibraryLocation lib : libs) {
      addClassPath(lib);
    }

    setAppMainClassName(MAIN_CLASS);

    // Any failure while resolving the jars is wrapped in a CoreException.
    try {
      List<IPath> paths = LibraryPath.getLibPathsForVerifier();
      for (IPath p : paths) {
        addClassPath(p);
        LJAnalysisPlugin.log(IStatus.INFO, p.toString(), null);
      }
    } catch (Exception e) {
      throw new CoreException(new Status(IStatus.ERROR, "laser.littlejil.analysis.ui", e
          .getMessage(), e));
    }
  }

  /**
   * Sizes are in megabytes; for example xms=256 and xmx=1024 give "-Xms256M" and "-Xmx1024M". Here
   * the config name comes before the quoted path, the reverse of TranslationLauncher's order.
   */
  public void setArguments(int xms, int xmx, String path, String config) {
    addJvmArguments("-Xms" + xms + "M");
    addJvmArguments("-Xmx" + xmx + "M");
    addAppArguments(config);
    String quotedPath = '"' + path + '"';
    addAppArguments(quotedPath);
  }

  private IVMInstall getJVM() throws CoreException {

    return JavaRuntime.getDefaultVMInstall();

  }
}
