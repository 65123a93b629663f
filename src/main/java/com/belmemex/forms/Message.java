/*
 * Looks up localized form messages by key in a resource bundle, using a locale built from the
 * language descriptor's name; the second form also fills MessageFormat placeholders from args.
 */
package com.belmemex.forms;

import com.belmemex.repository.runtime.ILanguageDescriptor;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class Message
{
    public static String getMessage(String name, ILanguageDescriptor lang)
    {
        String out = name;
        // Any exception, including one from a null lang or a missing key, is swallowed and the key
        // itself is returned.
        try
        {
            Locale loc = new Locale(lang.getName());
            ResourceBundle res = ResourceBundle.getBundle("com.belmemex.forms.messages", loc);
            out = res.getString(name);
        }
        catch (Exception x)
        {
        }
        return(out);
    }

    public static String getMessage(String name, ILanguageDescriptor lang, String[] args)
    {
        String out = name;
        try
        {
            Locale loc = new Locale(lang.getName());
            ResourceBundle res = ResourceBundle.getBundle("com.belmemex.forms.messages", loc);
            out = res.getString(name);
            // If only the formatting fails, the unformatted pattern is returned instead of the
            // key.
            out = MessageFormat.format(out, args);
        }
        catch (Exception x)
        {
        }
        return(out);
    }
}
