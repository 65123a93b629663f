package com.belmemex.forms;

/**
 * Listener of the form's show, save, cancel and close actions.
 */
public interface IUIFormChangeListener {

    public void beforeShowHandle();

    public void afterShowHandle();

    public void beforeSaveHandle();

    public void afterSaveHandle();

    public void beforeCancelHandle();

    public void afterCancelHandle();

    public void beforeCloseHandle();

    public void afterCloseHandle();
}
