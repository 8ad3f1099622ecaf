/*
 * Builds the JVM launch for the verification translator. init assembles the classpath in a fixed
 * order: the default JVM's own libraries, then the translator jars from LibraryPath, then each
 * artifact classpath entry from the verification setting. setArguments passes the working
 * directory and setting file name, and refreshProject reloads the project's resources after the
 * translator writes its output.
 */
package laser.littlejil.analysis.ui.launcher;

import java.io.File;
import java.util.List;

import laser.littlejil.analysis.LJAnalysisPlugin;
import laser.littlejil.analysis.verification.configuration.VerificationSetting;
import laser.littlejil.analysis.verification.translation.VerificationTranslatorMain;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.LibraryLocation;

public class TranslationLauncher extends JavaAppLauncher {

  public static final String MAIN_CLASS = VerificationTranslatorMain.class.getName();
  /**
   * Only used by refreshProject.
   */
  private IProject project_;

  private VerificationSetting setting_;

  public TranslationLauncher(
      IProject project,
      VerificationSetting setting) {
    project_ = project;
    setting_ = setting;

  }

  @Override
  protected void init() throws CoreException {
    IVMInstall jvm = getJVM();

    IPath path = JavaRuntime.newJREContainerPath(jvm);
    setJvmPath(path.toPortableString());

    // The JRE's libraries go onto the classpath first, ahead of the tool jars.
    LibraryLocation[] libs = JavaRuntime.getLibraryLocations(jvm);
    for (LibraryLocation lib : libs) {
      addClassPath(lib);
    }

    setAppMainClassName(MAIN_CLASS);

    LJAnalysisPlugin.log(IStatus.INFO, "Translator Paths", null);
    try {
      List<IPath> paths = LibraryPath.getLibPathsForTranslator();
      for (IPath p : paths) {
        addClassPath(p);
        LJAnalysisPlugin.log(IStatus.INFO, p.toString(), null);
      }
    } catch (Exception e) {
      throw new CoreException(new Status(IStatus.ERROR, "laser.littlejil.analysis.ui", e
          .getMessage(), e));
    }

    List<String> artifactClassPaths = setting_.getProcessInfo().getArtifactClassPaths();
       
    for (String jar : artifactClassPaths) {
    	
    	// For an artifact path such as "proj", "proj/bin" is added before "proj" itself, but only
    	// when that directory exists.
    	File binDir = new File(jar + "/bin");
    	       
    	if (binDir.exists()) {
    		addClassPath(jar + "/bin");
    	}
      
    	addClassPath(jar);
    }

  }

  /**
   * The directory is wrapped in double quotes so that a path with spaces stays one argument; the
   * translator receives it first, then the file name.
   */
  public void setArguments(String path, String fileName) {
    String quotedPath = '"' + path + '"';
    addAppArguments(quotedPath);
    addAppArguments(fileName);
  }

  private IVMInstall getJVM() throws CoreException {

    return JavaRuntime.getDefaultVMInstall();

  }

  public void refreshProject(IProgressMonitor monitor) throws CoreException {
    project_.refreshLocal(IResource.DEPTH_INFINITE, monitor);
  }
}
