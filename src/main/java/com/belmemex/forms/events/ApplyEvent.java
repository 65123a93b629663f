package com.belmemex.forms.events;

import com.belmemex.forms.UIInput;

/**
 * ApplyEvent contains information about event such as "apply".
 * 
  */
public class ApplyEvent
{
    /**
     * Null when built with the no-argument constructor until setControl is called.
     */
    private UIInput control;

    public ApplyEvent()
    {
    }

    public ApplyEvent(UIInput control)
    {
        this.control = control;
    }

    /**
     * Returns control (Input) that fires some event.
     */
    public UIInput getControl()
    {
        return control;
    }

    public void setControl(UIInput i)
    {
        this.control = i;
    }
}
