package com.belmemex.core.util;

import com.belmemex.repository.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Encodes and decodes the passwords kept in settings files: Base64 of the UTF-8 bytes.
 */
public class EncodeUtilities {

    /**
     * Encodes a text.
     * @param text the plain text, may be null.
     * @return the encoded text, or null.
     */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.byteArrayToBase64(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Decodes a text written by {@link #encode(String)}.
     * @param text the encoded text, may be null.
     * @return the plain text, or null.
     */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.base64ToByteArray(text), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
