package com.belmemex.repository;

/**
 * Represents the string-based types.
 * Note: used only to initialize the predefined types.
 */
class StringTypeDescriptor extends TypeDescriptor {

	static private Class stringClassCache;

	/**
	 * Resolves java.lang.String once and keeps it in stringClassCache. A failed lookup is rethrown
	 * as NoClassDefFoundError, so the ClassNotFoundException in the signature never comes from
	 * this method.
	 */
	private static Class stringClass() throws ClassNotFoundException {
		Class cls = stringClassCache;
		if(cls == null) {
			try {
				cls = Class.forName("java.lang.String");
			} catch(ClassNotFoundException cnfe) {
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
			stringClassCache = cls;
		}
		return cls;
	}

    /** Constructor. */    
    StringTypeDescriptor(String name) throws ClassNotFoundException {
        // String types are never numeric and offer LIKE, EQUAL and NOT_EQUAL as search conditions.
        super(name, stringClass(), false, new Condition[]{
           Condition.LIKE, Condition.EQUAL, Condition.NOT_EQUAL});
    }

    /**
     * Constructor.
     * @param name the name of the type.
     * @param isLong whether this type is long or not.
	 */
    StringTypeDescriptor(String name, boolean isLong) throws ClassNotFoundException {
        super(name, stringClass(), false, isLong, new Condition[]{
           Condition.LIKE, Condition.EQUAL, Condition.NOT_EQUAL});
    }

}
