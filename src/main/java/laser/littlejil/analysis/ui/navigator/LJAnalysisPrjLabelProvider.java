/*
 * Gives navigator nodes their text and icons: fixed captions for the process information holder
 * and the two kinds of settings lists, and each setting's own name as its label. Icons for process
 * information and for each setting are chosen by running ModelValidator, so an invalid one shows
 * an error variant. All seven images are created when the provider is constructed and released in
 * dispose. Listener methods are empty and isLabelProperty returns false, so labels are only
 * recomputed when the viewer itself refreshes an element.
 */
package laser.littlejil.analysis.ui.navigator;

import laser.littlejil.analysis.LJAnalysisPlugin;
import laser.littlejil.analysis.ui.model.LJFTASettingHolder;
import laser.littlejil.analysis.ui.model.LJFTASettingList;
import laser.littlejil.analysis.ui.model.LJVerificationSettingHolder;
import laser.littlejil.analysis.ui.model.LJVerificationSettingList;
import laser.littlejil.analysis.ui.model.ModelValidator;
import laser.littlejil.analysis.ui.model.MsgType;
import laser.littlejil.analysis.ui.model.ProcessInfoHolder;
import laser.littlejil.analysis.ui.model.ValidationResult;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 *
 * Label Provider for a Little-JIL analysis project
 *
 */
public class LJAnalysisPrjLabelProvider implements ILabelProvider {

	/**
	 * Images are created eagerly from plugin-relative icon paths at construction; each provider
	 * instance owns its own set and must release them in dispose.
	 */
	private Image processImage_ = LJAnalysisPlugin.getImageDescriptor("icons/process.gif").createImage();
	private Image processErrorImage_ = LJAnalysisPlugin.getImageDescriptor("icons/process-error.gif").createImage();
	private Image propertiesImage_ = LJAnalysisPlugin.getImageDescriptor("icons/properties.gif").createImage();

	/**
	 * This normal/error pair is used for verification settings.
	 */
	private Image fsvSettingImage_ = LJAnalysisPlugin.getImageDescriptor("icons/fsv.gif").createImage();
	private Image fsvSettingErrorImage_ = LJAnalysisPlugin.getImageDescriptor("icons/fsv-error.gif").createImage();

	/**
	 * This normal/error pair is used for FTA settings.
	 */
	private Image ftaSettingImage_ = LJAnalysisPlugin.getImageDescriptor("icons/fta.gif").createImage();
	private Image ftaSettingErrorImage_ = LJAnalysisPlugin.getImageDescriptor("icons/fta-error.gif").createImage();

	@Override
	public Image getImage(Object element) {

		if (element instanceof ProcessInfoHolder){

			// Validation runs on every getImage call, so the icon tracks the model's state at each
			// refresh; only MsgType.ERROR selects the error icon, and any other result type keeps
			// the normal one.
			ValidationResult res = ModelValidator.validate((ProcessInfoHolder)element);
			if ( res.getType() == MsgType.ERROR ){
				return processErrorImage_;
			} else {
				return processImage_;
			}
		} else if (element instanceof LJVerificationSettingList){

			// Both kinds of settings lists share one icon and are never validated.
			return propertiesImage_;
		} else if (element instanceof LJFTASettingList){

			return propertiesImage_;
		} else if (element instanceof LJVerificationSettingHolder){

			ValidationResult res = ModelValidator.validate((LJVerificationSettingHolder)element);
			if ( res.getType() == MsgType.ERROR ){
				return fsvSettingErrorImage_;
			} else {
				return fsvSettingImage_;
			}
		} else if (element instanceof LJFTASettingHolder){

			ValidationResult res = ModelValidator.validate((LJFTASettingHolder)element);
			if ( res.getType() == MsgType.ERROR ){
				return ftaSettingErrorImage_;
			} else {
				return ftaSettingImage_;
			}
		}

		// Null for any other element type means the node is drawn without an icon.
		return null;
	}

	@Override
	public String getText(Object element) {

		if (element instanceof ProcessInfoHolder){

			return "Process Information";
		} else if (element instanceof LJVerificationSettingList){

			return "Property Settings";
		} else if (element instanceof LJFTASettingList){

			return "Top Event Settings";
		} else if (element instanceof LJVerificationSettingHolder){

			LJVerificationSettingHolder setting = (LJVerificationSettingHolder)element;
			return setting.getName();
		} else if (element instanceof LJFTASettingHolder){

			LJFTASettingHolder setting = (LJFTASettingHolder)element;
			return setting.getName();
		}

		// Any other element type gets an empty label.
		return "";
	}

	/**
	 * Listeners are not stored, so this provider never fires label-change events.
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {

	}

	@Override
	public void dispose() {

		// Each image is nulled after disposal, so a repeated dispose call skips it; after dispose,
		// getImage returns null for these nodes.
		if ( processImage_ != null ){
			processImage_.dispose();
			processImage_ = null;
		}

		if ( processErrorImage_ != null ){
			processErrorImage_.dispose();
			processErrorImage_ = null;
		}

		if ( propertiesImage_ != null ){
			propertiesImage_.dispose();
			propertiesImage_ = null;
		}

		if ( fsvSettingImage_ != null ){
			fsvSettingImage_.dispose();
			fsvSettingImage_ = null;
		}

		if ( fsvSettingErrorImage_ != null ){
			fsvSettingErrorImage_.dispose();
			fsvSettingErrorImage_ = null;
		}

		if ( ftaSettingImage_ != null ){
			ftaSettingImage_.dispose();
			ftaSettingImage_ = null;
		}

		if ( ftaSettingErrorImage_ != null ){
			ftaSettingErrorImage_.dispose();
			ftaSettingErrorImage_ = null;
		}
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {

		// False tells the viewer that no property change ever requires relabelling an element.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {

	}
}
