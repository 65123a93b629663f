/*
 * Long binary input that adds nothing to UIInput beyond its own type.
 */
package com.belmemex.forms;

import org.w3c.dom.Node;

/**
 * UILongBinaryArea
 * 
  */
public class UILongBinaryArea extends UIInput
{
    public UILongBinaryArea(Node element, UIContainer parent)
    {
        super(element, parent);
    }
}
