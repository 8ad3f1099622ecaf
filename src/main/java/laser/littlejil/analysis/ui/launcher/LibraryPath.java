/*
 * Resolves the jar files and the platform-specific espresso binary that the analysis tools need
 * into file-system paths inside installed plugin bundles. The first call to get() builds a static
 * map from library id to path, and every later call reads from that map. Each public
 * getLibPathsFor… method puts the libraries one launcher needs into a list, in classpath order.
 * getPath turns a plugin id plus a bundle-relative entry into a local file path, extracting the
 * entry to disk when needed.
 */
package laser.littlejil.analysis.ui.launcher;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Class that returns the physical location of the libraries needed for the analysis tools.
 */
public class LibraryPath {

  private static final String BIN = "/bin/";
  /**
   * Entry name, relative to the bundle root, of the jar that most of the plugins below provide.
   */
  private static final String LIBRARY_JAR = "/library.jar";

  /**
   * Built on the first get() call and null until then, or after a build that failed. Keys are the
   * library ids declared below.
   */
  private static Map<Integer, IPath> pathMap_;

  /**
   * Bundle symbolic names that getPath passes to Platform.getBundle.
   */
  public static final String FLAVERS_PLUGIN_ID = "laser.flavers.plugin";
  public static final String PROPEL_PLUGIN_ID = "laser.propel";
  public static final String ANTLR_PLUGIN_ID = "antlr.plugin";
  public static final String TRANSLATOR_PLUGIN_ID = "littlejil.analysis.translator";
  public static final String LJ_VERIFICATION_PLUGIN_ID = "littlejil.analysis.fsv";
  public static final String LJ_FTA_PLUGIN_ID = "littlejil.analysis.fta";
  public static final String LITTLE_JIL_PLUGIN_ID = "laser.littlejil";
  public static final String JUL_ARCHIVE_PLUGIN_ID = "laser.juliette.archive";
  public static final String ANALYSIS_TRACE_PLUGIN_ID = "littlejil.analysis.trace";
  /**
   * Per-OS espresso executables, looked up under littlejil-analysis-fta/ in the FTA plugin.
   */
  public static final String ESPRESSO_FILE_WIN = "espresso.win";
  public static final String ESPRESSO_FILE_MAC = "espresso.mac";
  public static final String ESPRESSO_FILE_LINUX = "espresso.linux";

  
  /**
   * Library ids used only as keys of pathMap_; they only need to be distinct, not contiguous.
   */
  public final static int TRANSLATOR = 0;
  public final static int JAVA_CUP = 1;
  public final static int LITTLE_JIL_1_4 = 3;
  public final static int JUL_ARCHIVE = 5;
  public final static int PROPEL = 6;
  public final static int VERIFICATION = 7;
  public final static int FTA = 8;
  public final static int ANTLR = 9;
  public final static int FLAVERS = 10;
  public final static int BANDERA = 11;
  public final static int TRACE = 12;
  public final static int ESPRESSO = 13;

  /**
   * Resolves every library in a single pass, so one missing bundle entry makes the whole build
   * fail, not just the library that is asked for.
   */
  private static void init() throws InterruptedException, IOException {
    pathMap_ = new HashMap<Integer, IPath>();

    // TRANSLATOR and JAVA_CUP come from the same bundle, and so do FLAVERS and BANDERA below.
    pathMap_.put(TRANSLATOR, getPath(TRANSLATOR_PLUGIN_ID, LIBRARY_JAR));
    pathMap_.put(JAVA_CUP, getPath(TRANSLATOR_PLUGIN_ID, "littlejil-analysis-translator/java-cup-11a-runtime.jar"));
    pathMap_.put(LITTLE_JIL_1_4, getPath(LITTLE_JIL_PLUGIN_ID, LIBRARY_JAR));
    pathMap_.put(JUL_ARCHIVE, getPath(JUL_ARCHIVE_PLUGIN_ID, LIBRARY_JAR));
    pathMap_.put(PROPEL, getPath(PROPEL_PLUGIN_ID, "propel_new.jar"));

    pathMap_.put(VERIFICATION, getPath(LJ_VERIFICATION_PLUGIN_ID, LIBRARY_JAR));
    pathMap_.put(FTA, getPath(LJ_FTA_PLUGIN_ID, LIBRARY_JAR));
    pathMap_.put(TRACE, getPath(ANALYSIS_TRACE_PLUGIN_ID, LIBRARY_JAR));
    pathMap_.put(ANTLR, getPath(ANTLR_PLUGIN_ID, "antlr-2.7.5.jar"));


    pathMap_.put(FLAVERS, getPath(FLAVERS_PLUGIN_ID, "flavers-2-0d6-branch.jar"));
    pathMap_.put(BANDERA, getPath(FLAVERS_PLUGIN_ID, "bandera.jar"));
    
    // pick the espresso binary matching the current OS; on Unix-like systems make it executable
    String os = System.getProperty("os.name");
    // Windows and Mac are matched by prefix (for example "Windows 10" or "Mac OS X"), while Linux
    // must match exactly; any other OS leaves ESPRESSO out of the map.
    if(os.startsWith("Windows")){
    	pathMap_.put(ESPRESSO, getPath(LJ_FTA_PLUGIN_ID, "littlejil-analysis-fta/" + ESPRESSO_FILE_WIN)); 
    } else if (os.equals("Linux")) {
      IPath path = getPath(LJ_FTA_PLUGIN_ID, "littlejil-analysis-fta/" + ESPRESSO_FILE_LINUX); 
      // chmod +x lets the extracted binary be run directly as a process; it has run when init
      // returns.
      String[] cmd = { "chmod", "+x", path.toOSString() };
      // waitFor blocks until chmod ends, so the file mode is set before the path can be handed to
      // a caller.
      Runtime.getRuntime().exec(cmd).waitFor();
      pathMap_.put(ESPRESSO, path);
    } else if(os.startsWith("Mac OS")){
    	  IPath path = getPath(LJ_FTA_PLUGIN_ID, "littlejil-analysis-fta/" + ESPRESSO_FILE_MAC); 
    	  String[] cmd = { "chmod", "+x", path.toOSString() };
    	  Runtime.getRuntime().exec(cmd).waitFor();
    	  pathMap_.put(ESPRESSO, path);
    }
  }

