package com.belmemex.repository.util;

/**
 * Makes unique identifiers.
 */
public interface IdentifierGenerator {

    /**
     * Returns a new identifier.
     * @return the identifier.
     */
    public Object generate();
}
