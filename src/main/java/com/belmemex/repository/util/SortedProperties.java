/*
 * Lists Properties entries in key order: keys() sorts a copy of the key set by natural order, and
 * entrySet() fills a TreeMap through keys() and returns the entries of a synchronized view of it.
 */
package com.belmemex.repository.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Properties which are stored sorted by key.
 */
public class SortedProperties extends Properties {

    public synchronized Enumeration keys() {
        Vector keys = new Vector(keySet());
        Collections.sort(keys);
        return keys.elements();
    }

    public Set entrySet() {
        Map sorted = new TreeMap();
        // Keys must be mutually comparable; a mix of key types makes the sort throw
        // ClassCastException.
        for (Enumeration keys = keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            sorted.put(key, get(key));
        }
        return Collections.synchronizedMap(sorted).entrySet();
    }
}
