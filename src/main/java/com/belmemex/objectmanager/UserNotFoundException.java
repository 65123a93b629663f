package com.belmemex.objectmanager;

/**
 * This exception can be thrown from getConnection() when one tries
 * to get a connection with nonexisting user name and password.
 */
public class UserNotFoundException extends OmRuntimeException {

    
    /**
     * Instantiates a new user not found exception.
     * 
     * @param messageKey the message key
     * @param e the exception
     * @param args exception arguments
     */
    public UserNotFoundException(
            String messageKey, 
            Exception e,
            Object[] args) {
        
        // messageKey is resolved through the messages bundle; an unknown key becomes the message
        // text.
        super(messageKey, e, args);
    }
}
