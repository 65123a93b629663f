/*
 * A selection input over the values of its source attribute's enum. initialize rebuilds the item
 * list from the enum's value descriptors sorted by their order, and setValue turns a plain value
 * into the matching runtime enum value before storing it. Both dereference getSourceAttribute, so
 * it must be non-null whenever either runs.
 */
package com.belmemex.forms;

import com.belmemex.objectmanager.IEnumValue;
import com.belmemex.repository.runtime.IEnumDescriptor;
import com.belmemex.repository.runtime.IEnumValueDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Node;

public class UICombo extends UIInput
{
    private List elements;

    public UICombo(Node node, UIContainer parent)
    {
        super(node, parent);
    }

    public void setValue(Object value)
    {
        // Null and values already of type IEnumValue are stored unchanged; otherwise the runtime
        // values are scanned for one whose name equals the value, and if none matches the original
        // value is stored as it is.
        if (value!=null && !(value instanceof IEnumValue))
        {
            // try convert value
            IEnumDescriptor enumd = getSourceAttribute().getEnum();
            Map evals = getForm().getConnection().getObjectManager().getRuntimeEnumValues(enumd);

            // check runtime values
            Iterator it = evals.keySet().iterator();
            while (it.hasNext())
            {
                IEnumValue ev = (IEnumValue)evals.get(it.next());
                if (ev.getName().equals(value))
                {
                    value = ev;
                    break;
                }
            }
        }

        super.setValue(value);
    }

    public UIComboItem[] getElements()
    {
        // Returns null, not an empty array, while initialize has not built the list, for example
        // when the attribute has no enum.
        UIComboItem[] items = null;
        if(elements!=null)
        {
            items = new UIComboItem[elements.size()];

            for(int i=0; i<elements.size(); i++)
            {
                items[i] = (UIComboItem)(elements.get(i));
            }

            return items;
        }
        else
            return items;
    }

    protected void initialize()
    {
        super.initialize();

        IEnumDescriptor enumDescriptor = getSourceAttribute().getEnum();
        if (enumDescriptor!=null)
        {
            // Clearing the existing list keeps items from piling up when initialize runs again.
            if (elements==null)
                elements = new ArrayList();
            else
                elements.clear();

            IEnumValueDescriptor[] enumValueDescriptors = enumDescriptor.getEnumValues();

            Integer key;
            Map merge;

            merge = new TreeMap();

            // make 'key' field, which will be sorted with TreeMap
            for (int i=0; i<enumValueDescriptors.length; i++)
            {
                key = new Integer(enumValueDescriptors[i].getOrder());

                // An order that is already taken is bumped to the next free key, so no descriptor
                // overwrites another; orders 2, 2, 3 become keys 2, 3, 4.
                while (merge.containsKey(key))
                    key = new Integer(key.intValue()+1);

                merge.put(key, enumValueDescriptors[i]);
            }
            
            Collection values = merge.values();
            Iterator iterator = values.iterator();
            while (iterator.hasNext())
            {
        	IEnumValueDescriptor enumValueDescriptor = (IEnumValueDescriptor)iterator.next();
        	// Each item pairs the value's name with its caption in this component's language.
        	UIComboItem comboItem = new UIComboItem(enumValueDescriptor.getName(),
		                                            enumValueDescriptor.getCaption(this.getLanguageDescriptor()));
                elements.add(comboItem);
            }
        }
    }

    /**
     * Needs the list built by initialize; before that, elements is null.
     */
    public void addElement(UIComboItem comboItem)
    {
        elements.add(comboItem);
    }

    public void removeElement(UIComboItem comboItem)
    {
        elements.remove(comboItem);
    }
}
