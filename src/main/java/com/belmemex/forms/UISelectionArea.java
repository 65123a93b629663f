package com.belmemex.forms;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.forms.events.ApplyEvent;
import com.belmemex.forms.events.IApplyListener;
import com.belmemex.forms.events.ISelectionAreaListener;
import com.belmemex.forms.events.UIInputEvent;
import com.belmemex.forms.util.LoadNodeUtil;
import com.belmemex.models.base.AObject;
import com.belmemex.objectmanager.IObject;
import com.belmemex.objectmanager.OmRuntimeException;
import com.belmemex.objectmanager.OqlQuery;
import com.belmemex.repository.runtime.IRelationDescriptor;
import com.belmemex.repository.runtime.IRoleDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * UISelectionArea is component that display a list of
 * elements and allow to select one of them.
 * 
  */
public class UISelectionArea extends UIInput
{
    private static final Log log = LogService.getLog(UISelectionArea.class);
    private IRelationDescriptor sourceRelation;
    private IRoleDescriptor sourceRole;
    private Collection values = null;
    /**
     * When this stays null or empty, getAvialValues falls back to the default loader. No
     * initialiser: initialize runs inside the super constructor, before initialisers would.
     */
    private Collection listeners;

    public UISelectionArea(Node element, UIContainer parent)
    {
        super(element, parent);
    }

    public void addListener(ISelectionAreaListener listener)
    {
        if (listeners == null) listeners = new ArrayList();
        listeners.add(listener);
    }

    @Override
    public void setValue(Object value)
    {
        // Clearing first means the old value is gone even if the cast or the lookup below throws.
        super.setValue(null);

        // Callers must pass a String or null.
        String val = (String) value;
        System.out.println("Trying to set object: " + val);

        if (LoadNodeUtil.isEmptyString(val))
        {
            super.setValue(null);
        }
        else
        {
            AObject obj = findObject(val);
            if (obj != null)
            {
                // The stored value is the matched object's name, not the object itself.
                super.setValue(obj.getProperty("name"));
            }
            else
            {
                super.setValue(null);
            }
        }
    }

    /**
     * Get the avail values for this component.
     * 
     * @return Collection
     */
    public Collection getAvialValues()
    {
        UIInputEvent event = new UIInputEvent(this);

        // Listeners are expected to fill the list through setValues; the result is whatever values
        // holds afterwards, null if none did.
        if (listeners != null && !listeners.isEmpty())
        {
            Iterator it = listeners.iterator();
            while (it.hasNext())
            {
                ISelectionAreaListener current = (ISelectionAreaListener) it.next();
                current.onLoadValues(event);
            }
        }
        else
        {
            // The default loader queries every object of the source role's class; a failure is
            // thrown on, so no lookup takes it for an empty list.
            ISelectionAreaListener deflt = new SelectionAreaLoadValues();
            deflt.onLoadValues(event);
        }
        return values;
    }

