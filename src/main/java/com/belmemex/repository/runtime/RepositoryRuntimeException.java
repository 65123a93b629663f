/*
 * An unchecked exception carrying a message and, optionally, the cause it wraps, so callers need
 * not declare it.
 */
package com.belmemex.repository.runtime;

/**
 * RepositoryRuntimeException
 * 
 * 
 */
public class RepositoryRuntimeException extends RuntimeException {
    /**
     * @param string
     * @param e
     */
    public RepositoryRuntimeException(String string, Throwable e) {
        super(string, e);
    }

    public RepositoryRuntimeException(String message) {
        super(message);
    }
}
