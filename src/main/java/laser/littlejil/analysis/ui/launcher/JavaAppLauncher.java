package laser.littlejil.analysis.ui.launcher;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.LibraryLocation;

/**
 * A Java Application Launcher that builds a Java launch and runs the
 * application with specified classpath, main class, application arguments,
 * and JVM arguments.
 */
public abstract class JavaAppLauncher {

    /**
     * Arguments and classpath entries accumulate in the order they are added, and launch() copies
     * them into the launch configuration.
     */
    private List<String> appArguments_;
    private List<String> jvmArguments_;
    private List<IRuntimeClasspathEntry> classPathEntries_;

    private String jvmPath_;
    private String appMainClassName_;

    private ILaunchConfigurationWorkingCopy workingCopy_;

    private final static String TEMP_CONFIG_NAME = "temp";


    /**
     * Instantiate arrays for application arguments, JVM arguments, and classpath
     */
    public JavaAppLauncher() {
        appArguments_ = new ArrayList<String>();
        jvmArguments_ = new ArrayList<String>();
        classPathEntries_ = new ArrayList<IRuntimeClasspathEntry>();
    }

    /**
     * Add application argument
     * @param appArgument
     */
    public void addAppArguments(String appArgument) {
        appArguments_.add(appArgument);
    }

    /**
     * Set application java main class
     * @param appMainClassName
     */
    public void setAppMainClassName(String appMainClassName) {
        appMainClassName_ = appMainClassName;
    }

    /**
     * Add Java Virtual Machine argument
     * @param jvmArgument
     */
    public void addJvmArguments(String jvmArgument) {
        jvmArguments_.add(jvmArgument);
    }

    /**
     * Set the portable path identifying the Java Virtual Machine to use
     * @param jvmPath
     */
    public void setJvmPath(String jvmPath) {
        jvmPath_ = jvmPath;
    }

    /**
     * Add a library location entry to class path
     * @param libLocation
     */
    public void addClassPath(LibraryLocation libLocation) {
        // The JRE's own system libraries are added through this path as ordinary user-class
        // archive entries.
        IPath libPath = libLocation.getSystemLibraryPath();

        addClassPath(libPath);
    }


    /**
     * Add a path entry to class path
     * @param libPath
     */
    public void addClassPath(IPath libPath) {
        IRuntimeClasspathEntry libEntry
        = JavaRuntime.newArchiveRuntimeClasspathEntry(libPath);
        // Marked as user classes so the entry goes on the application classpath rather than the
        // bootstrap path.
        libEntry.setClasspathProperty(
                IRuntimeClasspathEntry.USER_CLASSES);

        classPathEntries_.add(libEntry);
    }

    /**
     * Add the jar at the given path to class path
     * @param libPathName
     */
    public void addClassPath(String libPathName) {
        IRuntimeClasspathEntry libEntry = JavaRuntime.newArchiveRuntimeClasspathEntry(new Path(libPathName));

        if (libEntry != null) {
            libEntry.setClasspathProperty(
                    IRuntimeClasspathEntry.USER_CLASSES);

            classPathEntries_.add(libEntry);
        }
    }


    /**
     * Add a project entry to Java class path
     * @param javaProject
     */
    public void addClassPath(IJavaProject javaProject) {
        IRuntimeClasspathEntry libEntry 
        = JavaRuntime.newProjectRuntimeClasspathEntry(javaProject);
        libEntry.setClasspathProperty(
                IRuntimeClasspathEntry.USER_CLASSES);

        classPathEntries_.add(libEntry);
    }

    /**
     * Launch java application
     * @param monitor
     * @return ILaunch
     * @throws CoreException
     */
    public ILaunch launch(IProgressMonitor monitor)
    throws CoreException{

        // init runs first so the subclass can fill the argument and classpath lists. The working
        // copy must exist before any of the following init methods, since they all write
        // attributes into it.
        init();

        newJavaLaunchConfigWorkingCopy();

        initJavaVirtualMachine();

        initAppMainClass();

        initAppArguments();

        initJvmArguments();

        initClassPaths();

        return launchApp(monitor);
    }

