package com.belmemex.objectmanager.ojb;

import com.belmemex.objectmanager.DatasetIterator;
import com.belmemex.objectmanager.OmRuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * provides much easier access to objects
 */
class Dataset implements DatasetIterator
{
    /* names maps to column positions */
    private Map columns = new HashMap();
    
    private Iterator iterator;
    
    /* current row */
    private Object[] row;

    /**
     * constructor
     * @param iterator
     * @param columns
     */
    Dataset(Iterator iterator, String[] columns)
    {
        this.iterator = iterator;
        
        /* read all rows into a temporary collection */
        Collection col = new ArrayList();
        // All rows are read up front so the source iterator does not have to outlive its broker.
        // Memory grows with the size of the result.
        for(;iterator.hasNext();)
        {
            col.add(iterator.next());
        }
        
        this.iterator = col.iterator();
        
        // Each column name maps to its index in every row array. If a name appears twice, the last
        // index wins.
        for(int i = 0; i < columns.length; i++)
        {
            this.columns.put(columns[i], new Integer(i));
        }
    }
    
    /**
     * returns column value
     * @param name column's name
     * @return row's value in the named column
     */
    public Object getValue(String name)
    {
        // An unknown column always throws. Before the first next() there is no row, so a known
        // column returns null.
        if (! columns.containsKey(name))
        {
            throw new OmRuntimeException("Column \"" + name + "\" not found");
        }
        
        Object result = null;
        
        if (row != null)
        {
            result = row[((Integer)columns.get(name)).intValue()];
            
            /* the id column is converted to its java form */
            if (name.equalsIgnoreCase("id"))
            {
                result = new ObjectId2StringFieldConversion().sqlToJava(result);
            }
        }
        
        return result;
    }
    
    public void remove()
    {
        throw new OmRuntimeException("Only reading is possible");
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext()
    {
        return iterator.hasNext();
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#next()
     */
    public Object next()
    {
        row = (Object[])iterator.next();
        return row;
    }
}
