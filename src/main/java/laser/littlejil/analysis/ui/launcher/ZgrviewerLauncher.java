/*
 * Starts the ZGRViewer graph viewer in a separate JVM on a given dot file. init puts the default
 * JVM's libraries and then the viewer's jars, taken from the lib folder under the constructor's
 * path, on the classpath, and passes the dot file as a program argument.
 */
package laser.littlejil.analysis.ui.launcher;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.LibraryLocation;

public class ZgrviewerLauncher extends JavaAppLauncher {

  private static final String MAIN_CLASS = "net.claribole.zgrviewer.ZGRViewer";
  /**
   * Jar names resolved under path_ + "/lib/", for example "/opt/zgr/lib/zvtm.jar" when path_ is
   * "/opt/zgr".
   */
  private static final String[] jars = { "zvtm.jar", "zgrviewer.jar", "xercesImpl.jar",
      "xml-apis.jar", "antlr-2.7.5.jar" };

  private String path_;
  private String dotFileName_;

  public ZgrviewerLauncher(String path, String dotFileName) {
    path_ = path;
    dotFileName_ = dotFileName;
  }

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

    try {
      for (String jar : jars) {
        addClassPath(path_ + "/lib/" + jar);
      }
    } catch (Exception e) {
      throw new CoreException(new Status(IStatus.ERROR, "laser.littlejil.analysis.ui", e
          .getMessage(), e));
    }

    // The option goes before the file name so the viewer receives the dot file right after it.
    addAppArguments(" -Pdot ");
    addAppArguments(dotFileName_);

  }

  private IVMInstall getJVM() throws CoreException {

    return JavaRuntime.getDefaultVMInstall();

  }
}
