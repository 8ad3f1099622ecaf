package laser.littlejil.analysis.ui.model;

import laser.littlejil.analysis.translation.adapter.LittleJILVersion;
import laser.littlejil.analysis.translation.configuration.xml.XMLTags;
import laser.littlejil.analysis.translation.utils.DialogSettings;

/**
 * Reads and writes LJProcessProjectInfoUnresolved as flat keys in a DialogSettings section tagged
 * with type "project".
 */
public class LJProcessProjectInfoUnresolvedXML implements XMLTags {

	/**
	 * Load the Little-JIL process info saved by the save function.
	 */
	static public LJProcessProjectInfoUnresolved load(LJProcessProjectInfoUnresolved ppi, DialogSettings session){
		
		// A section of another type, or with no type, returns null and leaves ppi unchanged.
		if(session.get("type") == null || !session.get("type").equals("project"))
			return null;
		
		// Load the previously saved project name and set the process info
		// object to refer to this project.
		ppi.setLJProjectName(session.get("project_dir_name"));
		
		// Load the previously saved module and step names 
		ppi.setModuleName(session.get("module_name")); 
		ppi.setRootStepName(session.get("root_step_name")); 

		// Load the run-time version 
		LittleJILVersion version = LittleJILVersion.valueOf(session.get("lj_version"));
		// lj_version must hold the value that save() wrote from getVersion().toString().
		ppi.setVersion(version);
		
		return ppi;
	}
	
	/**
	 * Save the process info into the given dialog settings section.
	 */
	static public void save(LJProcessProjectInfoUnresolved ppi, DialogSettings session){
		
		// Indicate that this settings DialogSection object will have
		// Little-JIL project information saved to it.
		session.put("type", "project");
		
		// Save the name of the IProject object for the analysis
		// to this section's DialogSettings object. 
		session.put("project_dir_name", ppi.getLJProjectName());
		
		// Save the name of the module and step name
		session.put("module_name", ppi.getModuleName()); 
		// The keys written here must match the ones load() reads.
		session.put("root_step_name", ppi.getRootStepName()); 
		
		// Save the Little-JIL run-time version 
		session.put("lj_version", ppi.getVersion().toString());
	}

}
