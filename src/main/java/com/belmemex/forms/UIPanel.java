/*
 * Builds a container panel from a form XML element. The panel attaches to its parent, reads a
 * multilingual caption, then creates its child controls from the same element. Unlike a label, the
 * panel always takes the repository descriptor from the class descriptor, so it needs one.
 * toString extends the parent's text with the caption and a closing bracket.
 */
package com.belmemex.forms;

import com.belmemex.forms.util.LoadNodeUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * UIPanel
 */
public class UIPanel extends UIContainer
{

    protected MLCaption caption;

    public UIPanel(Element element, UIContainer parent)
    {
        super();
        setParent(parent);
        getAttributes(element);
        createControls(element);
    }

    /**
     * Get the attributes for this component.
     * 
     * @param thisElement element to get the attributes from
     */
    protected void getAttributes(Node thisElement)
    {

        super.getAttributes(thisElement);

        NamedNodeMap attributes = thisElement.getAttributes();
        String capt = LoadNodeUtil.getStrFromNode(attributes.getNamedItem("caption"));

        MLCaption mlCapt = new MLCaption();
        mlCapt.setCaption(capt);
        mlCapt.setLanguaugeDescriptor(getLanguageDescriptor());
        mlCapt.setRepositoryDescriptor(getClassDescriptor().getRepositoryDescriptor());
        setCaption(mlCapt);
    }

    public MLCaption getCaption()
    {
        return caption;
    }

    protected void initialize()
    {
    }

    public void setCaption(MLCaption mlcaption)
    {
        caption = mlcaption;
    }

    /**
     * Return a String representation of the contents of this object.
     * 
     * @return String
     */
    @Override
    public String toString()
    {
        String res = super.toString();
        // The caption is set during construction, so it is present here unless setCaption was
        // later given null.
        res += ",Caption:" + getCaption().toString();
        res += "]";
        return res;
    }

}
