package com.belmemex.forms;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class UIEventRunner {
    /**
     * Calls a public no-argument method of the form by name. A null or empty name does nothing.
     * Every failure is wrapped in UIFormException; an exception thrown by the method gives its
     * message.
     */
    protected static void run (UIForm form, String methodName) throws UIFormException {
       if ( methodName != null && !methodName.equals("")) {
            try {
               Class args[] = new Class[]{};
               Method someMethod = form.getClass().getMethod(methodName, args);
               Object[] parameters =  new Object[]{};
               someMethod.invoke(form, parameters);
           }catch (InvocationTargetException e) {
               throw new UIFormException(e.getTargetException());
           }catch (Throwable e) {
               throw new UIFormException(e);
           }
        }
    }

    protected static void run (UIForm form, String methodName, Class args[], Object[] parameters) throws UIFormException {
       if ( methodName != null && !methodName.equals("")) {
            try {
                // Args and parameters must match the target method's signature in count and type.
                Class clx = form.getClass();
               Method someMethod = clx.getMethod(methodName, args);
               someMethod.invoke(form, parameters);
           }catch (InvocationTargetException e) {
               throw new UIFormException(e.getTargetException());
           }catch (Throwable e) {
               throw new UIFormException(e);
           }
        }
    }

}
