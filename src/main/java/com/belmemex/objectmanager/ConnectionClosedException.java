package com.belmemex.objectmanager;

/**
 * Thrown when a closed connection is asked to work.
 */
public class ConnectionClosedException extends OmRuntimeException {

    public ConnectionClosedException() {
        super("connection.closed.exception", null, null);
    }
}
