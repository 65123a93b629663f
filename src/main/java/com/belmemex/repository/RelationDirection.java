/*
 * Defines the two relation direction codes and turns a code into a caption read from the
 * RelationDirection resource bundle of this package for the default locale, falling back to the
 * key text.
 */
package com.belmemex.repository;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class RelationDirection {

    public final static int UNI_DIRECTIONAL = 0;// ex. -->
    public final static int BI_DIRECTIONAL = 1;// ex. <-->

    private static ResourceBundle resourceBundle;
    private static final String UNI_DIRECTIONAL_KEY = "UNI_DIRECTIONAL";
    private static final String BI_DIRECTIONAL_KEY = "BI_DIRECTIONAL";

    static {
        // Loaded once when the class initializes; a missing bundle makes getBundle throw, so the
        // class fails to initialize.
        resourceBundle = ResourceBundle.getBundle(RepositoryException.class.getPackage().getName() + ".RelationDirection", Locale.getDefault());
    }

    public static String getCaption(int cardinality) {
        String result = "";
        switch (cardinality) {
            case UNI_DIRECTIONAL:
                result = getResource(UNI_DIRECTIONAL_KEY);
                break;
            case BI_DIRECTIONAL:
                result = getResource(BI_DIRECTIONAL_KEY);
                break;
            // Codes other than 0 and 1 give an empty caption.
            default:
        }
        return result;
    }

    private static String getResource(String key) {
        String result = null;
        try {
            result = resourceBundle.getString(key);
        } catch (MissingResourceException e) {
            // ignore
        }
        // A missing or empty entry yields the key itself, e.g. UNI_DIRECTIONAL.
        if (result == null || result.equals("")) {
            result = key;
        }
        return result;
    }
}
