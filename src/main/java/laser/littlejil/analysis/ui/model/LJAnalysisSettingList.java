package laser.littlejil.analysis.ui.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;

/**
 * Settings of one analysis kind for a project. Only add(E) and add(int, E) set the holder's parent
 * to this list.
 */
public abstract class LJAnalysisSettingList extends ArrayList<LJAnalysisSettingHolder>{
	private LJAnalysisProject analysisProject_;	// the project these analyses settings are associated with
	
	/**
	 * Returns the LJAnalysisProject object this LJAnalysisSettingList object 
	 * is associated with.
	 * @return the LJAnalysisProject this LJAnalysisSettingList object 
	 * is associated with
	 */
	public LJAnalysisProject getAnalysisProject() {
		return analysisProject_;
	}
	
	/** 
	 * Associate this LJAnalysisSettingList object with the given 
	 * LJAnalysisProject object.
	 * 
	 * @param analysisProject
	 */
	public void setAnalysisProject(LJAnalysisProject analysisProject) {
		analysisProject_ = analysisProject;
	}
	
	/**
	 * Adds the given LJAnalysisSettingHolder object to the list after
	 * setting the LJAnalysisSettingHolder's parent property to this object.
	 * @param index index at which to add the new element
	 * @param element the LJAnalysisSettingHolder to add
	 */
	@Override
	public void add(int index, LJAnalysisSettingHolder element) {
		// The parent is set before insertion, so the holder can reach the project as soon as it is
		// in the list.
		element.setParent(this);
		super.add(index, element);
	}
	
	/**
	 * Adds the given LJAnalysisSettingHolder object to the list after
	 * setting the LJAnalysisSettingHolder's parent property to this object.
	 * @param element the LJAnalysisSettingHolder to add
	 */
	@Override
	public boolean add(LJAnalysisSettingHolder element) {
		element.setParent(this);
		return super.add(element);
	}
	
	/**
	 * Each project has its own lists, so a list is equal only to itself, even when two lists hold
	 * the same settings (the navigator finds tree items by equality).
	 */
	@Override
	public boolean equals(Object o) {
		return this == o;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	/**
	 * Fetches the list element which has the given name.
	 * @param name the settings name
	 * @return the matching element, or null if none has the given name
	 */
	public LJAnalysisSettingHolder getHolder(String name) {
		// Names are compared case-sensitively, and the first match in list order wins when names
		// repeat.
		Iterator<LJAnalysisSettingHolder> iterator = this.iterator();
		while (iterator.hasNext()) {
			LJAnalysisSettingHolder h = iterator.next();
			if (h.getName().equals(name)) {
				return h;	// Found a match, so return it.
			}
		}
		return null;
	}
	
	/**
	 * Method which loads all current settings in the given project of the particular analysis kind
	 * @param project the Little-JIL project these analysis settings represent
	 */
	public abstract void load(IProject project);
	
	/**
	 * Perform a save operation on each of this object's
	 * analysis settings.
	 * @throws IOException
	 */
	public void save() throws IOException{
		// Stops at the first setting whose save throws.
		Iterator<LJAnalysisSettingHolder> iterator = this.iterator();
		while (iterator.hasNext()) {
			LJAnalysisSettingHolder s = iterator.next();
			s.save();
		}
	}
}
