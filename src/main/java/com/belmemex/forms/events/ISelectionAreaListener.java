package com.belmemex.forms.events;

/**
 * Loads the values a selection area offers; it hands them to the area with setValues.
 */
public interface ISelectionAreaListener
{
    public void onLoadValues(UIInputEvent event);
}
