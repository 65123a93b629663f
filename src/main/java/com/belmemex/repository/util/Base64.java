package com.belmemex.repository.util;

/**
 * Base64 conversions of byte arrays.
 */
public class Base64 {

    /**
     * Encodes bytes.
     * @param data the bytes.
     * @return the Base64 text.
     */
    public static String byteArrayToBase64(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Decodes a Base64 text.
     * @param text the Base64 text.
     * @return the bytes.
     */
    public static byte[] base64ToByteArray(String text) {
        return java.util.Base64.getDecoder().decode(text);
    }
}
