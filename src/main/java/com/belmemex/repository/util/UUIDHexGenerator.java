package com.belmemex.repository.util;

/**
 * Makes random identifiers of 32 lowercase hexadecimal characters.
 */
public class UUIDHexGenerator implements IdentifierGenerator {

    public Object generate() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }
}
