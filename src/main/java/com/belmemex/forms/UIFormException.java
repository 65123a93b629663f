package com.belmemex.forms;

/**
 * Exception class of work form.
 *
 * 
 */

public class UIFormException extends Exception {

    private String value;

    /**
     * Construnctor: default
     */
    public UIFormException() {
        super();
    }

    /**
     * Constructor 2
     * @param string message associate with this exception
     */
    public UIFormException(String string) {
        super(string);
    }

    /**
     * Constructor 3
     * @param throwable throwable object
     */
    public UIFormException(Throwable throwable) {
        // Keeps only the message of throwable. It is not attached as the cause, so its stack trace
        // is lost, and a null throwable throws NullPointerException here.
        super(throwable.getMessage());
    }

    /**
     * Constructor 4
     * @param string message associate with exception
     * @param throwable throwable object
     */
    public UIFormException(String string, Throwable throwable) {
        super(string, throwable);
    }
}
