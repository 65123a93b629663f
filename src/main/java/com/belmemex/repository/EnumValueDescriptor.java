package com.belmemex.repository;

import com.belmemex.repository.util.JavaLexicalStructure;
import com.belmemex.repository.util.StringResource;

import org.w3c.dom.Element;

/**
 * A Enum Value Descriptor
 */
public class EnumValueDescriptor extends FullNamedDescriptor implements Comparable
{
    /**
     * Reference to enum descriptor
     */
    private EnumDescriptor enumDescriptor;
    /**
     * Enum Order
     */
    private int order;

    /**
     * Constructor
     * @param enumDescriptor Enum descriptor
     */
    public EnumValueDescriptor(EnumDescriptor enumDescriptor)
    {
        this.enumDescriptor = enumDescriptor;
    }

    /**
     * Get Order
     * @return order
     */
    public int getOrder()
    {
        return order;
    }

    /**
     * Get enum descriptor
     * @return enum descriptor
     */
    public EnumDescriptor getEnumDescriptor()
    {
        return enumDescriptor;
    }

    /**
     * Get repository descriptor
     * @return repository descriptor
     */
    public RepositoryDescriptor getRepositoryDescriptor()
    {
        return getEnumDescriptor().getRepositoryDescriptor();
    }

    /**
     * Get tag name
     * @return tag name
     */
    public String getTagName()
    {
        return "enum-value";
    }

    /**
     * Get String Base Resource Key
     * @return base resource key
     */
    protected String getStringResourceTagName()
    {
        // Includes the parent enum name in upper case, e.g. enum Color gives "enum-value_COLOR".
        // The enum must already have a name.
        return new StringBuffer("enum-value_").append(this.getEnumDescriptor().getName().toUpperCase()).toString();
    }

    /**
     * Change enum name
     * @param oldEnumName old enum name
     * @param newEnumName new enum name
     */
    protected void changeEnumName(String oldEnumName, String newEnumName)
    {
        // Get languages
        LanguageDescriptor[] langs = getRepositoryDescriptor().getLanguages();

        for (int i = 0; i < langs.length; i++)
        {
            // Get string resource
            StringResource list = getRepositoryDescriptor().getStringResource(langs[i]);

            // Renames, in every language, key S_ENUM-VALUE_<ENUM>_<VALUE>, e.g.
            // S_ENUM-VALUE_COLOR_RED becomes S_ENUM-VALUE_SHADE_RED when enum Color is renamed
            // Shade.
            list.renameStringKey(new StringBuffer("S_").append(getTagName().toUpperCase()).append("_").
                append(oldEnumName.toUpperCase()).append("_").append(getName().toUpperCase()).toString(),
            new StringBuffer("S_").append(getTagName().toUpperCase()).append("_").append(newEnumName.toUpperCase()).append("_").
            append(getName().toUpperCase()).toString());

        }

        markModified(this);
    }


    /**
     * Check name
     * @param name name
     * @throws RepositoryException
     */
    public void checkName(String name) throws RepositoryException
    {
        // Keeping the current name is accepted without the duplicate check.
        if((getName() != null) && getName().equals(name))
        {
            return;
        }

        JavaLexicalStructure.checkValid(name);

        if(getEnumDescriptor().containsEnumValueDescriptor(name))
        {
            throw RepositoryException.generate("ENUMVALUE_EXIST",
                new String[]{ name, getEnumDescriptor().getName()});
        }
    }

    /**
     * Set Caption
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

        // Value names must be unique within their enum only.
        if(getEnumDescriptor().containsEnumValueDescriptor(newName))
        {
            throw RepositoryException.generate("ENUMVALUE_EXIST",
                new String[]{ newName, getEnumDescriptor().getName()});
        }

        String originalName = getName();

        // The name is set before the parent re-keys its map under the new name. A first name, null
        // before, has no old key to move.
        super.setName(newName);

        if(originalName != null)
        {
            getEnumDescriptor().refreshEnumValueName(originalName);
        }

        markModified(this);
    }

    /**
     * Set order
     * @param order order
     */
    public void setOrder(int order)
    {
        // Every order change marks the value modified, including changes made while loading.
        this.order = order;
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
        // Without an order attribute the order stays unchanged. A non-numeric value throws
        // NumberFormatException.
        if(element.hasAttribute("order"))
        {
            setOrder(Integer.parseInt(element.getAttribute("order")));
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
        element.setAttribute("order", Integer.toString(getOrder()));
    }

    /**
     * Compares this object with the specified object for order.  Returns a
     * negative integer, zero, or a positive integer as this object is less
     * than, equal to, or greater than the specified object.
     * @param   o the <code>EnumValueDescriptor</code> to be compared.
     * @return  a negative integer, zero, or a positive integer as this object
     * is less than, equal to, or greater than the specified object.
     * @throws ClassCastException if the specified object's type prevents it
     *         from being compared to this Object.
     */
    public int compareTo(Object o) {
        if(o instanceof EnumValueDescriptor)  {
            final EnumValueDescriptor evd = (EnumValueDescriptor)o;
            // Orders are kept in 0..size-1, so the subtraction stays small. A null argument throws
            // NullPointerException, and any other type throws ClassCastException.
            return getOrder() - evd.getOrder();
        }

        throw new ClassCastException("Couldn't compare " +
            o.getClass().getName() + " with EnumValueDescriptor");
    }
}
