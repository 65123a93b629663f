package com.belmemex.repository.util;

/**
 * Makes random identifiers in the standard UUID text form.
 */
public class UUIDStringGenerator implements IdentifierGenerator {

    public Object generate() {
        return java.util.UUID.randomUUID().toString();
    }
}
