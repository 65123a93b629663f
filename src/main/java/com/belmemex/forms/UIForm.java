package com.belmemex.forms;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.core.validation.UrlValidator;
import com.belmemex.forms.util.LoadNodeUtil;
import com.belmemex.objectmanager.IConnection;
import com.belmemex.objectmanager.IObject;
import com.belmemex.repository.RepositoryException;
import com.belmemex.repository.runtime.IFormDescriptor;
import com.belmemex.repository.runtime.ILanguageDescriptor;
import com.belmemex.repository.runtime.RepositoryRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Base class for Form implementation. Form is composite component that embeded
 * all GUI components.
 *
 *
 */

public class UIForm extends UIContainer implements EntityResolver {

    private static final Log log = LogService.getLog(UIForm.class);

    private static final String SAMPLE_TASK_NAME = "Sample Task";
    
    private static final String MESSAGE_INVALID_URL = "Invalid URL Field";

    /**
     * Form state values. Any other int given to setFormState matches neither, so apply, validate
     * and executeCommand do nothing, and show proceeds only for a sample task.
     */
    public final static int FORM_NORMAL_STATE = 0;

    public final static int FORM_ERROR_STATE = 1;

    private IFormDataController controller;

    private List formChangeListeners;
    
    private List modifyDataListeners;

    private MLCaption caption;

    private HashMap controls;

    private List exceptionList;

    private String objectBean;

    private Properties props;

    private int state;

    private Map eventsMap;

    /**
     * Set by markModified and markInvalid. It is cleared only by a save made in normal state and
     * by updateValue.
     */
    private boolean modified = false;
    
    private Map invalidComponents;
    
    private boolean hasButtonBar = true;
    
    /**
     * While true, markModified and markInvalid only set modified; state and listeners are left
     * alone. updateValue keeps it true during a reload.
     */
    private boolean blockNotification = false;

    /**
     * Default constructor
     */
    public UIForm() {
        // This constructor leaves controller and all lists null, so setFormDataController must run
        // before listeners, controls, exceptions or state are used. The 400 by 300 size is set
        // only here.
        super();
        setWidth(400);
        setHeight(300);
    }

    /**
     * Constructor.
     * 
     * @param controller
     *            form data controller
     */
    public UIForm(IFormDataController controller) {
        // Parses the form at once, so the controller must already supply a form descriptor and a
        // connection.
        setFormDataController(controller);
    }

    /**
     * Set form data controller.
     * 
     * @param controller
     *            form data controller object
     */
    public void setFormDataController(IFormDataController controller) {
        // The lists must exist before createControls runs, because getAttributes adds a listener
        // and createControls fills controls. Calling this again replaces every list, dropping
        // registered listeners, recorded exceptions and invalid components.
        this.controller = controller;
        items = new HashSet();
        controls = new HashMap();
        exceptionList = new Vector();
        formChangeListeners = new Vector();
        modifyDataListeners = new Vector();
        invalidComponents = new HashMap();
        props = new Properties();
        setFormState(FORM_NORMAL_STATE);
        // Notifications are blocked while the inputs load their values, so an empty required
        // field of a new object neither puts the form in error state nor marks it modified.
        setBlockNotification(true);
        createControls();
        setBlockNotification(false);
        modified = false;
    }

    /**
     * Add form change event listener into form.
     * 
     * @param listener
     *            form change listener instance
     */
    public void addFormChangeListener(IUIFormChangeListener listener) {
        formChangeListeners.add(listener);
    }

    /**
     * Add modify data event listener into form.
     * @param listener modify data event listener
     */
    public void addModifyDataListener(IModifyDataListener listener) {
        modifyDataListeners.add(listener);
    }
    
    /**
     * add Exception into list of exceptions.
     * 
     * @param ex
     *            Exception object
     */
    public void addException(Exception ex) {
        exceptionList.add(ex);
    }

    /**
     * Apply all fields (attributes) values to ObjectEngine object
     */
    public void apply() {
        if (state == FORM_NORMAL_STATE) {
            // Iterates a copy of the keys, so changes to controls during an input's apply do not
            // disturb the loop. Nothing is applied in error state.
            HashSet keys = new HashSet(controls.keySet());
            for (Iterator it = keys.iterator(); it.hasNext();) {
                String key = (String) it.next();
                Object obj = controls.get(key);
                if (obj instanceof UIInput) {
                    UIInput input = (UIInput) obj;
                    input.apply();
                }
            }
        }
    }

