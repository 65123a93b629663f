/*
 * Adds a boolean array parallel to the objects, so that the column named selection gives, as a
 * Boolean, whether the current object is selected.
 */
package com.belmemex.objectmanager;

public class ObjectDatasetEx extends ObjectDataset {
    public static final String SELECTION_FIELD_NAME = "selection";
    protected boolean[] selection;
    
    public ObjectDatasetEx(IObject[] icebergObjects, boolean[] selection) {
        super(icebergObjects);
        this.selection = selection;
    }
    
    /* (non-Javadoc)
     * @see com.belmemex.objectmanager.ObjectDataset#getValue(java.lang.String)
     */
    public Object getValue(String columnName) {
        
        if(columnName.equals(SELECTION_FIELD_NAME)) {
            
            // A missing or too short selection array reads as not selected.
            if(selection != null && selection.length > point) {
                return new Boolean(selection[point]);
            }
            return Boolean.FALSE;
        }
            
        return super.getValue(columnName);
    }

}
