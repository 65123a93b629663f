package com.belmemex.objectmanager;

import java.util.Collection;
import java.util.Iterator;

/**
 * An OQL query; its parameters $1, $2... take the given values in order.
 */
public interface OqlQuery {

    public Collection queryCollection(Object[] params);

    public Iterator queryIterator(Object[] params);
}
