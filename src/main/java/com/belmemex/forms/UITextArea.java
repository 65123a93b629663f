/*
 * Text input that adds nothing to UIInput beyond its own type.
 */
package com.belmemex.forms;

import org.w3c.dom.Node;

/**
 * UITextArea class
 * 
  */
public class UITextArea extends UIInput
{

    public UITextArea(Node element, UIContainer parent)
    {
        super(element, parent);
    }

}
