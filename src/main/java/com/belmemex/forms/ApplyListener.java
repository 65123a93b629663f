package com.belmemex.forms;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.forms.events.ApplyEvent;
import com.belmemex.forms.events.IApplyListener;

public class ApplyListener implements IApplyListener
{
    private static final Log log = LogService.getLog(ApplyListener.class);

    UIForm form;
    String methodName;

    public ApplyListener(UIForm form, String methodName)
    {
        this.form = form;
        this.methodName = methodName;
    }

    public void doApply(ApplyEvent event)
    {
        try
        {
            // Calls the form method named methodName with a single ApplyEvent parameter. Failures
            // are logged, recorded on the form and mark the control invalid, not rethrown.
            UIEventRunner.run(form, methodName, new Class[] { ApplyEvent.class }, new Object[] { event });
        }
        catch (Exception ex)
        {
            log.error("doApply()", ex);
            form.getForm().addException(ex);
            form.getForm().markInvalid(event.getControl(), ex.getMessage());
        }
    }
}
