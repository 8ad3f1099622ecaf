/*
 * Provides a settings tab with two text fields for the initial (Xms) and maximum (Xmx) memory
 * values, in megabytes, of a DerivationMemSetting. createControl builds the fields and their
 * listeners, and it must run before initialize, which writes into those fields. Each edit is
 * parsed and written straight back into the shared setting object. Text that does not parse is
 * replaced with the setting's current value.
 */
package laser.littlejil.analysis.ui.editors;

import laser.littlejil.analysis.fta.derivation.configuration.DerivationMemSetting;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DerivationMemSettingTab extends SettingTab{

	private Text xmsText_;
	private Text xmxText_;
	/**
	 * Setting object edited in place; the listeners read and write it, so it must be set before
	 * any text change reaches them.
	 */
	private DerivationMemSetting derivationSetting_;
	
	/**
	 * Also used as the tab's caption, through setTabName in the constructor and getTabName in
	 * createControl.
	 */
	final public static String ID = "Derivation Mem Setting";
	
	public DerivationMemSettingTab(CTabFolder parent, int style){
		super(parent, style);
		setTabName(ID);
	}
	
	/**
	 * Assigns the setting before calling setText because setText fires the modify listeners, which
	 * read derivationSetting_; each filled value is parsed and stored back unchanged.
	 */
	public void initialize(DerivationMemSetting setting){
		derivationSetting_ = setting;
		xmxText_.setText(Integer.toString(setting.getXmx()));
		xmsText_.setText(Integer.toString(setting.getXms()));
	}

	@Override
	public void createControl() {
		Composite container = new Composite(getParent(), SWT.NONE);
		GridLayout gl = new GridLayout();
		container.setLayout(gl);
		GridData gd = new GridData();
		container.setLayoutData(gd);
		
		Group group = new Group(container, SWT.NONE);
		group.setText("Derivation Memory Setting");
		gd = new GridData();
		gd.widthHint = 600;
		group.setLayoutData(gd);
		gl = new GridLayout(1, false);
		group.setLayout(gl);
		
		Composite composite = new Composite(group, SWT.NONE);
		gd = new GridData();
		gd.widthHint = 600;
		composite.setLayoutData(gd);
		
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		
		Label label = new Label(composite, SWT.LEFT);
		label.setText("Xms(Mb)");
		xmsText_ = new Text(composite, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		xmsText_.setLayoutData(gd);
		
		label = new Label(composite, SWT.LEFT);
		label.setText("Xmx(Mb)");
		xmxText_ = new Text(composite, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		xmxText_.setLayoutData(gd);
		
		// On invalid input, restore the last accepted value
		xmsText_.addModifyListener(new ModifyListener(){

			@Override
			public void modifyText(ModifyEvent e) {
				try{
					int xms = Integer.parseInt(xmsText_.getText());
					derivationSetting_.setXms(xms);
					setDirty();
					validate();
				}catch(Exception ex){
					xmsText_.setText(Integer.toString(derivationSetting_.getXms()));
				}
			}
		});
		
		xmxText_.addModifyListener(new ModifyListener(){

			@Override
			public void modifyText(ModifyEvent e) {
				try{
					int xmx = Integer.parseInt(xmxText_.getText());
					derivationSetting_.setXmx(xmx);
					setDirty();
					validate();
				}catch(Exception ex){
					xmxText_.setText(Integer.toString(derivationSetting_.getXmx()));
				}
			}	
		});
		this.setText(getTabName());
		this.setControl(container);
	}

	@Override
	public void validate() {
	}
}
