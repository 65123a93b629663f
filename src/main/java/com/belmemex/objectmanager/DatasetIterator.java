package com.belmemex.objectmanager;

import java.util.Iterator;

/**
 * Iterates over rows; {@link #getValue(String)} reads a column of the current row.
 */
public interface DatasetIterator extends Iterator {

    public Object getValue(String column);
}
