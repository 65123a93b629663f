package com.belmemex.forms;

import com.belmemex.forms.events.ApplyEvent;
import com.belmemex.forms.events.IApplyListener;
import com.belmemex.forms.util.LoadNodeUtil;
import com.belmemex.repository.runtime.IAttributeDescriptor;
import com.belmemex.repository.runtime.IClassDescriptor;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Base class for single-line input controls
 * 
 */
public abstract class UIInput extends UIComponent {
    
    /** ApplyEvent listener list. */
    private List applyListenerList = new Vector();
    
    /** Must be password symbols. */
    protected boolean password;
    
    /** User has permission. */
    private boolean permited = true;
    
    /** ReadOneley control. */
    protected boolean readOnly = false;
    
    /** Source dictionary Attribute name. */
    protected String sourceAttributeString;
    
    /** Source dictionary Attribute. */
    private IAttributeDescriptor sourceAttribute;
    
    /** Value. */
    private Object value;
    
    /**
     * Constructor.
     * @param element XML node
     * @param parent parent control
     */
    public UIInput(Node element, UIContainer parent) {
        // getAttributes and initialize can be overridden and run inside this constructor, before a
        // subclass's own field initializers. initialize must follow getAttributes because it reads
        // the sourceAttribute set there.
        super();
        setParent(parent);
        getAttributes(element);
        initialize();
    }
    
    /**
     * Add ApplyEvent listener into <i>this</i> control.
     *  
     * @param listener the applyEvent listener
     */
    public void addApplyListener(IApplyListener listener) {
        applyListenerList.add(listener);
    }
    
    /**
     * Executes apply action.
     */
    public void apply() {
        // Writes only when checkValidValue accepts the value; the required check is left to
        // validate. Nothing happens without an object or a source attribute.
        if (getIcebergObject() != null && getSourceAttribute() != null) {
            Object val = getValue();

            if (checkValidValue(getValue()) == null) {
                getIcebergObject().setProperty(sourceAttribute.getName(), val);
            }
        }
    }

    /**
     * Returns ApplyEvent listeners list.
     * 
     * @return List
     */
    public List getApplyListeners() {
        return applyListenerList;
    }
    
    /**
     * Get XML llement attributes.
     * @param element XML node
     * @see com.belmemex.forms.UIComponent#getAttributes(org.w3c.dom.Node)
     */
    protected void getAttributes(Node element) {
        super.getAttributes(element);
        NamedNodeMap attributes = element.getAttributes();
        sourceAttributeString = LoadNodeUtil.getStrFromNode(attributes.getNamedItem("sourceAttribute"));
        IClassDescriptor classDescriptor = getClassDescriptor();
        // The source attribute is bound only when a class descriptor exists and the name is not
        // empty. Otherwise the control is never read from or written to the object.
        if (classDescriptor != null && !sourceAttributeString.equals("")) {
            setSourceAttribute(classDescriptor.getAttributeDescriptor(sourceAttributeString));
        }
        String funcName = LoadNodeUtil.getStrFromNode(attributes.getNamedItem("onApply"));
        // Each onApply name adds an ApplyListener bound to the form; validate calls these
        // listeners.
        if (!funcName.equalsIgnoreCase(""))
                addApplyListener(new ApplyListener(getForm(), funcName));
        
        readOnly = LoadNodeUtil.getBoolFromNode(attributes.getNamedItem("readOnly"));
        password = LoadNodeUtil.getBoolFromNode(attributes.getNamedItem("password"));
    }
    
    /**
     * Return maximum lenght value of <i>this</i> control value.
     * 
     * @return the maximum lenght value
     */
    public int getMaxLenght() {
        // Returns 0 when the control has no source attribute.
        return sourceAttribute != null ? sourceAttribute.getLength() : 0;
    }
    
    /**
     * Get required state
     * @return required state 
     */
    public boolean getRequired() {
        return sourceAttribute != null  ? sourceAttribute.isRequired() : false;
    }
    
    /**
     * Returns source dicribute attribute.
     * 
     * @return IWorkAttribute object
     */
    public IAttributeDescriptor getSourceAttribute() {
        return sourceAttribute;
    }
    
