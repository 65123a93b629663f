package com.belmemex.repository;

import com.belmemex.repository.runtime.RepositoryRuntimeException;
import com.belmemex.repository.util.JavaLexicalStructure;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A Enum Descriptor
 */
public class EnumDescriptor extends FullNamedDescriptor implements Comparator
{
    /**
     * EnumDescriptor Values
     */
    private TreeMap values;

    /**
     * Reference to repository descriptor
     */
    private RepositoryDescriptor repositoryDescriptor;

    /**
     * Constructor
     * @param descriptor Parent repository
     */
    public EnumDescriptor(RepositoryDescriptor descriptor)
    {
        // Values are keyed by name, so the map iterates in String order of the names, not in the
        // order field.
        repositoryDescriptor = descriptor;
        values = new TreeMap();
    }

    /**
      * Compares two EnumValueDescriptors by their order
      * @param  o1 name of the EnumValueDescriptor to compare
      * @param  o2 name of the EnumValueDescriptor to compare
      * @return 0 if both orders are equal,
      *         a positive value if the left EnumValueDescriptor is bigger,
      *         a negative value if the right EnumValueDescriptor is bigger
      */
    public int compare(Object o1, Object o2)
    {
        // Arguments are value names, not descriptors; both must be keys of values, or getOrder is
        // called on null and throws NullPointerException.
        return ((EnumValueDescriptor) values.get(o1)).getOrder() -
            ((EnumValueDescriptor) values.get(o2)).getOrder();
    }

    /**
     * Get All EnumValueDescriptors
     * @return EnumValueDescriptors
     */
    public Map getEnumValues()
    {
        return values;
    }

    /**
     * Get repository descriptor
     * @return repository descriptor
     */
    public RepositoryDescriptor getRepositoryDescriptor()
    {
        return repositoryDescriptor;
    }

    /**
     * Get EnumValueDescriptor identfied by name
     * @param name Enum value Name
     * @return EnumDescriptor
     */
    public EnumValueDescriptor getEnumValueDescriptor(String name)
    {
        return ((EnumValueDescriptor) (values.get(name)));
    }

    /**
     * Get package name
     * @return Package fullname
     */
    public String getPackageName()
    {
        return getRepositoryDescriptor().getPackageName();
    }

    /**
     * Get fullname
     * @return Fullname
     */
    public String getFullName()
    {
        return getRepositoryDescriptor().createFullName(getName());
    }

    /**
     * Get tag name
     * @return tag name
     */
    public String getTagName()
    {
        return "enum";
    }

    /**
     * Get String Base Resource Key
     * @return base resource key
     */
    protected String getStringResourceTagName()
    {
        return "enum";
    }

    /**
     * Check name
     * @param name
     *
     * @throws RepositoryException
     */
    public void checkName(String name) throws RepositoryException
    {
        // Keeping the current name returns early, so the uniqueness check below does not reject
        // this enum for clashing with itself.
        if((getName() != null) && getName().equals(name))
        {
            return;
        }

        JavaLexicalStructure.checkValid(name);

        getRepositoryDescriptor().checkName(name);

        // Uniqueness is checked on the full name within the repository, not on the short name.
        if(getRepositoryDescriptor().containsEnumDescriptor(
                        getRepositoryDescriptor().createFullName(name)))
        {
            throw RepositoryException.generate("ENUM_EXIST",
                new String[]{ name, getRepositoryDescriptor().getName()});
        }
    }

    /**
     * Check if there is a EnumValueDescriptor with specified name
     * @param name EnumValueDescriptor name
     * @return if enumValue with specified name exists
     */
    public boolean containsEnumValueDescriptor(String name)
    {
        return values.containsKey(name);
    }

    /**
     * Set Caption
     *
     * @param caption caption
     * @throws RepositoryException
     */
    public void setCaption(String caption) throws RepositoryException
    {
        super.setCaption(caption);
        markModified(this);
    }

    /**
     * Set Caption
     * @param caption caption
     * @param languageDescriptor language descriptor
     * @throws RepositoryException
     */
    public void setCaption(String caption, LanguageDescriptor languageDescriptor) throws RepositoryException
    {
        super.setCaption(caption, languageDescriptor);
        markModified(this);
    }

    /**
     * Set Name
     * @param newName name
     * @throws RepositoryException
     */
    public void setName(String newName) throws RepositoryException
    {
        if((getName() != null) && getName().equals(newName))
        {
            return;
        }

        JavaLexicalStructure.checkValid(newName);

        getRepositoryDescriptor().checkName(newName);

        if(getRepositoryDescriptor().containsEnumDescriptor(
                        getRepositoryDescriptor().createFullName(newName)))
        {
            throw RepositoryException.generate("ENUM_EXIST",
                new String[]{ newName, getRepositoryDescriptor().getName()});
        }

        String originalName = getName();

        // String resource keys embed the enum name, so each value renames its keys while both old
        // and new names are known. A first name, null or empty, has nothing to rename.
        if((originalName != null) && !originalName.equals(""))
        {
            Object[] values_array = values.values().toArray();

            for(int i = 0; i < values_array.length; i++)
            {
                ((EnumValueDescriptor) values_array[i]).changeEnumName(originalName, newName);
            }
        }

        super.setName(newName);

        // Runs after super.setName so the repository re-keys this enum from the old name to the
        // new one.
        if(originalName != null)
        {
            getRepositoryDescriptor().refreshEnumName(originalName);
        }

        markModified(this);
    }

