/*
 * Editor tab that lists every property event in a tree, with that event's bindings as child nodes,
 * and lets the user create, delete or retype a binding, or copy one from a saved history.
 * initialize stores the shared event definitions, the process and property holders and the
 * constraints, then makes the definitions the tree's input. The content provider builds the event
 * list from the property and its constraints. Selecting a binding shows the detail page for its
 * type, and selecting an event validates all definitions. changed() drops definitions for events
 * that no longer exist. createControl must run before initialize, because initialize uses the tree
 * it builds.
 */
package laser.littlejil.analysis.ui.editors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import laser.littlejil.analysis.LJAnalysisPlugin;
import laser.littlejil.analysis.translation.adapter.StepStateKind;
import laser.littlejil.analysis.translation.configuration.StepPattern;
import laser.littlejil.analysis.ui.model.ChangeEvent;
import laser.littlejil.analysis.ui.model.IChangeListener;
import laser.littlejil.analysis.ui.model.LJVerificationSettingList;
import laser.littlejil.analysis.ui.model.ModelValidator;
import laser.littlejil.analysis.ui.model.MsgType;
import laser.littlejil.analysis.ui.model.ProcessContentProviderFactory;
import laser.littlejil.analysis.ui.model.ProcessInfoHolder;
import laser.littlejil.analysis.ui.model.PropertyInfoHolder;
import laser.littlejil.analysis.ui.model.ValidationResult;
import laser.littlejil.analysis.verification.configuration.Constraints;
import laser.littlejil.analysis.verification.configuration.IPropertyEvent;
import laser.littlejil.analysis.verification.configuration.IPropertyInfo;
import laser.littlejil.analysis.verification.configuration.binding.ChannelEventKind;
import laser.littlejil.analysis.verification.configuration.binding.EventBindingFactory;
import laser.littlejil.analysis.verification.configuration.binding.EventBindingType;
import laser.littlejil.analysis.verification.configuration.binding.EventDefinition;
import laser.littlejil.analysis.verification.configuration.binding.EventDefinitions;
import laser.littlejil.analysis.verification.configuration.binding.IEventBinding;
import laser.littlejil.analysis.verification.configuration.binding.ParameterEventKind;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * The tab for configuring event binding.
 * The user can add, delete, edit, and associate a property event with
 * event bindings.
 * Also provide a short history of the bindings for each event.
 * 
 */

public class EventBindingSettingTab extends SettingTab implements IChangeListener
{
  /**
   * Single-selection tree whose root items are IPropertyEvent objects and whose children are
   * IEventBinding objects. It is null until createControl runs.
   */
  private TreeViewer bindingTree_;
  private IAction newBindingAction_;
  private IAction showHistoryAction_;
  private IAction deleteBindingAction_;
  private Composite detailArea_;
  /**
   * Created in the constructor so that createControl can install it and showPage can ask it to lay
   * out the page that becomes visible.
   */
  private PageContainerFillLayout pageContainerLayout_;

  /**
   * One radio button per EventBindingType. Button i stands for the type whose getIndex() is i,
   * which the selection listener relies on when it syncs the buttons.
   */
  private Button buttons_[];
  /**
   * Detail pages, indexed like buttons_, so that pages_[type.getIndex()] is the editor for a
   * binding of that type.
   */
  private BindingPage pages_[];
  /**
   * The four fields below stay null until initialize is called; every tree and validation path
   * reads them.
   */
  private EventDefinitions eventDefinitions_;
  private PropertyInfoHolder propertyInfoHolder_;
  private ProcessInfoHolder processInfoHolder_;
  private Constraints constraints_;
  
