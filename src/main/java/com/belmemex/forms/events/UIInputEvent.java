package com.belmemex.forms.events;

import com.belmemex.forms.UIInput;

/**
 * UIInputEvent tells which input fired an event.
 */
public class UIInputEvent
{
    private UIInput input;

    public UIInputEvent()
    {
    }

    public UIInputEvent(UIInput input)
    {
        this.input = input;
    }

    /**
     * Returns input that fires the event.
     */
    public UIInput getInput()
    {
        return input;
    }

    public void setInput(UIInput input)
    {
        this.input = input;
    }
}
