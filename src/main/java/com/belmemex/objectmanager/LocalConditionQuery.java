/*
 * Answers condition queries in memory: all objects of the target class are fetched through
 * getCollectionByOql with null arguments, then LocalSearchIterator passes on only those that
 * satisfy every Comparator added through addCondition. queryCollection drains that iterator into a
 * list, and queryIterator returns it unconsumed. The comparator list is shared by reference with
 * each iterator, so a condition added while an iterator is in use applies to the objects it checks
 * afterwards.
 */
package com.belmemex.objectmanager;

import com.belmemex.repository.Condition;
import com.belmemex.repository.runtime.IAttributeDescriptor;
import com.belmemex.repository.runtime.IClassDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class LocalConditionQuery implements ConditionQuery {
    
    private IClassDescriptor targetClass;
    private IConnection connection;
    /**
     * Conditions are combined with AND, and with no conditions every fetched object passes.
     */
    private Collection comparators;

    public LocalConditionQuery(IConnection connection, IClassDescriptor targetClass) {
        this.targetClass = targetClass;
        this.connection = connection;
        
        comparators = new ArrayList();
    }
    
    public Collection queryCollection() {
        Collection result = new ArrayList();
        Collection initial = connection.getCollectionByOql(targetClass, null, null);

        for(Iterator it = new LocalSearchIterator(initial.iterator(), comparators); it.hasNext(); ) {
            result.add(it.next());
        }
        
        return result;
    }

    /* (non-Javadoc)
     * @see com.belmemex.objectmanager.ConditionQuery#queryIterator()
     */
    public Iterator queryIterator() {
        Collection initial = connection.getCollectionByOql(targetClass, null, null);
        Iterator result = new LocalSearchIterator(initial.iterator(), comparators);

        return result;
    }

    public void addCondition(Condition condition, IAttributeDescriptor attr, Object value) {

        // Only the attribute's name is kept; its value is read from each object when that object
        // is tested.
        comparators.add(new Comparator(attr.getName(), condition, value));
    }
    
    private class Comparator {
        private Condition condition;
        private Object value;
        private String attrName;
        
        Comparator(String attrName, Condition condition, Object value) {
            this.condition = condition;
            this.value = value;
            this.attrName = attrName;
        }
        
        boolean satisfy(IObject object) {
            Object attrValue = object.getProperty(attrName);
            
            if(condition == Condition.EQUAL) {
                // Compares the attribute's string form with value using String.equals, so an
                // attribute of 5 matches the value "5" but not an Integer 5.
                return attrValue == null ? value == null : (attrValue.toString()).equals(value);
            } 
            
            else if(condition == Condition.NOT_EQUAL) {
                // A null attribute counts as not equal only when value is non-null.
                return attrValue == null ? value != null : !(attrValue.toString()).equals(value);
            }
            
            else if(condition == Condition.LIKE) {
                // Case-insensitive substring match: "Hello" LIKE "ELL" is true, an empty value
                // matches any non-null attribute, and a null on either side never matches.
                if(attrValue != null && value != null) {
                    String attrStr = attrValue.toString().toLowerCase();
                    String valueStr = value.toString().toLowerCase();

                    return attrStr.indexOf(valueStr) >= 0 ? true : false;
                }
                return false;
            } 
            
            // Any other condition rejects every object.
            return false;
        }
    }
    
    private class LocalSearchIterator implements Iterator {
        private Iterator external;
        private Collection comparators;
        /**
         * Holds the object found by hasNext until next hands it out.
         */
        private IObject next;
        
        LocalSearchIterator(Iterator external, Collection comparators) {
            this.external = external;
            this.comparators = comparators;
            next = null;
        }

        /* (non-Javadoc)
         * @see java.util.Iterator#remove()
         */
        public void remove() {
            throw new RuntimeException("not implemented");
        }

        /* (non-Javadoc)
         * @see java.util.Iterator#next()
         */
        public Object next() {
            if(next == null) {
                // next requires a prior successful hasNext, because it only returns the buffered
                // object; two calls to next in a row throw.
                throw new RuntimeException("hasNext() is not called");
            }
            
            IObject result = next;
            next = null;
            
            return result;
        }

        /* (non-Javadoc)
         * @see java.util.Iterator#hasNext()
         */
        public boolean hasNext() {
            boolean hasNext = true;
            
            // When an object is already buffered, hasNext returns true without advancing, so
            // repeated calls skip nothing.
            if(next == null) {
                hasNext = false;

                do {
                    // Pulls objects from the source until one satisfies all conditions or the
                    // source is exhausted.
                    if(external.hasNext()) {
                        next = (IObject)external.next();
                        if(satisfyAll(next)) {
                            hasNext = true;
                        }
                    } else {
                        // Clearing the buffer on exhaustion keeps a later next call from returning
                        // a rejected object.
                        next = null;
                        break;
                    }
                } while(!hasNext);
            } 
            
            return hasNext;
        }
        
        private boolean satisfyAll(IObject object) {
            Iterator condIt = comparators.iterator();
            
            while(condIt.hasNext()) {
                Comparator comparator = (Comparator)condIt.next();
                // Stops at the first condition that fails.
                if(!comparator.satisfy(object)) {
                    return false;
                }
            }
            
            return true;
        }
    }
}