    /**
     * Load
     * @param element xml element
     * @throws RepositoryException
     */
    protected void load(Element element) throws RepositoryException
    {
        super.load(element);
        // getElementsByTagName matches all descendant enum-value elements in document order. A
        // repeated name replaces the earlier value in the map.
        NodeList nl = element.getElementsByTagName("enum-value");

        for(int i = 0; i < nl.getLength(); i++)
        {
            EnumValueDescriptor enumValue = new EnumValueDescriptor(this);

            Element valueElement = (Element) nl.item(i);

            enumValue.load(valueElement);

            values.put(enumValue.getName(), enumValue);
        }
    }

    /**
     * Save
     * @param element xml element
     * @throws RepositoryException
     */
    protected void save(Element element) throws RepositoryException
    {
        super.save(element);
        // Values are written in name order; each value's order attribute carries its position.
        Iterator i = values.keySet().iterator();

        while(i.hasNext())
        {
            EnumValueDescriptor enumValue = (EnumValueDescriptor) values.get(i.next());
            // The element must come from the owner document to be appended to it.
            Element valueElement = element.getOwnerDocument().createElement("enum-value");

            element.appendChild(valueElement);

            enumValue.save(valueElement);
        }
    }

    /**
     * Add a enum value
     * @return enum value
     */
    public EnumValueDescriptor addEnumValue() throws RepositoryException
    {
        // Picks the smallest unused suffix from 1 up, e.g. with NewEnumValue1 and NewEnumValue2
        // present it yields NewEnumValue3.
        int i = 1;

        while(containsEnumValueDescriptor(new String(new StringBuffer("NewEnumValue").append(i).toString())))
        {
            i++;
        }

        return addEnumValue(new String(new StringBuffer("NewEnumValue").append(i).toString()));
    }

    /**
     * Add an enum value
     * @param name enum value name
     * @return enum value
     */
    public EnumValueDescriptor addEnumValue(String name) throws RepositoryException
    {
        EnumValueDescriptor enumValue = new EnumValueDescriptor(this);

        // setName validates and checks for duplicates, so a bad name throws before the value is
        // put in the map.
        enumValue.setName(name);
        enumValue.setCaption(name);
        // Appends at the end; this relies on orders being 0..size-1, which updateOrder restores
        // after deletes. With orders 0, 1, 2 the new value gets 3.
        enumValue.setOrder(values.size());

        values.put(enumValue.getName(), enumValue);

        markModified(this);

        return enumValue;
    }

    /**
     * Delete Enum Value
     *
     * @param enumValue enum value
     */
    public void deleteEnumValue(EnumValueDescriptor enumValue)
    {
        // Membership is tested by name; a value not in the map is neither removed nor disposed.
        if(containsEnumValueDescriptor(enumValue.getName()))
        {
            values.remove(enumValue.getName());
            enumValue.dispose();
            // Closes the gap left by the removal, e.g. orders 0, 1, 2, 3 with 1 deleted become 0,
            // 1, 2.
            updateOrder();
            markModified(this);
        }
    }

    /**
     * Update Enum Values Order
     *
     */
    private void updateOrder()
    {
        Object[] values_array = values.values().toArray();
        // Sorts values by order, keyed by Integer. An order already taken is bumped to the next
        // free integer so no value is dropped. Values are visited in name order, so on a tie the
        // earlier name gets the lower slot; orders 0, 2, 2 become keys 0, 2, 3, then 0, 1, 2.
        Map treeMap = new TreeMap();

        //Load ordered values
        for(int i = 0; i < values_array.length; i++)
        {
            if(values_array[i] instanceof EnumValueDescriptor)
            {
                Integer order = new Integer(((EnumValueDescriptor) values_array[i]).getOrder());

                while(treeMap.containsKey(order))
                {
                    order = new Integer(order.intValue() + 1);
                }

                treeMap.put(order, values_array[i]);
            }
        }

        values_array = treeMap.values().toArray();

        for(int i = 0; i < values_array.length; i++)
        {
            // Only changed orders are set, because setOrder marks the value modified.
            if(((EnumValueDescriptor) values_array[i]).getOrder() != i)
            {
                ((EnumValueDescriptor) values_array[i]).setOrder(i);
            }

        }

    }

    /**
     * Refresh EnumValue Key
     * @param oldName old enum value name
     */
    public void refreshEnumValueName(String oldName) throws RepositoryException
    {
        // The value's own name has already changed; move it from the old key to the new one.
        if(containsEnumValueDescriptor(oldName))
        {
            EnumValueDescriptor enumValue = getEnumValueDescriptor(oldName);
            values.remove(oldName);
            values.put(enumValue.getName(), enumValue);
        }
    }

    /**
     * Dispose Enum Descriptor
     *
     */
    protected void dispose()
    {
        // Each value is disposed before the enum itself.
        Object[] enums = getEnumValues().values().toArray();

        for (int i = 0; i < enums.length; i++)
        {
            ((EnumValueDescriptor) enums[i]).dispose();
        }
        super.dispose();
    }

    /**
     * Get Java Class
     *
     * @return java class
     */
    public Class getJavaClass()
    {
        try
        {
            // The class is resolved by full name through the repository's class loader. A missing
            // class is rethrown unchecked.
            return repositoryDescriptor.getClassLoader().loadClass(getFullName());
        }
        catch (ClassNotFoundException e)
        {
            throw new RepositoryRuntimeException("Exception while retriving java class for " + getFullName() + " enum", e);
        }
    }
}