    /**
     * Assigns each control to the field of the same name declared in the runtime class itself;
     * inherited fields are not searched. The first failure, such as a field whose type does not
     * fit the control, ends binding and is only logged.
     */
    private void bindControls() {
        try {
            Class thisClass = getClass();
            Field[] flds = thisClass.getDeclaredFields();
            for (int i = 0; i < flds.length; i++) {
                Field f = flds[i];
                String name = f.getName();
                if (controls.containsKey(name)) {
                    UIComponent comp = (UIComponent) controls.get(name);
                    if (!f.isAccessible())
                        f.setAccessible(true);
                    f.set(this, comp);
                }
            }
        } catch (Exception e) {
            log.error("bindControls()", e);
        }
    }

    /**
     * Executes cancel command.
     */
    public void cancel() {
        // All before-cancel handlers run before any after-cancel handler, and the form itself
        // changes nothing. The size is read on each pass, so a listener added during the loop is
        // also called.
        for (int i = 0; i < formChangeListeners.size(); i++) {
            IUIFormChangeListener listener = (IUIFormChangeListener) formChangeListeners
                    .get(i);
            listener.beforeCancelHandle();
        }
        // don't execute any application logic
        for (int i = 0; i < formChangeListeners.size(); i++) {
            IUIFormChangeListener listener = (IUIFormChangeListener) formChangeListeners
                    .get(i);
            listener.afterCancelHandle();
        }
    }

    /**
     * closes this form
     */
    public void close() {
        // Same two-pass order as cancel; closing changes no form state.
        for (int i = 0; i < formChangeListeners.size(); i++) {
            IUIFormChangeListener listener = (IUIFormChangeListener) formChangeListeners
                    .get(i);
            listener.beforeCloseHandle();
        }
        // don't execute any application logic
        for (int i = 0; i < formChangeListeners.size(); i++) {
            IUIFormChangeListener listener = (IUIFormChangeListener) formChangeListeners
                    .get(i);
            listener.afterCloseHandle();
        }
    }

    /**
     * Parses the descriptor body as XML, with external entities taken from resolveEntity. Parse
     * and repository errors are thrown as a RepositoryRuntimeException; other runtime exceptions
     * propagate.
     */
    private void createControls() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder;

            builder = factory.newDocumentBuilder();
            builder.setEntityResolver(this);
            // getBytes() re-encodes the text with the platform default charset.
            Document doc = builder.parse(new ByteArrayInputStream(new String(
                    getFormDescriptor().getBody()).getBytes()));

