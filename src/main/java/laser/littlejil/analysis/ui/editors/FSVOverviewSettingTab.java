/*
 * Builds the overview tab of the finite-state verification settings editor. It is a white panel
 * listing the other setting tabs, each entry made of a bullet, a link with a required or optional
 * mark, and a one-line description. Clicking a link selects the tab in the same folder whose text
 * equals the link's target name. initialize stores the process information holder that validate
 * later checks, and validate turns a validation error into a warning on this tab. The tab creates
 * one bullet image and disposes it together with itself.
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
 * Used to provide star information for finite-state verification
 */
public class FSVOverviewSettingTab extends SettingTab {


	/**
	 * Each tab instance creates its own bullet image, shared by all the bullets on this tab and
	 * released in dispose.
	 */
	private Image bulletImage_ = LJAnalysisPlugin.getImageDescriptor(
			"icons/bullet.png").createImage();
	public static final String ID = "Overview";

	/**
	 * Set by initialize and read by validate.
	 */
	public ProcessInfoHolder pHolder_;

	public FSVOverviewSettingTab(CTabFolder parent, int style) {
		super(parent, style);
		this.setTabName(ID);
	}

	public void initialize(ProcessInfoHolder pHolder) {
		pHolder_ = pHolder;
	}

	@Override
	public void createControl() {

		Composite container = new Composite(getParent(), SWT.NONE);
		// Two columns: the bullet and link share one row, and a 20-pixel spacer plus the
		// description fill the next, so each description sits under its link.
		GridLayout layout = new GridLayout(2, false);

		container.setLayout(layout);
		// A system color belongs to the display, so it is not disposed here. Every child is given
		// the same color so the panel reads as one white page.
		Color white = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		container.setBackground(white);
		GridData gd = new GridData();
		// Size hints of 600 by 300 pixels for the whole panel.
		gd.widthHint = 600;
		gd.heightHint = 300;
		container.setLayoutData(gd);
		Label l;

		Label bullet;
		Link link;
		 // An empty label opens the grid before the first entry.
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
		String text = "<a>Property</a> (Required)";

		link.setBackground(white);
		link.setText(text);
		gd = new GridData();

		link.setLayoutData(gd);
		// A Link fires SWT.Selection when its anchor text is clicked; this handler switches to the
		// Property tab.
		link.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				setSelection("Property");
			}

		});

		 l = new Label(container, SWT.NONE);
		l.setBackground(white);
		gd = new GridData();
		// The spacer keeps the first column at least 20 pixels wide and pushes the description
		// into the second column, beneath the link.
		gd.widthHint = 20;

		l.setLayoutData(gd);

		Label detail = new Label(container, SWT.WRAP);
		detail.setText("Select a property to verify");
		detail.setBackground(white);

		gd = new GridData();

		detail.setLayoutData(gd);

		bullet = new Label(container, SWT.NONE);
		bullet.setImage(this.bulletImage_);
		bullet.setBackground(white);
		gd = new GridData();

		bullet.setLayoutData(gd);

		link = new Link(container, SWT.NONE);
		// Same bullet, link, spacer and description pattern as the first entry. The handler's
		// target must equal the Event Bindings tab text exactly, or a click does nothing.
		text = "<a>Event Bindings</a> (Required)";
		link.setBackground(white);

		link.setText(text);
		gd = new GridData();

		link.setLayoutData(gd);

		link.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				setSelection("Event Bindings");
			}

		});

		 l = new Label(container, SWT.NONE);
		l.setBackground(white);
		gd = new GridData();
		gd.widthHint = 20;

		l.setLayoutData(gd);

		detail = new Label(container, SWT.WRAP);
		detail
				.setText("Bind events in the property or constraints to concrete events during the process execution");
		detail.setBackground(white);

		gd = new GridData();

		detail.setLayoutData(gd);

		bullet = new Label(container, SWT.NONE);
		bullet.setImage(this.bulletImage_);
		bullet.setBackground(white);
		gd = new GridData();

		bullet.setLayoutData(gd);

		link = new Link(container, SWT.NONE);
		link.setBackground(white);
		// Optional entry; its handler target "Constraints" must match that tab's text exactly.
		text = "<a>Constraints</a> (Optional)";

		link.setText(text);
		gd = new GridData();

		link.setLayoutData(gd);

		link.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				setSelection("Constraints");
			}

		});

		l = new Label(container, SWT.NONE);
		l.setBackground(white);
		gd = new GridData();
		gd.widthHint = 20;

		l.setLayoutData(gd);

		detail = new Label(container, SWT.WRAP);
		detail.setText("Add user-defined constraints");
		detail.setBackground(white);

		gd = new GridData();

		detail.setLayoutData(gd);

		bullet = new Label(container, SWT.NONE);
		bullet.setImage(this.bulletImage_);
		bullet.setBackground(white);
		gd = new GridData();

		bullet.setLayoutData(gd);

		link = new Link(container, SWT.NONE);
		link.setBackground(white);
		// Optional entry whose target is the tab titled "Translator Settings".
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

		bullet = new Label(container, SWT.NONE);
		bullet.setImage(this.bulletImage_);
		bullet.setBackground(white);
		gd = new GridData();

		bullet.setLayoutData(gd);

		link = new Link(container, SWT.NONE);
		link.setBackground(white);
		// Last entry, pointing at the tab titled "Verifier Settings".
		text = "<a>Verifier Settings</a> (Optional)";

		link.setText(text);
		gd = new GridData();

		link.setLayoutData(gd);

		link.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				setSelection("Verifier Settings");
			}

		});

		l = new Label(container, SWT.NONE);
		l.setBackground(white);
		gd = new GridData();
		gd.widthHint = 20;

		l.setLayoutData(gd);

		detail = new Label(container, SWT.WRAP);
		detail.setBackground(white);

		detail.setText("Specify the parameters for the verifier");

		gd = new GridData();

		detail.setLayoutData(gd);

		// Titles the tab with its ID and makes the white panel its content.
		setText(getTabName());
		setControl(container);

	}

	/**
	 * Walks the folder's items and selects the first one whose text equals id exactly, e.g.
	 * "Constraints". With no match the loop ends and the current tab stays selected.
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
		// Only an ERROR result is reported, and then as a warning that content proposals are
		// disabled. Any other result, warnings included, sets the message to OK.
		ValidationResult res = ModelValidator.validate(pHolder_);
		if (res.getType() == MsgType.ERROR) {
			setMessage(new ValidationResult(
					"There are errors in the process selection. The content proposals for defining event bindings are disabled. ",
					MsgType.WARNING));

		} else{
			setMessage(ValidationResult.OK);

		}
	}

	@Override
	public void dispose() {
		// The image is created per instance by the field initializer, so each tab releases its own
		// image here.
		super.dispose();
		bulletImage_.dispose();
	}
}
