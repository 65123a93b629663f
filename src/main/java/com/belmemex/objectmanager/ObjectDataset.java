package com.belmemex.objectmanager;

import java.util.Collection;

/**
 * ObjectDataset is a {@link DatasetIterator} over an array of data objects.
 */
public class ObjectDataset implements DatasetIterator {
    protected IObject[] icebergObjects;
    // Index of the current object
    protected int point;
    
    /**
     * Build a dataset object given an array of Iceberg objects
     */
    public ObjectDataset(IObject[] icebergObjects) {
        super();
        // -1 means before the first object. getValue() reads the object at point, so next() must
        // be called first.
        point = -1;
        this.icebergObjects = icebergObjects;
    }
    
    /**
     * Build a dataset object given a collection of Iceberg objects
     */
    public ObjectDataset(Collection col) {
        super();
        point = -1;
        icebergObjects = new IObject[col.size()];
        col.toArray(icebergObjects);
    }

    public Object getValue(String columnName) {
        Object result = null;
        
        // Past the last object, null is returned.
        if(icebergObjects != null && icebergObjects.length > point) {

            // The column is "id", a plain property name, or "relation.role". The last form yields
            // the related object's toString().
            if(columnName.equals("id")) {
                result = icebergObjects[point].getId();
            } 
            
            else if(columnName.indexOf('.') < 0) {
                result = icebergObjects[point].getProperty(columnName);
                
            } else {
                // Column name of the form "relation.role"
                String relationName = columnName.substring(0,
                        columnName.indexOf('.'));
                String roleName = columnName.substring(columnName.indexOf('.') + 1);

                IObject icebergObject = icebergObjects[point].getObjectByRelation(relationName,
                        roleName);
                
                result = icebergObject.toString();
            }
        }

        return result;
    }

    public void remove() {
    }

    public boolean hasNext() {
        // Example: with 3 objects this is true while point is -1, 0 or 1.
        if (icebergObjects != null && icebergObjects.length > point + 1) {
            return true;
        }
        return false;
    }

    public Object next() {
        Object result = null;
        
        // Advance the pointer on each call
        point++;
        
        // Past the end, point still advances and null is returned.
        if(icebergObjects != null && icebergObjects.length > point) {
            result = icebergObjects[point];
        }
        
        return result;
    }
    
    public boolean isEmpty() {
        return icebergObjects.length <= 0;
    }
}
