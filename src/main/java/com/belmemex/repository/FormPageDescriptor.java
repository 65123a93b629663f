/*
 * Describes one page of a form: its owning FormDescriptor, a sort order and its
 * FormAttributeDescriptor entries keyed by name. load reads the order attribute and each
 * attribute-ref element, and save writes them back.
 */
package com.belmemex.repository;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FormPageDescriptor extends NamedDescriptor implements Comparable
{
  private FormDescriptor parentDescriptor;

  /**
   * MAX_VALUE means unset: save then writes no order attribute, and compareTo sorts such pages
   * after every ordered page.
   */
  private int            order = Integer.MAX_VALUE;

  /**
   * Keyed by attribute name, so a second entry with the same name replaces the first; save writes
   * them in hash-map order.
   */
  private Map       attributes = new HashMap();

  public FormPageDescriptor(FormDescriptor descriptor)
    {
      parentDescriptor = descriptor;
    }
    
  public RepositoryDescriptor getRepositoryDescriptor()
    {
      return parentDescriptor.getRepositoryDescriptor();
    }
  
  
  public int getOrder()
    {
      return order;
    }

  public Map getAttributes()
    {
      return attributes;
    }
    
  public String getTagName()
    {
      return "form-page";
    }    

  /**
   * Places no restriction on page names.
   */
  public void checkName(String name) throws RepositoryException
    {

    }

  public int compareTo(Object o)
    {
      // The cast throws ClassCastException if the other object is not a FormPageDescriptor.
      return new Integer(order).compareTo(new Integer(((FormPageDescriptor) o).getOrder()));
    }
  
  public void setOrder(int i)
    {
      order = i;
    }
    
  protected void load(Element element) throws RepositoryException
    {
      super.load(element);
      if (element.hasAttribute("order"))
        setOrder(Integer.parseInt(element.getAttribute("order")));
      
      // getElementsByTagName finds attribute-ref elements at any depth below this page, not only
      // its direct children.
      NodeList list = element.getElementsByTagName("attribute-ref");
      for (int i = 0; i < list.getLength(); i++)
      {
        FormAttributeDescriptor newDesc = new FormAttributeDescriptor(this);
        Element valueElement = (Element) list.item(i);
        newDesc.load(valueElement);
        attributes.put(newDesc.getName(), newDesc);
      }
    }

  protected void save(Element element) throws RepositoryException
    {
      super.save(element);
      if (getOrder() != Integer.MAX_VALUE)
        element.setAttribute("order", Integer.toString(getOrder()));
      
      Iterator i = attributes.keySet().iterator();
      while(i.hasNext())
      {
        FormAttributeDescriptor desc = (FormAttributeDescriptor)attributes.get(i.next());
        Element newElement = element.getOwnerDocument().createElement("attribute-ref");
        element.appendChild(newElement);
        desc.save(newElement);
      }
    }
    
  public void addAttribute(FormAttributeDescriptor attribute)
    {
      attributes.put(attribute.getName(), attribute);
    }
    
  public void clearAttributes()
    {
      attributes.clear();
    }
}