    /**
     * Returns <i>this</i> control value.
     * @return object this control value.
     */
    public Object getValue() {
        return value;
    }
    
    /**
     * Loads the starting value from the object. A failure reading the property is ignored and
     * leaves the value unset.
     */
    protected void initialize() {
        if (getIcebergObject() != null) {
            try {
                if (sourceAttribute != null) {
                    setValue(getIcebergObject().getProperty(sourceAttribute.getName()));
                }
            } catch (Exception e) {}
        }
    }
    
    /**
     * Returns the <i>true</i> if <i>this</i> control must be a password symbols type.
     * @return Returns the <i>true</i> if <i>this</i> control must be a password symbols type
     */
    public boolean isPassword() {
        return password;
    }
    
    /**
     * Returns if this control has readonly state
     * @return readOnly state of this control
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Remomer applyEvent listener from this control.
     *  
     * @param listener the applyEvent listener
     */
    public void removeApplyListener(IApplyListener listener) {
        applyListenerList.remove(listener);
    }
    
    /**
     * Set readOnly for this control.as.
     * @param readOnly flag manage readOnly behaviour.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Set source dictionary Attribute.
     * 
     * @param attributeDescriptor Attribute in dictionary.
     */
    protected void setSourceAttribute(IAttributeDescriptor attributeDescriptor) {
        sourceAttribute = attributeDescriptor;
    }
    
    /**
     * Sets value for control from specified parameter.
     * 
     * @param value value
     * @see com.belmemex.forms.UIInput#setValue(java.lang.Object)
     */
    public void setValue(Object value) {
            // An empty string is stored as null. Any other value is checked before prepareValue
            // runs and is stored even when invalid, so the form records the error while keeping
            // the entered value.
            if (value == null || value.equals("")) {
                this.value = null;
                getForm().markModified(this);
            } else {
                String message = checkValidValue(value);
                this.value = prepareValue(value);
                if (message != null) {
                    getForm().markInvalid(this, message);
                } else {
                    getForm().markModified(this);
                }
            }
        // Only a null argument, not an empty string, reaches the required check here.
        if (value == null) {
            String message = checkRequeredValue();
            if (message != null) {
                getForm().markInvalid(this, message);
            }
        }
    }
    
    /**
     * @param value value for prepare work
     * @return object
     */
    protected Object prepareValue(Object value) {
        return value;
    }
    
    /**
     * Executes validate action.
     * @see com.belmemex.forms.UIComponent#validate()
     */
    public void validate() {
        // An exception from an apply listener marks this control invalid with the exception's
        // message. The remaining listeners still run, and the required check follows.
        for (int i = 0; i < applyListenerList.size(); i++) {
            try {
                IApplyListener listener = (IApplyListener) applyListenerList.get(i);
                ApplyEvent event = new ApplyEvent(this);
                listener.doApply(event);
            } catch (Exception e) {
                getForm().markInvalid(this, e.getMessage());
            }
        }
        
        String message = checkRequeredValue();
        if (message != null) {
            getForm().markInvalid(this, message);
        }

    }
    
    /**
     * Null means valid. Subclasses return a message to reject a value; the base class accepts
     * everything.
     */
    public String checkValidValue(Object value) {
        return null;
    }
    
    /**
     * final, so required handling is the same for every input. Returns null without an object or a
     * source attribute; otherwise the message names the attribute caption in the form's language.
     */
    public final String checkRequeredValue() {
        String message = null;
        if (getIcebergObject() != null && getSourceAttribute() != null) {
            Object value = getValue();
            if (getRequired() && (value == null || LoadNodeUtil.isEmptryValue(value))) {
                message = Message.getMessage("REQUIRED_FIELD", 
                        getForm().getLanguageDescriptor(), new String[] {
                        sourceAttribute.getCaption(getForm().getLanguageDescriptor())
                });
            }
        }
        
        return message;
    }
    
    public void updateValue() {
        if (getIcebergObject() != null && sourceAttribute != null) {
            // The value is cleared first so that, if reading the property fails, the control stays
            // empty instead of keeping the old value.
            value = null;
            try {
                setValue(getIcebergObject().getProperty(sourceAttribute.getName()));
            } catch (Exception e) {}                
        }
        super.updateValue();
    }
}