    /**
     * Required initialization before running application 
     * @throws CoreException
     */
    protected abstract void init() throws CoreException;

    /** 
     * Throw Eclipse core exception with a given message
     * @param message
     * @throws org.eclipse.core.runtime.CoreException
     */
    protected void throwCoreException(String message) throws CoreException {
        IStatus status = new Status(IStatus.ERROR,
                "Invocation",
                IStatus.OK,
                message,
                null);
        throw new CoreException(status);
    }


    /**
     * Create a new runtime Java launch configuration working copy
     * @throws CoreException
     */
    private void newJavaLaunchConfigWorkingCopy() throws CoreException {
        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfigurationType type = manager.getLaunchConfigurationType(IJavaLaunchConfigurationConstants.ID_JAVA_APPLICATION);
        // A null container keeps the configuration local to the workspace metadata instead of
        // storing it as a file in a project.
        workingCopy_ = type.newInstance(null, TEMP_CONFIG_NAME);
    }

    /**
     * Specify the java virtual machine to use to run the application
     */
    private void initJavaVirtualMachine() {
        IVMInstall jvm = null;
        // With no path set, the workspace default VM is used.
        if(jvmPath_==null)
            jvm = JavaRuntime.getDefaultVMInstall();
        else  
            jvm = JavaRuntime.getVMInstall(Path.fromPortableString(jvmPath_)); 
        workingCopy_.setAttribute(IJavaLaunchConfigurationConstants.ATTR_JRE_CONTAINER_PATH, 
                JavaRuntime.newJREContainerPath(jvm).toPortableString()); 
    }


    /**
     * Initialize the java main class for the application
     */
    private void initAppMainClass() {
        workingCopy_.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, appMainClassName_);

    }


    /**
     * Initialize Application Arguments
     */
    private void initAppArguments() {
        // Arguments are joined with single spaces, leaving a trailing space; for example, "\"/out
        // dir\"" and ".fta" become "/out dir" .fta followed by a space. An argument containing
        // spaces must therefore already be quoted.
        StringBuffer sb = new StringBuffer();

        for (String s : appArguments_) {
            sb.append(s);
            sb.append(' ');
        }

        workingCopy_.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, sb.toString());
    }


    /**
     * Initialize JVM Arguments 
     */
    private void initJvmArguments() {
        // Same joining rule as the application arguments; for example, -Xms256M and -Xmx1024M
        // become "-Xms256M -Xmx1024M ".
        StringBuffer sb = new StringBuffer();

        for (String s : jvmArguments_) {
            sb.append(s);
            sb.append(' ');
        }

        workingCopy_.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, sb.toString());
    }


    /**
     * Initialize Classpaths
     * @throws org.eclipse.core.runtime.CoreException
     */
    private void initClassPaths()
    throws CoreException {

        List<String> classpath = new ArrayList<String>();
        for (IRuntimeClasspathEntry entry : classPathEntries_) {
            // Note that we use getMemento(), not resolveAsArchive()!
            classpath.add(entry.getMemento());
        }

        workingCopy_.setAttribute(IJavaLaunchConfigurationConstants.ATTR_CLASSPATH, 
                classpath);

        // Turning off the default classpath makes the launch use only the entries listed above.
        workingCopy_.setAttribute(IJavaLaunchConfigurationConstants.ATTR_DEFAULT_CLASSPATH, 
                false);

    }
    
    /**
     * Launch java application and return the ILaunch for the application
     * @return ILaunch
     * @throws CoreException
     */
    private ILaunch launchApp(IProgressMonitor monitor) throws CoreException {
        // launch needs a saved ILaunchConfiguration, not a working copy.
        ILaunchConfiguration configuration = workingCopy_.doSave();
        ILaunch ret = configuration.launch(ILaunchManager.RUN_MODE, monitor);
        // The temporary configuration is deleted right after launching so "temp" configurations do
        // not pile up; the launch already started is still returned to the caller.
        configuration.delete();
        return ret;
    }

}
