package com.belmemex.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Reads the properties file that belongs to a class.
 */
public class ClassProperties {

    /**
     * Reads <code>name.properties</code> next to the owner class, else at the root of its
     * class path. With <code>useSystem</code> the system properties <code>name.key</code>
     * override the keys read.
     * @param owner the class the file belongs to.
     * @param name the file's name, without extension.
     * @param useSystem whether system properties override the file.
     * @return the properties, empty if nothing is found; never null.
     */
    public static Properties getClassProperties(Class owner, String name, boolean useSystem) {
        Properties properties = new Properties();
        String file = name + ".properties";
        InputStream in = owner.getResourceAsStream(file);
        if (in == null) {
            in = owner.getResourceAsStream("/" + file);
        }
        if (in != null) {
            try {
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file + ": " + e.getMessage());
            }
        }
        if (useSystem) {
            String prefix = name + ".";
            Properties system = System.getProperties();
            for (Enumeration keys = system.propertyNames(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                if (key.startsWith(prefix)) {
                    properties.setProperty(key.substring(prefix.length()), system.getProperty(key));
                }
            }
        }
        return properties;
    }
}
