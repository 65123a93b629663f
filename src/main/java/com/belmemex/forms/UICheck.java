/*
 * An input whose value is always stored as a Boolean, with an MLCaption caption and an optional
 * source attribute read from its XML node.
 */
package com.belmemex.forms;

import com.belmemex.forms.util.LoadNodeUtil;
import com.belmemex.repository.runtime.IAttributeDescriptor;
import com.belmemex.repository.runtime.IClassDescriptor;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class UICheck extends UIInput
{
    private MLCaption caption;

    public UICheck(Node node, UIContainer parent)
    {
        super(node, parent);
    }

    public void setValue(Object value)
    {
        // Null becomes false, and anything else goes through its string form to
        // LoadNodeUtil.isTrue, so every value is stored as a Boolean.
        boolean result=false;

        if (value!=null)
        {
            String strVal = value.toString();

            result = LoadNodeUtil.isTrue(strVal);
        }

        super.setValue(new Boolean(result));
    }

    protected void getAttributes(Node node)
    {
        super.getAttributes(node);

        NamedNodeMap attributes = node.getAttributes();
        // The class descriptor may be null; then the caption gets no repository lookup and the
        // sourceAttribute name is ignored.
        IClassDescriptor cd = getClassDescriptor();

        String capt = LoadNodeUtil.getStrFromNode(attributes.getNamedItem("caption"));
        MLCaption mlCapt = new MLCaption();
        mlCapt.setCaption(capt);
        mlCapt.setLanguaugeDescriptor(this.getLanguageDescriptor());
        if (cd!=null) mlCapt.setRepositoryDescriptor(cd.getRepositoryDescriptor());
        setCaption(mlCapt);

        String srcName = LoadNodeUtil.getStrFromNode(attributes.getNamedItem("sourceAttribute"));
        if (cd!=null && !LoadNodeUtil.isEmptyString(srcName))
        {
            IAttributeDescriptor attributeDescriptor = cd.getAttributeDescriptor(srcName);
            setSourceAttribute(attributeDescriptor);
            // The caption takes the attribute only when the name resolves, while
            // setSourceAttribute receives the descriptor even when it is null.
            if (attributeDescriptor!=null) mlCapt.setSourceAttribute(attributeDescriptor);
        }
    }

    public MLCaption getCaption()
    {
        return caption;
    }

    public void setCaption(MLCaption caption)
    {
        this.caption = caption;
    }
}