    /**
     * Get the attributes for this component.
     * 
     * @param element source element
     */
    protected void getAttributes(Node element)
    {
        super.getAttributes(element);

        NamedNodeMap attributes = element.getAttributes();

        String srcName = LoadNodeUtil.getStrFromNode(attributes.getNamedItem("sourceAttribute"));
        // Any failure here, such as no dot in the name or an unknown relation or role, is
        // swallowed, and sourceRelation or sourceRole stays null so apply and validate do nothing.
        try
        {
            StringTokenizer token = new StringTokenizer(srcName, ".");
            String rel = token.nextToken();
            String role = token.nextToken();

            sourceRelation = getForm().getConnection().getRepositoryDescriptor().getRelation(rel);
            sourceRole = sourceRelation.getRole(role);

            log.info("Rel: " + sourceRelation.getName());
            log.info("Role: " + sourceRole.getClassDescriptor().getFullName());
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Try to find AObject with such name
     * 
     * @param name data
     * @return AObject
     */
    private AObject findObject(String name)
    {
        AObject object = null;

        // Runs the value listeners again on every lookup.
        Iterator it = getAvialValues().iterator();

        while (it.hasNext())
        {
            AObject curr = (AObject) it.next();
            if (curr.getProperty("name").equals(name))
            {
                // No break, so when several objects share a name the last one wins.
                object = curr;
            }
        }

        return object;
    }

    /**
     * This apply() just sets current row value to object.
     */
    public void apply()
    {
        if (getIcebergObject() == null || sourceRelation == null || sourceRole == null)
        {
            log.error(getName() + ": something wrong");
            log.error(getName() + ": Object :" + getIcebergObject());
            log.error(getName() + ": sourceRelation :" + sourceRelation);
            log.error(getName() + ": sourceRole :" + sourceRole);
            return;
        }

        // The relation is written only when checkValidValue returns null.
        if (checkValidValue(getValue()) == null)
        {
            Object val = getValue();
            if (val != null)
            {
                String name = (String) val;
                // A name not found among the available values writes null to the relation.
                getIcebergObject().setObjectByRelation(sourceRelation.getName(), sourceRole.getName(),
                        findObject(name));
            }
            else
            {
                getIcebergObject().setObjectByRelation(sourceRelation.getName(), sourceRole.getName(), null);
            }
        }
    }

    /**
     * This validate() calls the apply listeners, then checks if the value is
     * empty (null) for a required relation and adds an exception to the form.
     */
    public void validate()
    {

        List listeners = getApplyListeners();

        // Apply listeners run before any check, even when the control has no object or unresolved
        // relation.
        for (int i = 0; i < listeners.size(); i++)
        {
            IApplyListener listener = (IApplyListener) listeners.get(i);
            ApplyEvent event = new ApplyEvent(this);
            listener.doApply(event);
        }

        if (getIcebergObject() == null || sourceRelation == null || sourceRole == null
                || checkValidValue(getValue()) != null)
        {
            return;
        }

        Object val = getValue();

        // Only a required role with no value adds an error; the message is the relation caption
        // followed by " : ".
        if (val == null && getRequired())
        {
            UIFormException wex = new UIFormException(sourceRelation.getCaption() + " : ");
            getForm().addException(wex);
        }
    }

    /**
     * initialize the Component value
     */
    protected void initialize()
    {
        super.initialize();
        System.out.println(getName() + ": Initializing ");
        if (getIcebergObject() != null)
        {
            IObject obj = null;
            try
            {
                // A missing related object or an unresolved relation ends up in the catch, leaving
                // the value unset.
                obj = getIcebergObject().getObjectByRelation(sourceRelation.getName(), sourceRole.getName());
                setValue(obj.getProperty("name"));
            }
            catch (Exception e)
            {
                System.out.println(getName() + ": Error initializing control!");
                // A related object whose lookup failed keeps its name, so apply does not clear it.
                if (obj != null) super.setValue(obj.getProperty("name"));
            }
        }
    }

    /**
     * Reloads the value from the object's relation; it stays empty when there is no related object.
     */
    public void updateValue()
    {
        super.setValue(null);
        initialize();
        super.updateValue();
    }

    /**
     * Get Required attribute of this connection role
     * 
     * @return boolean(false by default)
     */
    public boolean getRequired()
    {
        boolean res = false;
        if (sourceRole != null)
        {
            // cardinality 0 marks a required role
            res = sourceRole.getCardinality() == 0;
        }
        return res;
    }

    /**
     * Get name of the related attribute
     * 
     * @return name of the related attribute. Ex: "Document.State"
     */

    public String getRelationAttribute()
    {
        // Both sourceRelation and sourceRole must be resolved before this is called.
        String res = sourceRelation.getName() + "." + sourceRole.getName();
        return res;
    }

    /**
     * Set the values collection
     * 
     * @param collection the Collection
     */
    public void setValues(Collection collection)
    {
        values = collection;
    }

    /**
     * Get the source role
     * 
     * @return IRoleDescriptor
     */
    IRoleDescriptor getSourceRole()
    {
        return sourceRole;
    }

    private static class SelectionAreaLoadValues implements ISelectionAreaListener
    {

        SelectionAreaLoadValues()
        {
        }

        public void onLoadValues(UIInputEvent event)
        {
            UISelectionArea selectionArea = (UISelectionArea) event.getInput();
            UIForm form = selectionArea.getForm();
            Collection values;

            try
            {
                OqlQuery q = form.getConnection().createOqlQuery(selectionArea.getSourceRole().getClassDescriptor(),
                        null);
                values = form.getConnection().getCollectionByOql(q, null);

            }
            catch (Exception e)
            {
                throw new OmRuntimeException(e.getMessage(), e);
            }

            selectionArea.setValues(values);
        }
    }
}
