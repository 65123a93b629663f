package com.belmemex.repository;

import org.w3c.dom.Element;

/**
 * Reference to an attribute placed on a form page; references sort by order, and an unset order
 * sorts last.
 */
public class FormAttributeDescriptor extends NamedDescriptor implements Comparable
{
    /**
     * Reference a parent form descriptor
     */
    private FormPageDescriptor parentDescriptor;

    /**
     * Order in the form page
     */
    private int order = Integer.MAX_VALUE;

    /**
     * Constructor
     * @param parentDescriptor Parent Form PageDescriptor
     */
    public FormAttributeDescriptor(FormPageDescriptor parentDescriptor)
    {
        this.parentDescriptor = parentDescriptor;
    }

    /**
     * Get repository descriptor
     * @return repository descriptor
     */
    public RepositoryDescriptor getRepositoryDescriptor()
    {
        return parentDescriptor.getRepositoryDescriptor();
    }

    /**
     * No name rules apply to attribute references.
     */
    public void checkName(String name) throws RepositoryException
    {
    }

    /**
     * Get descriptor tag name
     * @return descriptor tag name
     */
    public String getTagName()
    {
        return "attribute-ref";
    }

    /**
     * Load
     * @param element xml element
     * @throws RepositoryException
     */
    protected void load(Element element) throws RepositoryException
    {
        super.load(element);
        // Without the attribute the order stays Integer.MAX_VALUE, meaning unset.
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
        // An unset order is not written, so it reloads as unset.
        if(getOrder() != Integer.MAX_VALUE)
        {
            element.setAttribute("order", Integer.toString(getOrder()));
        }
    }

    public int compareTo(Object o)
    {
        FormAttributeDescriptor fad = (FormAttributeDescriptor) o;

        // Integer.compareTo avoids the overflow that subtraction would give with
        // Integer.MAX_VALUE.
        return new Integer(order).compareTo(new Integer(fad.getOrder()));
    }

    /**
     * @return Returns the order.
     */
    public int getOrder()
    {
        return order;
    }
    /**
     * @param order The order to set.
     */
    public void setOrder(int order)
    {
        // Unlike enum values, setting the order does not mark this descriptor modified.
        this.order = order;
    }
}
