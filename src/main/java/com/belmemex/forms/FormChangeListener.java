package com.belmemex.forms;

/**
 * Runs the form's beforeShow, onSave and beforeCancel handlers named in the form body.
 * A UIFormException from a handler is recorded on the form.
 */
class FormChangeListener implements IUIFormChangeListener {

    private UIForm form;

    FormChangeListener(UIForm form) {
        this.form = form;
    }

    private void run(String key) {
        try {
            UIEventRunner.run(form, form.getEventName(key));
        } catch (UIFormException e) {
            form.addException(e);
        }
    }

    public void beforeShowHandle() {
        run("beforeShow");
    }

    public void afterShowHandle() {
    }

    public void beforeSaveHandle() {
        run("onSave");
    }

    public void afterSaveHandle() {
    }

    public void beforeCancelHandle() {
        run("beforeCancel");
    }

    public void afterCancelHandle() {
    }

    public void beforeCloseHandle() {
    }

    public void afterCloseHandle() {
    }
}
