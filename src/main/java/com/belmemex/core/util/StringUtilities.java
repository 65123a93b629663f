package com.belmemex.core.util;

/**
 * String helpers.
 */
public class StringUtilities {

    /**
     * Replaces every occurrence of a text.
     * @param text the text to search, may be null.
     * @param search the text to replace.
     * @param replacement what it is replaced with.
     * @return the new text, or null.
     */
    public static String replace(String text, String search, String replacement) {
        if (text == null || search == null || search.length() == 0 || replacement == null) {
            return text;
        }
        StringBuffer result = new StringBuffer();
        int start = 0;
        int found;
        while ((found = text.indexOf(search, start)) >= 0) {
            result.append(text.substring(start, found)).append(replacement);
            start = found + search.length();
        }
        return result.append(text.substring(start)).toString();
    }
}
