package com.belmemex.objectmanager;

/**
 * Thrown from getConnection() when the password does not match the user's.
 */
public class IncorrectPasswordException extends OmRuntimeException {

    public IncorrectPasswordException() {
        super("connection.create.exception.incorrectpassword", null, null);
    }
}
