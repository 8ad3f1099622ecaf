/*
 * Keeps the verification settings of a project: load finds the settings files and adds one holder
 * for each, and getHistoryBindings gathers the bindings already used for an event across all held
 * settings.
 */
package laser.littlejil.analysis.ui.model;

import java.util.ArrayList;
import java.util.List;

import laser.littlejil.analysis.verification.configuration.binding.EventDefinition;
import laser.littlejil.analysis.verification.configuration.binding.IEventBinding;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class LJVerificationSettingList extends LJAnalysisSettingList {
	/**
	 * Returns each distinct binding of the named event over all settings in first-seen order, with
	 * equalsTo deciding sameness; settings with bindings x, y and y2, z, where y2 equalsTo y, give
	 * x, y, z.
	 */
	public List<IEventBinding> getHistoryBindings(String eventName) {
		final List<IEventBinding> history = new ArrayList<IEventBinding>();
		// Each element is cast to LJVerificationSettingHolder, so the list must hold only those.
		for (LJAnalysisSettingHolder holder : this) {
			final EventDefinition eventDefinition = ((LJVerificationSettingHolder) holder)
					.getEventDefinitions().getEventDefinition(eventName);
			for (IEventBinding binding : eventDefinition.getAllBindings()) {
				boolean exist = false;
				for (IEventBinding existingBinding : history) {
					if (existingBinding.equalsTo(binding)) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					history.add(binding);
				}
			}
		}
		return history;
	}

	/**
	 * Scans only the project's top-level members; each file with the settings extension gets a new
	 * holder recording its name, with contents read later by the holder's own load. Any exception
	 * is printed and ends the scan, keeping holders already added.
	 */
	@Override
	public void load(IProject project) {
		try {
			project.refreshLocal(IProject.DEPTH_INFINITE, null);

			for (IResource resource : project.members()) {
				if (resource instanceof IFile) {
					final IFile file = (IFile) resource;
					if (LJVerificationSettingHolder.CONFIG_FILE_EXT.equals(
							file.getFileExtension())) {
						final LJVerificationSettingHolder newSetting = new LJVerificationSettingHolder();
						this.add(newSetting);
						newSetting.setSourceFileName(file.getName());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
