package com.belmemex.forms;

/**
 * An item of a combo: the enum value's name and its caption. The name is what
 * UICombo.setValue takes.
 */
public class UIComboItem
{
    private String name;
    private String caption;

    public UIComboItem(String name, String caption)
    {
        this.name = name;
        this.caption = caption;
    }

    public String getName()
    {
        return name;
    }

    public String getCaption()
    {
        return caption;
    }
}
