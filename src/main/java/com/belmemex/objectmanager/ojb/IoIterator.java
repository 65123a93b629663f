package com.belmemex.objectmanager.ojb;

import com.belmemex.objectmanager.IConnection;
import com.belmemex.repository.runtime.IClassDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * returns iterator of intelligent objects, that are wrappers of objects of intelligent OJB
 */
class IoIterator implements Iterator
{

    private IConnection connection;
    
    private IClassDescriptor classDesc;
    
    private Iterator ivoIterator;

    /**
     * constructor
     * @param connection
     * @param classDesc
     * @param ivoIterator
     */
    public IoIterator(IConnection connection, IClassDescriptor classDesc, Iterator ivoIterator)
    {
        super();
        this.connection    = connection;
        this.classDesc     = classDesc;
        this.ivoIterator   = ivoIterator;
        
        /* read all objects into a temporary collection */
        Collection col = new ArrayList();
        // The source iterator is read to the end here so the broker can be released once
        // construction is done. Objects are wrapped only later, in next().
        for(Iterator it = ivoIterator; it.hasNext();)
        {
            col.add(it.next());
        }
        
        this.ivoIterator = col.iterator();
    }

    /**
     * remove() does nothing; no element is dropped from the result or from the database.
     */
    public void remove()
    {
        /* nop */
    }
    
    /* (non-Javadoc)
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext()
    {
        return ivoIterator.hasNext();
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#next()
     */
    public Object next()
    {
        return OjbObject.wrapValueObject(connection, ivoIterator.next());
    }
}
