/*
 * Holds the process info for an analysis project and moves it to and from a settings file. load
 * remembers the file name for reload and save, picks the info class from the stored "type" value,
 * and lets the matching XML helper fill it in. A missing file gives a fresh unresolved project
 * info. save writes through the helper for the current type back to the remembered file.
 */
package laser.littlejil.analysis.ui.model;

import java.io.File;
import java.io.IOException;

import laser.littlejil.analysis.translation.configuration.ConfigurationFileException;
import laser.littlejil.analysis.translation.configuration.IProcessInfo;
import laser.littlejil.analysis.translation.configuration.LJProcessFileInfo;
import laser.littlejil.analysis.translation.configuration.xml.LJProcessFileInfoXML;
import laser.littlejil.analysis.translation.configuration.xml.XMLTags;
import laser.littlejil.analysis.translation.utils.DialogSettings;

public class ProcessInfoHolder implements XMLTags {
	private IProcessInfo processInfo_;
	private LJAnalysisProject analysisProject_;
	private String fileName_;
	/**
	 * Changed only through setDirty; load and save leave it as it is.
	 */
	private boolean dirty_;
	
	public LJAnalysisProject getAnalysisProject() {
		return analysisProject_;
	}

	public void setAnalysisProject(LJAnalysisProject analysisProject) {
		this.analysisProject_ = analysisProject;
	}

	public IProcessInfo getProcessInfo() {
		return processInfo_;
	}

	public void setProcessInfo(IProcessInfo processInfo) {
		this.processInfo_ = processInfo;
	}

	public boolean isDirty() {
		return dirty_;
	}

	public void setDirty(boolean dirty) {
		this.dirty_ = dirty;
	}
	
	public void load(String fileName) {
		this.fileName_ = fileName;
		File f = new File(fileName);
		// A missing file is not an error; the holder starts with an empty project-type info
		// instead.
		if(f.exists()) {
			DialogSettings s = new DialogSettings(null);
			try {
				s.load(fileName);
			} catch (IOException e) {
				// load declares no checked exceptions, so ConfigurationFileException is unchecked,
				// and read errors and bad type values reach callers only at runtime.
				throw new ConfigurationFileException(e);
			}
			String pType = s.get("type");
			if(pType == null) {
				throw new ConfigurationFileException("Little-JIL process type not specified.");
			}
			if(pType.equals("file")) {
				processInfo_ = new LJProcessFileInfo();
				LJProcessFileInfoXML.load((LJProcessFileInfo)processInfo_, s);
			} else if (pType.equals("project")) {
				processInfo_ = new LJProcessProjectInfoUnresolved();
				LJProcessProjectInfoUnresolvedXML.load((LJProcessProjectInfoUnresolved)processInfo_, s);
			} else {
				throw new ConfigurationFileException("Unknown process type.");
			}
		} else {
			processInfo_ = new LJProcessProjectInfoUnresolved();
		}
	}
	
	/**
	 * Needs an earlier load, because it reuses the stored file name.
	 */
	public void reload() {
		load(fileName_);
	}
	
	/**
	 * Writes to the name set by load. An info of any other type is rejected before anything is
	 * written.
	 */
	public void save() throws IOException {
		DialogSettings s = new DialogSettings(null);
		if(processInfo_ instanceof LJProcessFileInfo) {
			LJProcessFileInfoXML.save((LJProcessFileInfo)processInfo_, s);
		} else if(processInfo_ instanceof LJProcessProjectInfoUnresolved) {
			LJProcessProjectInfoUnresolvedXML.save((LJProcessProjectInfoUnresolved)processInfo_, s);
		} else {
			throw new ConfigurationFileException("Unknown process type.");
		}
		s.save(fileName_);
	}

}
