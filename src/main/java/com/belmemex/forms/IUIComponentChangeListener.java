package com.belmemex.forms;

/**
 * Listener of a component's appearance and value.
 */
public interface IUIComponentChangeListener {

    public void changeBorder(boolean border);

    public void changeEnabled(boolean enabled);

    public void changeSize(int width, int height);

    public void changeLocation(int left, int top);

    public void updateValue();
}
