/*
 * Builds the overview tab of the fault tree derivation settings editor. It is a white panel with
 * one entry per other setting tab: a bullet, a link naming the tab and whether it is required, and
 * a short description. A click on a link searches the same tab folder for the item whose text
 * equals a fixed name and selects it. initialize hands over the process information holder that
 * validate checks, and an error there shows as a warning on this tab. One bullet image is created
 * per tab and disposed with it.
 */
package laser.littlejil.analysis.ui.editors;

import laser.littlejil.analysis.LJAnalysisPlugin;
import laser.littlejil.analysis.ui.model.ModelValidator;
import laser.littlejil.analysis.ui.model.MsgType;
import laser.littlejil.analysis.ui.model.ProcessInfoHolder;
import laser.littlejil.analysis.ui.model.ValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

/**
 * Used to provide star information for fault-tree derivation
 */
public class FTAOverviewSettingTab extends SettingTab {

	/**
	 * Each instance creates its own bullet image, which every bullet label on this tab reuses and
	 * dispose releases.
	 */
	private Image bulletImage_ = LJAnalysisPlugin.getImageDescriptor(
			"icons/bullet.png").createImage();
	public static final String ID = "Overview";
	/**
	 * Held from initialize for validate's check of the process selection.
	 */
	public ProcessInfoHolder pHolder_;

	public FTAOverviewSettingTab(CTabFolder parent, int style) {
		super(parent, style);
		setTabName(ID);

	}

	public void initialize(ProcessInfoHolder pHolder) {
		pHolder_ = pHolder;
	}

	@Override
	public void createControl() {

		Composite container = new Composite(getParent(), SWT.NONE);
		// Two columns: the bullet and link share a row, and a 20-pixel spacer plus the description
		// fill the next, placing each description under its link.
		GridLayout layout = new GridLayout(2, false);

		container.setLayout(layout);
		// System colors belong to the display and are not disposed by this tab.
		Color white = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		container.setBackground(white);
		GridData gd = new GridData();
		gd.widthHint = 600;
		gd.heightHint = 300;
		container.setLayoutData(gd);
		Label l;

		Label bullet;
		Link link;
		 l = new Label(container, SWT.NONE);
			gd = new GridData();
			gd.horizontalSpan = 3;
			l.setLayoutData(gd);
		
		// first required property
		bullet = new Label(container, SWT.NONE);
		bullet.setImage(this.bulletImage_);
		bullet.setBackground(white);
		gd = new GridData();

		bullet.setLayoutData(gd);

		link = new Link(container, SWT.NONE);
		// The required entry comes first; its handler target "Top Event Definition" has to equal
		// that tab's text.
		String text = "<a>Top Event Definition</a> (Required)";

		link.setBackground(white);
		link.setText(text);
		gd = new GridData();

		link.setLayoutData(gd);
		link.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				setSelection("Top Event Definition");
			}

		});

		 l = new Label(container, SWT.NONE);
		l.setBackground(white);
		gd = new GridData();
		gd.widthHint = 20;

		l.setLayoutData(gd);

		Label detail = new Label(container, SWT.WRAP);
		detail.setText("Define the TOP event for the fault tree derivation");
		detail.setBackground(white);

		gd = new GridData();

		detail.setLayoutData(gd);

		bullet = new Label(container, SWT.NONE);
		bullet.setImage(this.bulletImage_);
		bullet.setBackground(white);
		gd = new GridData();

		bullet.setLayoutData(gd);

		link = new Link(container, SWT.NONE);
		// The link wording is longer than the tab title. The click selects "Event Description
		// Templates", which is the ID of the template-editing tab.
		text = "<a>Fault Tree Event Description Templates</a> (Optional)";
		link.setBackground(white);

		link.setText(text);
		gd = new GridData();

		link.setLayoutData(gd);

		link.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				setSelection("Event Description Templates");
			}

		});

		l = new Label(container, SWT.NONE);
		l.setBackground(white);
		gd = new GridData();
		gd.widthHint = 20;

		l.setLayoutData(gd);

		detail = new Label(container, SWT.WRAP);
		detail
				.setText("Define the templates for displayed names of fault tree events.");
		detail.setBackground(white);

		gd = new GridData();

		detail.setLayoutData(gd);




		// the third tab
		bullet = new Label(container, SWT.NONE);
		bullet.setImage(this.bulletImage_);
		bullet.setBackground(white);
		gd = new GridData();

		bullet.setLayoutData(gd);

		link = new Link(container, SWT.NONE);
		link.setBackground(white);
		// Optional entry; its target is the tab titled "Translator Settings".
		text = "<a>Translator Settings</a> (Optional)";

		link.setText(text);
		gd = new GridData();

		link.setLayoutData(gd);

		link.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				setSelection("Translator Settings");
			}

		});

		l = new Label(container, SWT.NONE);
		l.setBackground(white);
		gd = new GridData();
		gd.widthHint = 20;

		l.setLayoutData(gd);

		detail = new Label(container, SWT.WRAP);
		detail.setBackground(white);

		detail.setText("Specify the parameters for the translator");

		gd = new GridData();
		detail.setLayoutData(gd);

		// The forth tab

		bullet = new Label(container, SWT.NONE);
		bullet.setImage(this.bulletImage_);
		bullet.setBackground(white);
		gd = new GridData();

		bullet.setLayoutData(gd);

		link = new Link(container, SWT.NONE);
		link.setBackground(white);
		// The handler looks for "Derivation Mem Setting", not the link wording, so the memory
		// tab's text must be exactly that for the click to switch tabs.
		text = "<a>Derivation Memory Setting</a> (Optional)";

		link.setText(text);
		gd = new GridData();

		link.setLayoutData(gd);

		link.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				setSelection("Derivation Mem Setting");
			}

		});

		l = new Label(container, SWT.NONE);
		l.setBackground(white);
		gd = new GridData();
		gd.widthHint = 20;

		l.setLayoutData(gd);

		detail = new Label(container, SWT.WRAP);
		detail.setBackground(white);

		detail.setText("Specify the memory parameters for the derivation");

		gd = new GridData();

		detail.setLayoutData(gd);

		// The shared "Overview" ID becomes this tab's text.
		setText(getTabName());
		setControl(container);

	}

	/**
	 * A linear search over the folder's items that stops at the first exact, case-sensitive text
	 * match; when nothing matches, the selection is left unchanged.
	 */
	private void setSelection(String id) {
		for (CTabItem item : getParent().getItems()) {
			if (item.getText().equals(id)) {
				getParent().setSelection(item);
				return;
			}

		}
	}

	@Override
	public void validate() {
		// An error result from the validator becomes a warning here. Warnings and OK results both
		// set the message to OK.
		ValidationResult res = ModelValidator.validate(pHolder_);
		if (res.getType() == MsgType.ERROR) {
			setMessage(new ValidationResult(
					"There are errors in the process selection. The content proposals for defining event bindings are disabled. ",
					MsgType.WARNING));

		} else
			setMessage(ValidationResult.OK);

	}

	@Override
	public void dispose() {
		// Releases the bullet image this instance created in its field initializer.
		super.dispose();
		bulletImage_.dispose();
	}
}
