package laser.littlejil.analysis.ui.launcher;

import java.io.File;
import java.util.List;

import laser.littlejil.analysis.LJAnalysisPlugin;
import laser.littlejil.analysis.fta.derivation.FaultTreeDerivationMain;
import laser.littlejil.analysis.fta.derivation.configuration.FaultTreeDerivationSetting;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.LibraryLocation;

/**
 * A Fault Tree Derivation launcher will launch the Fault Tree Derivation as a
 * Java application based on the given configuration.
 */
public class FaultTreeDerivationLauncher extends JavaAppLauncher{

    public final static String MAIN_CLASS = FaultTreeDerivationMain.class.getName();
    
    /**
     * The project and the fault tree derivation setting used for the launch
     */
    private IProject project_;
    private FaultTreeDerivationSetting setting_;
    
    /**
     * Set the project and the derivation setting according to the given parameters
     * project and setting.
     * @param project
     * @param setting
     */
    public FaultTreeDerivationLauncher(IProject project, FaultTreeDerivationSetting setting) {
        project_ = project;
        setting_ = setting;
    }

    /**
     * Initializes by setting classpath, jvm, and application 
     * main class before running the application
     * 
     * @throws CoreException
     */
    protected void init() throws CoreException {
    	
        IVMInstall jvm = getJVM();
        IPath path = JavaRuntime.newJREContainerPath(jvm);
        setJvmPath(path.toPortableString());
        
        // The classpath order is JRE libraries first, then the fault tree derivation libraries,
        // then the process artifact paths.
        for (LibraryLocation lib : JavaRuntime.getLibraryLocations(jvm)) {
            addClassPath(lib);
        }

        setAppMainClassName(MAIN_CLASS);
        
        LJAnalysisPlugin.log(IStatus.INFO, "FTA Paths", null);
        try {
        	for(IPath p : LibraryPath.getLibPathsForFaultTreeDerivation()){
        		addClassPath(p);
        		LJAnalysisPlugin.log(IStatus.INFO, p.toString(), null);
        	}
        } catch (Exception e) {
            // Wrapped so that launch(), which calls init, reports every setup failure as a
            // CoreException.
            throw new CoreException(new Status(IStatus.ERROR, "laser.littlejil.analysis.ui", e.getMessage(), e));
        }	
        
        List<String> artifactClassPaths = setting_.getProcessInfo().getArtifactClassPaths();
        for(String jar : artifactClassPaths) {
        	// If an artifact path has a bin subdirectory, that is added first, so its classes come
        	// before the path itself. The path itself is always added.
        	File f = new File(jar + "/bin");
        	if(f.exists())
        		addClassPath(jar + "/bin");
        	addClassPath(jar);
        }
        
    }
    
    /**
     * Set the application arguments for this launch. 
     * @param path
     * @param fileName
     */
    public void setArguments(int xms,int xmx,String path,String fileName){
    	// Values are in megabytes; for example, xms 256 and xmx 1024 give -Xms256M -Xmx1024M.
    	addJvmArguments("-Xms"+xms+"M");
    	addJvmArguments("-Xmx"+xmx+"M");
        // Quoted because all arguments are joined with spaces into one string. The file name is
        // passed unquoted, so it must not contain spaces.
        addAppArguments("\"" + path + "\"");
        addAppArguments(fileName);
    }
    
    /**
     * Get the JVM
     * @return IVMInstall
     * @throws CoreException
     */
    private IVMInstall getJVM() throws CoreException {
        return JavaRuntime.getDefaultVMInstall();
    }

    /**
     * refresh the local project
     * @param monitor
     * @throws CoreException
     */
    public void refreshProject(IProgressMonitor monitor) throws CoreException {
        project_.refreshLocal(IProject.DEPTH_INFINITE, monitor);

    }
}
