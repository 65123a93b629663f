/*
 * Identifies an object by a 32-character class ID and a 32-character UUID, and converts between
 * that pair and one 64-character string. The constructor enforces both lengths, fromString splits
 * a string at position 32, and toString joins the parts back together.
 */
package com.belmemex.repository;

import java.io.Serializable;

/**
 * Object Id is the structure of 64 characters,
 * 32 beginning character represents class ID, 32 characters after it 
 * represents UUID for the object within a given class.
 */
public class ObjectId implements Serializable {

    private static final long serialVersionUID = -5186499639872022759L;

    private String classId;
    private String uuId;
    
    public ObjectId(String classId, String uuid) {
        if (classId == null || classId.length() != 32 
                || uuid == null || uuid.length() != 32) {
            throw new IllegalArgumentException("Can not instantiate ObjectId");
        }
        this.classId = classId;
        this.uuId = uuid;
    }
    
    public static ObjectId fromString(String ids) {
        // A 64-character string splits into two 32-character halves. A longer string fails the
        // UUID length check with IllegalArgumentException, and one shorter than 32 characters
        // makes substring throw.
        return new ObjectId(ids.substring(0, 32), ids.substring(32));
    }
    
    public String toString() {
        return classId.concat(uuId);
    }
    
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof ObjectId) {
            ObjectId objId = (ObjectId) obj;
            if (this.classId.equals(objId.classId)
                    && this.uuId.equals(objId.uuId)) {
                result = true;
            }
        }
        return result;
    }
    
    public int hashCode() {
        // Equal IDs have equal parts, so hashing the joined string gives them equal hash codes.
        return this.toString().hashCode();
    }
    
    public String getClassIdStringValue() {
        return classId;
    }
}