  /**
   * Also used as the tab's visible name through setTabName.
   */
  public static final String ID = "Event Bindings";

  
  public EventBindingSettingTab(CTabFolder parent, int style)
  {
    super(parent, style);
    setTabName(ID);
    pageContainerLayout_ = new PageContainerFillLayout(5, 5, 0, 0);
  }

  
  /**
   * Must be called after createControl, since it sets input on bindingTree_. The expandAll call
   * makes existing bindings visible under their events straight away.
   */
  public void initialize(EventDefinitions eventDefs,  ProcessInfoHolder processInfoHolder,  PropertyInfoHolder propertyInfoHolder, Constraints constraints)
  {
    eventDefinitions_ = eventDefs;
    propertyInfoHolder_ = propertyInfoHolder;
    processInfoHolder_ = processInfoHolder;
    constraints_ = constraints;
    bindingTree_.setInput(eventDefinitions_);
    bindingTree_.refresh();
    bindingTree_.expandAll();
  }

  
  public ProcessInfoHolder getProcessInfoHolder()
  {
    return processInfoHolder_;
  }
  
  
  /**
   * Merges the events of the main property, if there is one, with those of every constraint. The
   * HashSet removes duplicates by equals/hashCode, and the list is then sorted by name. For
   * example, if the property has a and b and a constraint has b and c, the result is [a, b, c]
   * when the two b objects are equal.
   */
  List<IPropertyEvent> getAllEvents()
  {
    Set<IPropertyEvent> events = new HashSet<IPropertyEvent>();
    // With no property info, only the constraints contribute events, and an empty constraint list
    // gives an empty tree.
    if (propertyInfoHolder_.getPropertyInfo() != null)
      events.addAll(propertyInfoHolder_.getPropertyInfo().getAllEvents());
    for (IPropertyInfo c : constraints_)
      events.addAll(c.getAllEvents());
    List<IPropertyEvent> ret = new ArrayList<IPropertyEvent>();
    ret.addAll(events);
    // Sorting is needed because HashSet order is arbitrary; without it the tree order could change
    // between refreshes.
    Collections.sort(ret, new Comparator<IPropertyEvent>() {
      public int compare(IPropertyEvent o1,  IPropertyEvent o2)
      { return o1.getName().compareTo(o2.getName()); }
    });
    return ret;
  }
  
  
  @Override
  public void changed(ChangeEvent event)
  {
    // Called when the property or constraints change. Definitions whose event is gone are pruned
    // first, so the tree and validation never show orphaned bindings.
    List<IPropertyEvent> events = getAllEvents();
    eventDefinitions_.removeDefinitionsNotFor(events);
    
    bindingTree_.refresh();
    bindingTree_.expandAll();
    validate();
  }
  
  
  @Override
  public void createControl()
  {
    // Two-column layout: the left box holds the toolbar and binding tree, the right box holds the
    // type radios and the detail pages.
    Composite container = new Composite(getParent(), SWT.NONE);
    GridLayout layout = new GridLayout(2, false);
    container.setLayout(layout);
    GridData gd = new GridData(GridData.FILL_VERTICAL);
    container.setLayoutData(gd);
    
    // the first box containing the binding tree viewer
    Composite composite = BorderComposite.createBox(container, 300, 300, 1);
    composite.setLayout(new GridLayout(1, false));
    
    // the toolbar for the bindings
    ToolBar toolBar = new ToolBar(composite, SWT.HORIZONTAL | SWT.FLAT);
    toolBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    ToolBarManager toolBarManager = new ToolBarManager(toolBar);
    newBindingAction_ = new NewBindingAction();
    toolBarManager.add(newBindingAction_);
    deleteBindingAction_ = new DeleteBindingAction();
    toolBarManager.add(deleteBindingAction_);
    // The history action is created but not placed on the toolbar; it is reachable only from the
    // tree's pop-up menu.
    showHistoryAction_ = new ShowHistoryAction();
    // Forces the toolbar to build items for the actions added above.
    toolBarManager.update(true);

    bindingTree_ = new TreeViewer(composite, SWT.SINGLE | SWT.V_SCROLL);
    bindingTree_.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
    bindingTree_.setContentProvider(new EventBindingTreeContentProvider());
    bindingTree_.setLabelProvider(new EventBindingTreeLabelProvider());
    // This listener drives the action enablement, the detail area visibility and the page
    // switching.
    bindingTree_.addSelectionChangedListener(new EventBindingTreeSelectionListener());
    // Must come after the tree is created, because the menu is attached to the tree's control.
    initializeMenu();
    
    
    // the second box containing the binding details
    composite = BorderComposite.createBox(container, 300, 300, 1);
    composite.setLayout(new GridLayout(1, false));
   
    detailArea_ = new Composite(composite, SWT.NONE);
    layout = new GridLayout(1, false);
    detailArea_.setLayout(layout);
    gd = new GridData(GridData.FILL_BOTH);
    detailArea_.setLayoutData(gd);
    
    Group typeGroup = new Group(detailArea_, SWT.NONE);
    typeGroup.setText("Event binding type");
    typeGroup.setLayout(new GridLayout(1, false));
    typeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    EventBindingType allTypes[] = EventBindingType.values();
    buttons_ = new Button[allTypes.length];
    for (int i = 0;  i < allTypes.length;  ++i)
    {
      buttons_[i] = new Button(typeGroup, SWT.RADIO);
      buttons_[i].setLayoutData(new GridData());
      // Step-state starts out selected, matching the page that is initially visible.
      buttons_[i].setSelection(EventBindingType.STEP_STATE.getIndex() == i);
      buttons_[i].addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event)
        {
          // SWT radio buttons send a selection event both to the button losing selection and to
          // the one gaining it. The loop finds the button that is now selected and ignores events
          // from any other source, so switchType runs once per change.
          Button selected = null;
          for (Button b : buttons_)
          {
            if (b.getSelection())
              selected = b;
          }
          if (selected != event.getSource())
            return;
          // Maps the button label back to the enum with valueOf, so each type's toString must
          // equal its constant name or this throws.
          EventBindingType type = EventBindingType.valueOf(selected.getText());
          switchType(type);
        }  
      });
      buttons_[i].setText(allTypes[i].toString());
    }
    
    Composite pageContainer = new Composite(detailArea_, SWT.NONE);
    pageContainer.setLayout(pageContainerLayout_);
    gd = new GridData(GridData.FILL_BOTH);
    pageContainer.setLayoutData(gd);
    // The array positions must match EventBindingType.getIndex(), because showPage compares i
    // against the binding's type index.
    pages_ = new BindingPage[allTypes.length];
    pages_[0] = new DefineStepStateBindingPage(this, bindingTree_);
    pages_[1] = new DefineArtifactDefUseBindingPage(this, bindingTree_);
    pages_[2] = new DefineExceptionThrowingBindingPage(this, bindingTree_);
    pages_[3] = new DefineChannelSendReceiveBindingPage(this, bindingTree_);
    
    // All pages share one container and only one is visible at a time. The whole detail area stays
    // hidden until a binding is selected.
    pages_[0].createControl(pageContainer);
    pages_[0].getControl().setVisible(true);
    pages_[1].createControl(pageContainer);
    pages_[1].getControl().setVisible(false);
    pages_[2].createControl(pageContainer);
    pages_[2].getControl().setVisible(false);
    pages_[3].createControl(pageContainer);
    pages_[3].getControl().setVisible(false);
    detailArea_.setVisible(false);
    
    setText(getTabName());
    setControl(container);
  }
  
  
  /**
   * Replaces the selected binding with a new default binding of the chosen type under the same
   * event definition. The old binding's settings are discarded, not converted. Nothing happens
   * unless exactly one binding is selected.
   */
  private void switchType(EventBindingType type)
  {
    if(!(bindingTree_.getSelection() instanceof IStructuredSelection))
      return;
    IStructuredSelection selection = (IStructuredSelection) bindingTree_.getSelection();
    if (selection.isEmpty() || selection.size() != 1)
      return;
    
    Object element = selection.getFirstElement();
    if (element instanceof IEventBinding)
    {
      String eventName = ((IEventBinding)element).getEventDefinition().getEventName();
      EventDefinition def = eventDefinitions_.getEventDefinition(eventName);
      IEventBinding newBinding = null;
      // Each type gets an empty StepPattern. The other defaults are step-state POSTED, parameter
      // DEF, and channel SEND; the parameter, exception and channel bindings get an empty name.
      if (type == EventBindingType.STEP_STATE)
        newBinding = EventBindingFactory.getInstance().newStepStateEventBinding(new StepPattern(), StepStateKind.POSTED);
      else if (type == EventBindingType.PARAMETER_DEF_USE)
        newBinding = EventBindingFactory.getInstance().newParameterEventBinding(new StepPattern(), "", ParameterEventKind.DEF);
      else if (type == EventBindingType.EXCEPTION_THROWING)
        newBinding = EventBindingFactory.getInstance().newExceptionEventBinding(new StepPattern(), "");
      else if (type == EventBindingType.CHANNEL_SEND_RECEIVE)
        newBinding = EventBindingFactory.getInstance().newChannelEventBinding(new StepPattern(), "", ChannelEventKind.SEND);
      
      // The new binding is linked to its definition first, because later code such as delete and
      // retype finds the definition through getEventDefinition().
      newBinding.setEventDefinition(def);
      def.replace((IEventBinding) element, newBinding);
      bindingTree_.refresh();
      // Selecting the new binding keeps the tree highlight on the replaced node, and showPage
      // loads it into the page for its type.
      bindingTree_.setSelection(new StructuredSelection(newBinding));
      showPage(newBinding);
      // Marks the editor as modified so the change can be saved.
      setDirty();
    }
    
  }
  
  
  /**
   * Makes only the page for the binding's type visible, loads the binding into it and lays it out.
   * For a binding whose type index is 2, pages_[2] is shown and pages 0, 1 and 3 are hidden.
   */
  private void showPage(IEventBinding binding)
  {
    for (int i = 0;  i < pages_.length;  ++i)
    {
      if (i == binding.getType().getIndex())
      {
        pages_[i].getControl().setVisible(true);
        pages_[i].setEventBinding(binding);
        pageContainerLayout_.layoutPage(pages_[i].getControl());
      }
      else
        pages_[i].getControl().setVisible(false);
    }
  }
  
  
  /**
   * Initialize the pop-up menu
   */
  private void initializeMenu()
  {
    // Remove-all-when-shown clears the menu before each display, so the listener rebuilds it for
    // the current selection.
    MenuManager popupMenu = new MenuManager();
    popupMenu.setRemoveAllWhenShown(true);
    
    popupMenu.addMenuListener(new IMenuListener() {
      @Override
      public void menuAboutToShow(IMenuManager manager)
      {
        IStructuredSelection selection = (IStructuredSelection)bindingTree_.getSelection();
        // With zero or several nodes selected, the menu stays empty.
        if (selection.isEmpty() || selection.size() != 1)
          return;
        Object element = selection.getFirstElement();
        // Event nodes offer New and History, and binding nodes offer Delete. Enablement is set
        // here too, so the shared toolbar buttons follow the menu state.
        if (element instanceof IPropertyEvent)
        {
          newBindingAction_.setEnabled(true);
          deleteBindingAction_.setEnabled(false);
          popupMenu.add(newBindingAction_);
          showHistoryAction_.setEnabled(true);
          popupMenu.add(showHistoryAction_);
        }
        else if (element instanceof IEventBinding)
        {
          deleteBindingAction_.setEnabled(true);
          newBindingAction_.setEnabled(false);
          popupMenu.add(deleteBindingAction_);
        }
      }
    });
    
    bindingTree_.getControl().setMenu(popupMenu.createContextMenu(bindingTree_.getControl()));
  }
  
  
  /**
   * Action to add a binding chosen from the history of the selected event
   */
  private class ShowHistoryAction extends Action
  {
    public ShowHistoryAction()
    {
      super("History");
      setImageDescriptor(LJAnalysisPlugin.getImageDescriptor("icons/history.gif"));
      setEnabled(false);
    }
    
    /**
     * Lets the user pick one past binding for the selected event. A clone of it is added to that
     * event's definition, then selected and shown in its page.
     */
    @Override
    public void run()
    {
      if(!(bindingTree_.getSelection() instanceof IStructuredSelection))
        return;
      IStructuredSelection selection = (IStructuredSelection) bindingTree_.getSelection();
      if (selection.isEmpty() || selection.size() != 1)
        return;
      
      Object element = selection.getFirstElement();
      if (element instanceof IPropertyEvent)
      {
        String eventName = ((IPropertyEvent)element).getName();
        // The project-level settings list keeps the history of bindings, looked up by event name.
        LJVerificationSettingList settingList = (LJVerificationSettingList)propertyInfoHolder_.getParent().getParent().getAnalysisProject().getSettings();
        List<IEventBinding> ebs = settingList.getHistoryBindings(eventName);
        ListDialog dialog = new ListDialog(getControl().getShell());
        dialog.setTitle("Select Binding from History");
        dialog.setMessage("Select a binding from the history");
        dialog.setContentProvider(new ArrayContentProvider());
        // This provider owns its image and releases it in dispose when the dialog closes.
        dialog.setLabelProvider(new LabelProvider() {
          private Image bindingImg_ = LJAnalysisPlugin.getImageDescriptor("icons/binding.gif").createImage();
          
          @Override
          public Image getImage(Object element)
          {
            if (element instanceof IEventBinding)
              return bindingImg_;
            return null;
          }
          
          @Override
          public String getText(Object element)
          {
            if (element instanceof IEventBinding)
              return ((IEventBinding)element).getDescription();
            return "";
          }
  
          @Override
          public void dispose()
          {
            if (bindingImg_ != null)
            {
              bindingImg_.dispose();
              bindingImg_ = null;
            }
          }
        });
        dialog.setInput(ebs);
        if (dialog.open() == ListDialog.OK)
        {
          Object ret[] = dialog.getResult();
          // Any result other than exactly one chosen binding is ignored.
          if (ret.length == 1)
          {
            IEventBinding b = (IEventBinding)ret[0];
            b = EventBindingFactory.getInstance().cloneEventBinding(b);
            EventDefinition def = eventDefinitions_.getEventDefinition(eventName);
            // The object returned by addBinding, not the clone passed in, is the one linked,
            // selected and shown afterwards.
            b = def.addBinding(b);
            b.setEventDefinition(def);
            bindingTree_.refresh();
            bindingTree_.setSelection(new StructuredSelection(b));
            showPage(b);
            setDirty();
          }
        }
      }
    }
  }
  

  /**
   * Action to create new binding
   */
  private class NewBindingAction extends Action
  {
    public NewBindingAction()
    {
      super("New Binding");
      setImageDescriptor(LJAnalysisPlugin.getImageDescriptor("icons/new.gif"));
      setToolTipText("Create a new event binding for the selected event");
      setEnabled(false);
    }
    
    /**
     * Adds a step-state COMPLETED binding with an empty pattern under the selected event. The tree
     * is expanded before selecting, so the new child node exists in the viewer.
     */
    @Override
    public void run()
    {
      if(!(bindingTree_.getSelection() instanceof IStructuredSelection))
        return;
      IStructuredSelection selection = (IStructuredSelection) bindingTree_.getSelection();
      if (selection.isEmpty() || selection.size() != 1)
        return;
      
      Object element = selection.getFirstElement();
      if (element instanceof IPropertyEvent)
      {
        IEventBinding eb = EventBindingFactory.getInstance().newStepStateEventBinding(new StepPattern(), StepStateKind.COMPLETED);
        eventDefinitions_.addEventBinding(((IPropertyEvent)element).getName(), eb);
        bindingTree_.refresh();
        bindingTree_.expandAll();
        bindingTree_.setSelection(new StructuredSelection(eb));
        setDirty();
      }
    }
  }
  
  
  /**
   * Action to delete selected binding.
   */
  private class DeleteBindingAction extends Action
  {
    public DeleteBindingAction()
    {
      super("Delete Binding");
      setImageDescriptor(LJAnalysisPlugin.getImageDescriptor("icons/delete.gif"));
      setToolTipText("Delete the selected event binding");
      setEnabled(false);
    }
    
    /**
     * Removes the selected binding from its event's definition, then moves the selection to the
     * parent event by matching names among getAllEvents(). If no event matches, the selection is
     * left as the viewer sets it after the refresh.
     */
    @Override
    public void run()
    {
      if(!(bindingTree_.getSelection() instanceof IStructuredSelection))
        return;
      IStructuredSelection selection = (IStructuredSelection) bindingTree_.getSelection();
      if (selection.isEmpty() || selection.size() != 1)
        return;
      
      Object element = selection.getFirstElement();
      if (element instanceof IEventBinding)
      {
        String eventName = ((IEventBinding)element).getEventDefinition().getEventName();
        EventDefinition def = eventDefinitions_.getEventDefinition(eventName);
        def.removeBinding((IEventBinding)element);
        IPropertyEvent event = null;
        for (IPropertyEvent e : getAllEvents())
        {
          if (e.getName().equals(eventName))
          {
            event = e;
            break;
          }
        }
        bindingTree_.refresh();
        if (event != null)
          bindingTree_.setSelection(new StructuredSelection(event));
        setDirty();
      }
    }
  }

  
  /**
   * Content provider for the binding tree.
   * The content of the tree is a list of events,
   * with the bindings of each event as its children.
   */
  private class EventBindingTreeContentProvider implements ITreeContentProvider 
  {
    /**
     * The EventDefinitions input yields the sorted event list, an event yields its definition's
     * bindings, and anything else, including a binding, yields nothing, so bindings are leaves.
     */
    public Object[] getElements(Object inputElement) 
    {
      if (inputElement instanceof EventDefinitions)
      {
        List<IPropertyEvent> events = getAllEvents();
        return events.toArray();
      }
      else if (inputElement instanceof IPropertyEvent) 
      {
        EventDefinition def = eventDefinitions_.getEventDefinition(((IPropertyEvent)inputElement).getName());
        return def.getAllBindings().toArray();
      } 
      else 
        return new Object[0];
    }

    public void dispose() {}

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

    /**
     * Children use the same rules as top-level elements, so a binding node has none.
     */
    public Object[] getChildren(Object parentElement) 
    {
      return getElements(parentElement);
    }

    /**
     * Returns null because bindings carry no parent link here. Code that selects a new child
     * therefore expands the tree first rather than relying on the viewer to find the parent.
     */
    public Object getParent(Object element) 
    {
      return null;
    }

    /**
     * Builds the full child array just to test for emptiness; for an event this reads its
     * definition's bindings.
     */
    public boolean hasChildren(Object element) 
    {
      if (getElements(element).length != 0)
        return true;
      return false;
    }
  }
  
  
  /**
   * Label provider for binding tree, which is used to display the
   * elements in the binding tree.
   */
  private class EventBindingTreeLabelProvider extends LabelProvider
  {
    /**
     * Images are created once per provider and released in dispose, since SWT images are not
     * garbage collected.
     */
    private Image eventImg_ = LJAnalysisPlugin.getImageDescriptor("icons/event.gif").createImage();
    private Image bindingImg_ = LJAnalysisPlugin.getImageDescriptor("icons/binding.gif").createImage();
    private Image bindingErrorImg_ = LJAnalysisPlugin.getImageDescriptor("icons/binding-error.jpg").createImage();
    
    @Override
    public Image getImage(Object element)
    {
      if (element instanceof IPropertyEvent)
        return eventImg_;
      else if (element instanceof IEventBinding)
      {
        // Each binding is validated against the current process content every time its label is
        // drawn, so the error icon follows edits after a tree refresh.
        ValidationResult ret = ModelValidator.validate((IEventBinding)element, ProcessContentProviderFactory.get(processInfoHolder_.getProcessInfo()));
        if (ret.getType() == MsgType.ERROR)
          return bindingErrorImg_;
        else
          return bindingImg_;
      }
      return null;
    }
    
    @Override
    public String getText(Object element)
    {
      if (element instanceof IPropertyEvent)
        return ((IPropertyEvent)element).getName();
      else if (element instanceof IEventBinding)
        return ((IEventBinding)element).getDescription();
      return "";
    }
    
    public void dispose()
    {
      if (eventImg_ != null)
      {
        eventImg_.dispose();
        eventImg_ = null;
      }
      if (bindingImg_ != null)
      {
        bindingImg_.dispose();
        bindingImg_ = null;
      }
      if (bindingErrorImg_ != null)
      {
        bindingErrorImg_.dispose();
        bindingErrorImg_ = null;
      }
    }
  }
  

  /**
   * Listener of the selection change event of the binding tree viewer
   * The listener will disable/enable actions (New/Delete), display the page of  the 
   * selected binding, and validate the bindings when an event is selected.
   */
  private class EventBindingTreeSelectionListener implements ISelectionChangedListener
  {
    @Override
    public void selectionChanged(SelectionChangedEvent event) 
    {
      // test if the event selection is empty prior to getting the element
      if (event.getSelection().isEmpty())
      {
        return;
      }
      
      if (event.getSelection() instanceof IStructuredSelection) 
      {
        IStructuredSelection selection = (IStructuredSelection)event.getSelection();
        if (!selection.isEmpty() && selection.size() == 1)
        {
          Object element = selection.getFirstElement();
          if (element instanceof IEventBinding)
          {
            IEventBinding binding = (IEventBinding)element;
            newBindingAction_.setEnabled(false);
            deleteBindingAction_.setEnabled(true);
            detailArea_.setVisible(true);
            // Programmatic setSelection on SWT buttons sends no selection event, so syncing the
            // radios here does not call switchType.
            for (int i = 0;  i < buttons_.length;  ++i)
              buttons_[i].setSelection(i == binding.getType().getIndex());
            showPage(binding);
          }
          else if (element instanceof IPropertyEvent)
          {
            newBindingAction_.setEnabled(true);
            deleteBindingAction_.setEnabled(false);
            detailArea_.setVisible(false);
            // Choosing an event hides the details and re-runs whole-tab validation so the message
            // reflects the current bindings.
            validate();
          }
        }

        // The refresh redraws labels and error icons after changes made in a detail page.
        bindingTree_.refresh();
      }
    }
  }


  /**
   * Validates every event definition against the process content and the property's primary
   * events, and shows the result as the tab's message.
   */
  @Override
  public void validate()
  {
    ValidationResult ret = ModelValidator.validate(eventDefinitions_, ProcessContentProviderFactory.get(processInfoHolder_.getProcessInfo()), propertyInfoHolder_.getPrimaryEvents());
    setMessage(ret);
  }
  

}
