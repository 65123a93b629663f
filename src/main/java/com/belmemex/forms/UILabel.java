/*
 * Builds a label from a form XML element. The constructor attaches the label to its container,
 * then reads a multilingual caption and an optional sourceAttribute name, which is resolved
 * against the class descriptor. isRequired reports whether the resolved attribute is required.
 * When the name was given but did not resolve, it uses the required flag of the form's selection
 * area found by that name.
 */
package com.belmemex.forms;

import com.belmemex.forms.util.LoadNodeUtil;
import com.belmemex.repository.runtime.IAttributeDescriptor;
import com.belmemex.repository.runtime.IClassDescriptor;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Display a label parsed from the Belmemex Forms XML file.
 * 
  */
public class UILabel extends UIComponent
{

    private MLCaption caption;
    private IAttributeDescriptor sourceAttribute;
    /**
     * Raw sourceAttribute name. It is kept only when a class descriptor exists and the name is
     * non-blank, even if the name resolves to nothing, so isRequired can fall back to a selection
     * area.
     */
    private String sourceAttributeString = null;


    public UILabel(Node element, UIContainer container)
    {
        super();
        setParent(container);
        getAttributes(element);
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
        IClassDescriptor classDescriptor = getClassDescriptor();

        // A missing caption attribute gives an empty string, because getStrFromNode returns "" for
        // a null node.
        String capt = LoadNodeUtil.getStrFromNode(attributes.getNamedItem("caption"));

        MLCaption mlCapt = new MLCaption();
        mlCapt.setCaption(capt);
        mlCapt.setLanguaugeDescriptor(getLanguageDescriptor());
        // Without a class descriptor, the caption gets no repository descriptor and the source
        // attribute is never looked up.
        if (classDescriptor != null)
        {
            mlCapt.setRepositoryDescriptor(classDescriptor.getRepositoryDescriptor());
        }
        setCaption(mlCapt);

        String sourceName = LoadNodeUtil.getStrFromNode(attributes.getNamedItem("sourceAttribute"));
        if ((classDescriptor != null) && (!LoadNodeUtil.isEmptyString(sourceName)))
        {
            IAttributeDescriptor attributeDescriptor = classDescriptor.getAttributeDescriptor(sourceName);
            setSourceAttribute(attributeDescriptor);
            sourceAttributeString = sourceName;

            // The caption is bound only to a resolved attribute. An unresolved name still sets
            // sourceAttribute to null.
            if (attributeDescriptor != null)
            {
                mlCapt.setSourceAttribute(attributeDescriptor);
            }
        }
    }

    /**
     * Get the source caption
     * 
     * @return the caption
     */
    public MLCaption getCaption()
    {
        return caption;
    }

    /**
     * Return the source attribute descriptor
     * 
     * @return source attribute descriptor
     */
    public IAttributeDescriptor getSourceAttribute()
    {
        return sourceAttribute;
    }

    protected void initialize()
    {
    }

    public boolean isRequired()
    {
        boolean res = false;
        if (sourceAttribute != null)
        {
            res = sourceAttribute.isRequired();
        }
        else
        {
            // Example: a name that matches no class attribute leaves sourceAttribute null, so the
            // selection area found by that string decides. If no area is found, the label is not
            // required.
            if (sourceAttributeString != null)
            {
                UIForm parent = getForm();
                UISelectionArea input = parent.findSelectionArea(sourceAttributeString);
                if (input != null)
                {
                    res = input.getRequired();
                }
            }
        }
        return res;
    }

    /**
     * Set the caption for the label
     * 
     * @param mlcaption MLCaption
     */
    public void setCaption(MLCaption mlcaption)
    {
        caption = mlcaption;
    }

    private void setSourceAttribute(IAttributeDescriptor attributeDescriptor)
    {
        sourceAttribute = attributeDescriptor;
    }
}