            createControls(doc.getDocumentElement());

        } catch (SAXException e) {
            throw new RepositoryRuntimeException("Exception in createControls(): "
                    + e.toString(), e);
        } catch (IOException e) {
            throw new RepositoryRuntimeException("Exception in createControls(): "
                    + e.toString(), e);
        } catch (ParserConfigurationException e) {
            throw new RepositoryRuntimeException("Exception in createControls(): "
                    + e.toString(), e);
        } catch (RepositoryException e) {
            throw new RepositoryRuntimeException("Exception in createControls(): "
                    + e.toString(), e);
        }
    }

    /**
     * Order matters: children are built first, then the form attributes are read, then the child
     * map is copied into controls, which bindControls needs already filled.
     */
    protected void createControls(Element element) {
        super.createControls(element);
        getAttributes(element);
        controls.putAll(getControlsMap());
        bindControls();
    }

    /**
     * Executes form command
     * 
     * @param cmdName
     *            command name
     */
    public void executeCommand(String cmdName) {
        if (state == FORM_NORMAL_STATE) {
            // Runs only in normal state. A UIFormException from the command is collected in the
            // exception list instead of thrown, and an unknown name is only printed.
            Object obj = controls.get(cmdName);
            if (obj instanceof UICommand) {
                UICommand cmd = (UICommand) obj;
                try {
                    cmd.execute();
                } catch (NoSuchMethodException ex) {
                    log.error("executeCommand()", ex);
                } catch (UIFormException wfe) {
                    addException(wfe);
                }
            } else
                System.err.println("Execute: command '" + cmdName
                        + "' not found");
        }
    }

    /**
     * Return selection area component related to specified attribute
     * 
     * @param attr
     *            attribute name
     * @return selection area component
     */
    public UISelectionArea findSelectionArea(String attr) {
        // Scans all controls; when several match, the last one seen wins. Returns null when none
        // matches.
        Iterator cnt = getControlsMap().values().iterator();
        UISelectionArea res = null;
        while (cnt.hasNext()) {
            Object element = cnt.next();
            if (element != null && element instanceof UISelectionArea) {
                if (((UISelectionArea) element).getRelationAttribute().equals(
                        attr))
                    res = (UISelectionArea) element;
            }
        }
        return res;
    }

    /**
     * Valid only after getAttributes has filled eventsMap. Keys are onSave, beforeShow and
     * beforeCancel, and any other key gives null.
     */
    protected String getEventName(String key) {
        return (String) eventsMap.get(key);
    }

    protected void getAttributes(Node element) {
        super.getAttributes(element);
        NamedNodeMap attributes = element.getAttributes();
        String funcName = null;
        // Rebuilt on every call, so earlier handler names are replaced.
        eventsMap = new HashMap();

        setHasButtonBar(LoadNodeUtil.getBoolFromNode(attributes.getNamedItem("hasButtonBar"), true));
        funcName = LoadNodeUtil.getStrFromNode(attributes.getNamedItem("onSave"));
        eventsMap.put("onSave", funcName);

        funcName = LoadNodeUtil.getStrFromNode(attributes.getNamedItem("beforeShow"));
        eventsMap.put("beforeShow", funcName);

        funcName = LoadNodeUtil.getStrFromNode(attributes.getNamedItem("beforeCancel"));
        eventsMap.put("beforeCancel", funcName);

        // Every call registers another FormChangeListener, so reading attributes twice makes its
        // handlers run twice.
        FormChangeListener formChangeListener = new FormChangeListener(this);
        addFormChangeListener(formChangeListener);

        String capt = LoadNodeUtil.getStrFromNode(attributes
                .getNamedItem("caption"));
        // The caption object is built before the emptiness check, so the descriptor chain must
        // resolve even when the form has no caption.
        MLCaption mlCapt = new MLCaption();
        mlCapt.setCaption(capt);
        mlCapt.setLanguaugeDescriptor(this.getLanguageDescriptor());
        mlCapt.setRepositoryDescriptor(this.getFormDescriptor()
                .getClassDescriptor().getRepositoryDescriptor());
        // An empty caption keeps the previous caption, which is null on a fresh form.
        if (!LoadNodeUtil.isEmptyString(capt)) {
            mlCapt.setCaption(capt);
            setCaption(mlCapt);
        }
    }

    /**
     * Get form caption
     * 
     * @return MLCaption object
     */
    public MLCaption getCaption() {
        return caption;
    }

    /**
     * Returns Iceberg connection object.
     * 
     * @return IConnection object
     */
    public IConnection getConnection() {
        return getFormDataController().getConnection();
    }

    /**
     * Returns child control
     * 
     * @param name
     *            control name
     * @return UIComponent object
     */
    public UIComponent getControl(String name) {
        // Matches on getName, not on the map key. The last match wins, and null means none.
        Iterator cnt = getControlsMap().values().iterator();
        UIComponent res = null;
        while (cnt.hasNext()) {
            Object element = cnt.next();
            if (element != null && element instanceof UIComponent) {
                if (((UIComponent) element).getName().equals(name))
                    res = (UIComponent) element;
            }
        }
        return res;
    }

    /**
     * Return child controls list iterator
     * 
     * @return Iterator object
     */
    public Iterator getControls() {
        return getControlsMap().values().iterator();
    }

    /**
     * Return all children controls as collection
     * 
     * @return Collection object
     */
    public Collection getControlsCollection() {
        return getControlsMap().values();
    }

    /**
     * Get list of exceptions.
     * 
     * @return List of exceptions with type Exception
     */
    public List getExceptionList() {
        // Returns the form's own list, so changes made by callers affect validate, which switches
        // to error state when the list is not empty.
        return exceptionList;
    }

    /**
     * Returns form object class full name
     * 
     * @return form object class full name
     */
    public String getFormBean() {
        return objectBean;
    }

    /**
     * Returns form descriptor
     * 
     * @return IFormDescriptor instance
     */
    public IFormDescriptor getFormDescriptor() {
        return getFormDataController().getFormDescriptor();
    }

    /**
     * Return form current state. State can be FORM_NORMAL_STATE (state is normal) or 
     * FORM_ERROR_STATE (error occurs)
     * 
     * @return form current state
     */
    public int getFormState() {
        return state;
    }

    /**
     * Get main Iceberg object of this form;
     * 
     * @return Iceberg object
     */
    public IObject getIcebergObject() {
        // Returns null when there is no controller.
        if (getFormDataController() != null)
            return getFormDataController().getCurrentObject();
        else
            return null;
    }

    /**
     * Get language descriptor
     * 
     * @return ILanguageDescriptor instance
     */
    public ILanguageDescriptor getLanguageDescriptor() {
        // Needs a controller with a connection; there is no null check.
        return getConnection().getLanguageDescriptor();
    }

    /**
     * Get property with specified name.
     * 
     * @param name
     *            property name
     * @return property (attribute) value
     */
    public String getProperty(String name) {
        return props.getProperty(name);
    }

    /**
     * return true if form has default command
     * 
     * @return true or false
     */
    public boolean hasDefaultCommand() {
        // True when any command is flagged default; the scan does not stop early.
        Iterator cnt = getControlsMap().values().iterator();
        boolean res = false;
        while (cnt.hasNext()) {
            Object element = cnt.next();
            if (element instanceof UICommand)
                if (((UICommand) element).isDefault())
                    res = true;
        }
        return res;
    }

    /**
     * Initialize form
     */
    protected void initialize() {
    }

    /**
     * return <i>true</i> if form is in <i>ReadOnly</i> mode.
     * 
     * @return true if form is in <i>ReadOnly</i> mode
     */
    public boolean isReadOnly() {
        // Reads the form property "readOnly", independent of each input's own readOnly flag.
        return LoadNodeUtil.isTrue(getProperty("readOnly"));
    }

    /**
     * Remove form change listener.
     * 
     * @param listener
     *            from change listener
     */
    public void removeFormChangeListener(IUIFormChangeListener listener) {
        formChangeListeners.remove(listener);
    }

    /**
     * Remove modify data event listener.
     * @param listener modify data event listener
     */
    public void removeModifyDataListener(IModifyDataListener listener) {
        modifyDataListeners.remove(listener);
    }
    
    /**
     * Reset all errors (exceptions) which occurs.
     */
    public void resetExceptions() {
        exceptionList.clear();
    }
    
    /**
     * Executes SaveEvent action with user defined listeners.
     */
    public void save() {
        // Order: clear exceptions, validate, then, in normal state, apply inputs, before-save
        // handlers, store and after-save handlers. A form already in error state stays there,
        // because validate skips its checks and nothing here resets the state. A store failure is
        // logged and added to the exception list; after-save handlers then do not run and
        // modified stays set.
        exceptionList.clear();
        validate();
        if (state == FORM_NORMAL_STATE) {
            apply();
            for (int i = 0; i < formChangeListeners.size(); i++) {
                IUIFormChangeListener listener = (IUIFormChangeListener) formChangeListeners
                        .get(i);
                listener.beforeSaveHandle();
            }
            try {
                controller.store();
            } catch (Exception e) {
                log.error("save()", e);
                addException(e);
                return;
            }
            for (int i = 0; i < formChangeListeners.size(); i++) {
                IUIFormChangeListener listener = (IUIFormChangeListener) formChangeListeners
                        .get(i);
                listener.afterSaveHandle();
            }
            
            modified = false;
        }

    }

    /**
     * Set form caption
     * 
     * @param capt
     *            MLCaption object
     */
    public void setCaption(MLCaption capt) {
        caption = capt;
    }

    /**
     * Set form bean
     * 
     * @param bean
     *            bean name
     */
    public void setFormBean(String bean) {
        objectBean = bean;
    }

    /**
     * Set the form state (FORM_NORMAL_STATE or FORM_ERROR_STATE)
     * 
     * @param state
     *            state of form
     */
    public void setFormState(int state) {
        this.state = state;
    }

    /**
     * Set form property
     * 
     * @param name
     *            property name
     * @param value
     *            property value
     */
    public void setProperty(String name, String value) {
        props.setProperty(name, value);
    }

    /**
     * Has a side effect: when the subjectControl value contains "Sample Task", the state is forced
     * back to normal, which lets show proceed for such forms.
     */
    private boolean isSampleTask() {
        boolean isSampleTask = false;
        // A control named subjectControl must be a UIInput, or the cast fails.
        UIInput control = (UIInput) getControl("subjectControl");
        if (control != null) {
            Object value = control.getValue(); 
            if (value != null) {
                String name = value.toString();
                if (name.indexOf(SAMPLE_TASK_NAME) != -1) {
                    state = FORM_NORMAL_STATE;
                    isSampleTask = true;
                }
            }
        }

        return isSampleTask;
    }
    
    /**
     * True whenever a control named urlControl exists, whatever its value.
     */
    private boolean isLink() {
        UIInput control = (UIInput) getControl("urlControl");
        if (control == null) {
            return false;
        }
        else {
            return true;
        }
    }
    
    /**
     * Reached from validate only when isLink is true, so control is present. An empty control
     * passes; a URL rejected by UrlValidator marks urlControl invalid with MESSAGE_INVALID_URL,
     * and markInvalid also switches to error state.
     */
    private boolean validateLink() {
        UIInput control = (UIInput) getControl("urlControl");
        String value = "";
        if (control != null && control.getValue() != null) {
            value = control.getValue().toString();
        }
        if (control != null &&
                (value.equals("") || UrlValidator.validateUrl(value))) {
            return true;
        }
        else {
            markInvalid(control, MESSAGE_INVALID_URL);
            return false;
        }
    }
    
    /**
     * Shows this form
     */
    public void show() {
        // A sample-task form is shown even in error state. Order: before-show handlers, then
        // permissions, then after-show handlers.
        if (state == FORM_NORMAL_STATE || isSampleTask()) {
            // execute event before show 
            for (int i = 0; i < formChangeListeners.size(); i++) {
                IUIFormChangeListener listener = (IUIFormChangeListener) formChangeListeners
                        .get(i);
                listener.beforeShowHandle();
            }

            applyPermission();
            
            for (int i = 0; i < formChangeListeners.size(); i++) {
                IUIFormChangeListener listener = (IUIFormChangeListener) formChangeListeners
                        .get(i);
                listener.afterShowHandle();
            }
        }
    }

    /**
     * Falls back to the Java class name when the descriptor chain cannot be read.
     */
    public String toString() {
        String res = super.toString();
        try {
            res += ", Class:"
                    + getFormDescriptor().getClassDescriptor().getFullName()
                    + "(" + getClass().getName() + ")]";
        } catch (Exception e) {
            res += ", Class:" + getClass().getName() + "]";
        }
        return res;
    }

    /**
     * Validate for form to allow user to see valid data (before saving data).
     */
    public void validate() {
            // Does nothing in error state. Inputs report problems through markInvalid, which
            // already sets error state; the exception-list check adds errors recorded by
            // executeCommand or addException. Unlike apply, this iterates controls directly.
            if (state == FORM_NORMAL_STATE) {
                Iterator it = controls.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    Object obj = controls.get(key);
                    if (obj instanceof UIInput) {
                        UIInput input = (UIInput) obj;
                        input.validate();
                    }
                }
                
                if (isLink()) {
                    validateLink();
                }
    
                if (exceptionList.size() >= 1) {
                    setFormState(FORM_ERROR_STATE);
                }
            }
            
    }
    
    /**
     * modified is set even when notifications are blocked. updateState may return the form to
     * normal first. Listeners are called only if the form ends up normal, and an exception from
     * one is ignored so the rest still run.
     */
    protected void markModified(UIComponent component) {
        modified = true;
        if (!blockNotification) {
            updateState(component);
            if (getFormState() == FORM_NORMAL_STATE) {
                for (int i = 0; i < modifyDataListeners.size(); i++) {
                    try {
                        IModifyDataListener modifyDataListener = (IModifyDataListener) modifyDataListeners.get(i);
                        if (modifyDataListener != null) {
                            modifyDataListener.modifyValue(component);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
    
    /**
     * Rechecks components recorded as invalid, but only while in error state. The changed
     * component is dropped from the set; others are dropped once empty or valid, and the scan
     * stops at the first one still invalid. Example: with A and B invalid, editing A drops A; if B
     * still fails its required check, B is marked again and the form stays in error. Otherwise the
     * state ends normal.
     */
    protected void updateState(UIComponent component) {
        boolean isMarkAsInvalid = false;
        if (state == FORM_ERROR_STATE) {
            // An array copy is used because entries are removed from the map during the loop.
            Object[] components = invalidComponents.values().toArray();
            for (int i = 0; i < components.length; i++) {
                UIComponent element = (UIComponent) components[i];
                if (!element.equals(component)) {
                    if (element instanceof UIInput) {
                        String message = ((UIInput) element).checkRequeredValue();
                        if (message != null) {
                            markInvalid(element, message);
                            isMarkAsInvalid = true;
                            break;
                        } else {
                            Object value = ((UIInput) element).getValue();
                            // An empty value that passed the required check counts as valid.
                            if ((value == null) || (value.equals(""))) {
                                invalidComponents.remove(element);
                            } else {
                                message = ((UIInput) element).checkValidValue(value);
                                if (message != null) {
                                    markInvalid(element, message);
                                    isMarkAsInvalid = true;
                                    break;
                                } else {
                                    invalidComponents.remove(element);
                                }
                            }                            
                        }
                    }
                } else {
                    invalidComponents.remove(element);
                }
            }
        }
        if (isMarkAsInvalid) {
            setFormState(FORM_ERROR_STATE);
        } else {
            setFormState(FORM_NORMAL_STATE);
        }
    }
    
    /**
     * A null message still sets error state, but records no component and notifies no listener.
     * Components are stored as both key and value, so marking one twice keeps a single entry.
     * While notifications are blocked, only modified is set.
     */
    protected void markInvalid(UIComponent component, String message) {
        modified = true;
        if (!blockNotification) {
            setFormState(FORM_ERROR_STATE);
            if (message != null) {
                invalidComponents.put(component, component);
                for (int i = 0; i < modifyDataListeners.size(); i++) {
                    IModifyDataListener modifyDataListener = (IModifyDataListener) modifyDataListeners
                            .get(i);
                    if (modifyDataListener != null) {
                        modifyDataListener.invalidValue(component, message);
                    }
                }
            }
        }
    }
    
    public boolean hasButtonBar() {
        return hasButtonBar;
    }
    
    public void setHasButtonBar(boolean hasButtonBar) {
        this.hasButtonBar = hasButtonBar;
    }

    /**
     * @return Returns the controller.
     */
    public IFormDataController getFormDataController() {
        return controller;
    }
    
    /**
     * The state is reset to normal even when the controller refuses to create a new object.
     */
    public void createNew() {
        if (controller.canCreateNew()) {
            controller.createNew();
            updateValue();
        }
        setFormState(FORM_NORMAL_STATE);
    }


    public void updateValue() {
        // Notifications are blocked so that setValue calls during the reload neither change state
        // nor reach listeners. Exceptions and state are reset afterwards, and modified is cleared
        // last because each setValue sets it.
        setBlockNotification(true);
        super.updateValue();
        exceptionList.clear();
        setFormState(FORM_NORMAL_STATE);
        for (int i = 0; i < modifyDataListeners.size(); i++) {
            IModifyDataListener modifyDataListener = (IModifyDataListener) modifyDataListeners.get(i);
            if (modifyDataListener != null) {
                modifyDataListener.reload();
            }
        }
        setBlockNotification(false);
        modified = false;
    }

    /**
     * @return Returns the blockNotification.
     */
    protected boolean isBlockNotification() {
        return blockNotification;
    }
    
    /**
     * @param blockNotification The blockNotification to set.
     */
    protected void setBlockNotification(boolean blockNotification) {
        this.blockNotification = blockNotification;
    }

    /**
     * Every external entity, whatever its ids, is read from the resource form.dtd in the package
     * of the runtime class, or, where that package has none, from the bundled one beside UIForm.
     */
    public InputSource resolveEntity(String publicId, String systemId)
            throws SAXException, IOException {
        InputStream dtd = this.getClass().getResourceAsStream("form.dtd");
        if (dtd == null) {
            dtd = UIForm.class.getResourceAsStream("form.dtd");
        }
        InputSource src = new InputSource(dtd);
        return src;
    }

}
