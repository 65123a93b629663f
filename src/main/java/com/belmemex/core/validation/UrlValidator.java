package com.belmemex.core.validation;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Checks URLs typed into forms.
 */
public class UrlValidator {

    /**
     * Tells whether a text is a well-formed URL with a known protocol and a host.
     * @param url the text.
     * @return true if it is valid.
     */
    public static boolean validateUrl(String url) {
        if (url == null) {
            return false;
        }
        try {
            return new URL(url).getHost().length() > 0;
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
