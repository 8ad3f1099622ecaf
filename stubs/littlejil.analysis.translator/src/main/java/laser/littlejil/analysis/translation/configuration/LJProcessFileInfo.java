// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// process information naming a process archive file.
package laser.littlejil.analysis.translation.configuration;

import laser.littlejil.analysis.translation.adapter.ILJProgram;
import laser.littlejil.analysis.translation.adapter.LittleJILVersion;
import laser.littlejil.analysis.translation.adapter.lj1_4.ProgramAdapter;
import laser.littlejil.analysis.translation.utils.NameUtils;

/**
 * A process given by a process file (.jul) plus the class paths of its artifacts.
 */
public class LJProcessFileInfo extends AbstractProcessInfo {
	private String processFileName_ = "";

	public String getProcessFileName() {
		return processFileName_;
	}

	public void setProcessFileName(String processFileName) {
		processFileName_ = processFileName == null ? "" : processFileName;
	}

	/**
	 * The file's name without folder and extension: "/p/Order.jul" gives "Order".
	 */
	@Override
	public String getProcessName() {
		return NameUtils.getBaseName(processFileName_);
	}

	@Override
	public ILJProgram getProcess() throws Exception {
		if (getVersion() != LittleJILVersion.LJ_1_4)
			throw new ConfigurationFileException("Unsupported version: " + getVersion());
		return ProgramAdapter.loadJul(processFileName_);
	}

	@Override
	public boolean equals(IProcessInfo info) {
		return super.equals(info)
				&& processFileName_.equals(((LJProcessFileInfo) info).getProcessFileName());
	}

	@Override
	public void copy(IProcessInfo src) {
		if (!(src instanceof LJProcessFileInfo) || src.getClass() != getClass())
			return;
		super.copy(src);
		setProcessFileName(((LJProcessFileInfo) src).getProcessFileName());
	}
}
