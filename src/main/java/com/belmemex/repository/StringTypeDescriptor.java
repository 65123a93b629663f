package com.belmemex.repository;

/**
 * Represents the string-based types.
 * Note: used only to initialize the predefined types.
 */
class StringTypeDescriptor extends TypeDescriptor {

    /** Constructor. */    
    StringTypeDescriptor(String name) {
        // String types are never numeric and offer LIKE, EQUAL and NOT_EQUAL as search conditions.
        super(name, String.class, false, new Condition[]{
           Condition.LIKE, Condition.EQUAL, Condition.NOT_EQUAL});
    }

    /**
     * Constructor.
     * @param name the name of the type.
     * @param isLong whether this type is long or not.
	 */
    StringTypeDescriptor(String name, boolean isLong) {
        super(name, String.class, false, isLong, new Condition[]{
           Condition.LIKE, Condition.EQUAL, Condition.NOT_EQUAL});
    }

}
