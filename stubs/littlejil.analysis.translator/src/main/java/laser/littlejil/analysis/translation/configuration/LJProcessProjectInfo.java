// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// process information naming a project folder, a module and a root step.
package laser.littlejil.analysis.translation.configuration;

import laser.littlejil.analysis.translation.adapter.ILJProgram;
import laser.littlejil.analysis.translation.adapter.LittleJILVersion;
import laser.littlejil.analysis.translation.adapter.lj1_4.ProgramAdapter;

/**
 * A process given by a project, resolved: the project name holds the project's file-system path
 * (the folder with the .ljx files), and the artifact class paths are listed explicitly.
 */
public class LJProcessProjectInfo extends AbstractProcessInfo {

	/**
	 * The module name up to its first dot ("Proc.mod" gives "Proc"), or the whole module name.
	 */
	@Override
	public String getProcessName() {
		String m = getModuleName();
		int dot = m.indexOf('.');
		return dot > 0 ? m.substring(0, dot) : m;
	}

	@Override
	public ILJProgram getProcess() throws Exception {
		if (getVersion() != LittleJILVersion.LJ_1_4)
			throw new ConfigurationFileException("Unsupported version: " + getVersion());
		return ProgramAdapter.loadLjx(getLJProjectName(), getModuleName(), getRootStepName());
	}
}