  /**
   * Returns null for an id that is not in the map, which happens only for ESPRESSO on an
   * unsupported OS, because getPath never returns null.
   */
  private static IPath get(int libId) throws InterruptedException, IOException {
    if (pathMap_ == null) {
      try {
        init();
      } catch (InterruptedException | IOException | RuntimeException e) {
        pathMap_ = null; // not left half filled: the next call tries again
        throw e;
      }
    }

    return pathMap_.get(libId);
  }

  /**
   * A null path means init found no matching OS branch, and that is reported as an
   * InterruptedException naming the OS.
   */
  public static String getEspressoPath() throws InterruptedException, IOException {
    IPath path = get(ESPRESSO);

    if(path == null)
      throw new InterruptedException("Sorry. MCSs computation is not supported for " + 
    								System.getProperty("os.name"));
    
    return path.toOSString();
  }
  
  /**
   * List order is the classpath order that TranslationLauncher uses.
   */
  public static List<IPath> getLibPathsForTranslator() throws InterruptedException,
      IOException {
    List<IPath> libs = new ArrayList<IPath>();
    libs.add(get(TRANSLATOR));
    libs.add(get(JAVA_CUP));
    libs.add(get(VERIFICATION));
    libs.add(get(PROPEL));
    libs.add(get(LITTLE_JIL_1_4));
    libs.add(get(JUL_ARCHIVE));

    libs.add(get(FLAVERS));

    return libs;
  } 

  /**
   * Verifier classpath: the translator set, less nothing it needs, plus ANTLR, BANDERA and TRACE.
   */
  public static List<IPath> getLibPathsForVerifier() throws InterruptedException,
      IOException {

    List<IPath> libs = new ArrayList<IPath>();
    libs.add(get(TRANSLATOR));
    libs.add(get(JAVA_CUP));
    libs.add(get(LITTLE_JIL_1_4));
    
    libs.add(get(VERIFICATION));
    libs.add(get(PROPEL));
    libs.add(get(JUL_ARCHIVE));
    libs.add(get(ANTLR));

    libs.add(get(BANDERA));
    libs.add(get(FLAVERS));

    libs.add(get(TRACE));

    
    return libs;
  }

  /**
   * Fault-tree derivation classpath; it adds FTA but leaves out JAVA_CUP and PROPEL.
   */
  public static List<IPath> getLibPathsForFaultTreeDerivation() throws InterruptedException,
      IOException {

    List<IPath> libs = new ArrayList<IPath>();
    libs.add(get(TRANSLATOR));
    libs.add(get(LITTLE_JIL_1_4));
    libs.add(get(VERIFICATION));
    libs.add(get(JUL_ARCHIVE));
    libs.add(get(ANTLR));

    libs.add(get(BANDERA));
    libs.add(get(FLAVERS));

    libs.add(get(FTA));

    libs.add(get(TRACE));


    return libs;
  }

  /**
   * Throws an InterruptedException when the bundle has no such entry. For example,
   * ("laser.propel", "propel_new.jar") yields the local path of that jar.
   */
  public static IPath getPath(String pluginId, String path) throws InterruptedException, IOException {

    Bundle bundle = Platform.getBundle(pluginId);
    URL url = bundle.getEntry(path);
    if (url == null) {
      throw new InterruptedException("Could not get classpath for " + pluginId + ":"
          + path);
    }

    // FileLocator.toFileURL turns a bundle URL into a file: URL, extracting the entry to disk if
    // the bundle is packed, so that url.getPath() is a real file path.
    url = FileLocator.toFileURL(url);
    IPath ipath = new Path(url.getPath());
    return ipath;
  }

}
