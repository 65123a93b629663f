package com.belmemex.forms;

/**
 * Listener of value changes in the form's inputs.
 */
public interface IModifyDataListener {

    /**
     * A component took a valid value.
     * @param component the component
     */
    public void modifyValue(UIComponent component);

    /**
     * A component took an invalid value.
     * @param component the component
     * @param message the message telling what is wrong
     */
    public void invalidValue(UIComponent component, String message);

    /**
     * The form reloaded its values from the object.
     */
    public void reload();
}
