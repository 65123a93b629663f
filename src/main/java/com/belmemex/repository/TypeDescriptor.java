package com.belmemex.repository;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Descriptor of the attribute type.
 */
public class TypeDescriptor implements Serializable {

    private static final long serialVersionUID = 8892338547152755131L;

    /**
     * Registry of every descriptor constructed, keyed by name. Each constructor adds itself, so a
     * later descriptor with the same name replaces the earlier entry. This initializer must stay
     * above the static block, because the predefined types call types.put while being built.
     */
    private static HashMap types = new HashMap();

    /** Predefined type: object id (com.belmemex.repository.ObjectId). */
    public static TypeDescriptor OBJECTID;
    
    /** Predefined type: integer (java.lang.Integer). */
    public static TypeDescriptor INTEGER;

    /** Predefined type: float (java.lang.Double). */
    public static TypeDescriptor FLOAT;
    
    /** Predefined type: boolean (java.lang.Boolean). */
    public static TypeDescriptor BOOLEAN;
    
    /** Predefined type: date-time (java.util.Date). */
    public static TypeDescriptor DATETIME;
    
    /** Predefined type: date (java.util.Date). */
    public static TypeDescriptor DATE;
    
    /** Predefined type: binary data in the form of a byte array (com.belmemex.repository.LongBinaryItem). */
    public static TypeDescriptor LONGBINARY;

    /** Predefined type: image (com.belmemex.repository.LongBinaryItem). */
    public static TypeDescriptor IMAGE;
    
    /** Predefined type: string (java.lang.String). */
    public static TypeDescriptor STRING;
        
    /** Predefined type: enumeration (java.lang.String). */
    public static TypeDescriptor ENUM;

    /** Predefined type: e-mail (java.lang.String). */
    public static TypeDescriptor EMAIL;
    
    /** Predefined type: URL (java.lang.String). */
    public static TypeDescriptor URL;
    
    /** Predefined type: long text (java.lang.String). */
    public static TypeDescriptor LONGTEXT;
    
    /** Predefined type: user name (java.lang.String). */
    public static TypeDescriptor USERNAME;

    // common fields
    private String name;
    private String caption;
    private Class javaClass;
    private boolean isLong;
    private boolean isNumeric;
    private Condition[] conditions;

    static {

		// Object id.
		// The predefined types register in this order, and the map holds all fourteen before any
		// caller can query it.
		// OBJECTID is marked numeric but gets an empty condition array, so it offers no search
		// conditions.
		OBJECTID = new TypeDescriptor("objectid", ObjectId.class, true, new Condition[]{});

		// All numbers are presented as "Integer", "Double".
		// INTEGER is numeric and supports only EQUAL and NOT_EQUAL.
		INTEGER = new TypeDescriptor("integer", Integer.class, true, new Condition[]{
		        Condition.EQUAL, Condition.NOT_EQUAL
		});
		
		// FLOAT is numeric like INTEGER, but it offers no search conditions at all.
		FLOAT = new TypeDescriptor("float", Double.class, true, new Condition[]{});

		// The two-argument public constructor makes BOOLEAN, DATETIME and DATE not numeric and not
		// long, with no conditions.
		BOOLEAN = new TypeDescriptor("boolean", Boolean.class);

		DATETIME = new TypeDescriptor("datetime", Date.class);

		DATE = new TypeDescriptor("date", Date.class);

		// LONGBINARY and IMAGE are the only non-string predefined types flagged long. Both are
		// non-numeric and have no conditions.
		LONGBINARY = new TypeDescriptor("longbinary", LongBinaryItem.class, false, true, new Condition[]{});

		IMAGE = new TypeDescriptor("image", LongBinaryItem.class, false, true, new Condition[]{});

		// The string types come last. Of these types, only LONGTEXT is flagged long.
		STRING = new StringTypeDescriptor("string");
		ENUM = new StringTypeDescriptor("enum");
		EMAIL = new StringTypeDescriptor("e-mail");
		URL = new StringTypeDescriptor("url");
		LONGTEXT = new StringTypeDescriptor("longtext", true);
		USERNAME = new StringTypeDescriptor("username");
    }
    
    /** 
     * Protected constructor.
     * @param name a name of type.
     * @param caption a caption of type.
     * @param javaClass a java class which corresponds to that type.
     * @param isNumeric whether this type is numeric or not.
     * @param isLong whether this type is long or not.
     * @param conditions a set of search conditions available for that type.
     */
    protected TypeDescriptor(
        String name, String caption, Class javaClass, boolean isNumeric, boolean isLong,
        Condition[] conditions) {
        // All constructors end here. The conditions array is stored as given, and caption can
        // differ from name only through this constructor.
        this.name = name;
        this.caption = caption;
        this.javaClass = javaClass;
        this.isLong = isLong;
        this.isNumeric = isNumeric;
        this.conditions = conditions;
        // The instance is published in the shared registry before any subclass constructor body
        // runs, and it replaces any descriptor already registered under the same name.
        types.put(name, this);
    }

    /** 
     * Protected constructor.
     * @param name a name and a caption of the type.
     * @param javaClass a java class which corresponds to that type.
     * @param isNumeric whether this type is numeric or not.
     * @param isLong whether this type is long or not.
     * @param conditions a set of search conditions available for that type.
     */
    protected TypeDescriptor(
        String name, Class javaClass, boolean isNumeric, boolean isLong,
        Condition[] conditions) {
        this(name, name, javaClass, isNumeric, isLong, conditions);
    }

    /** 
     * Protected constructor.
     * @param name a name and a caption of the type.
     * @param javaClass a java class which corresponds to that type.
     * @param isNumeric whether this type is numeric or not.
     * @param conditions a set of search conditions available for that type.
     */
    protected TypeDescriptor(
        String name, Class javaClass, boolean isNumeric,
        Condition[] conditions) {
        this(name, name, javaClass, isNumeric, false, conditions);
    }

    /** 
     * Constructor for a type which is not numeric, has no search
     * conditions and has "false" isLong flag. Thus only it's name
     * (used as the caption too) and java class should be specified.
     * @param name a name and a caption of the type.
     * @param javaClass a java class which corresponds to that type.
     */
    public TypeDescriptor(String name, Class javaClass) {
        this(name, name, javaClass, false, false, new Condition[]{});
    }

    /**
     * Checks whether such a type is defined.
     * @param typeName the name of the type.
     * @return whether a type is defined or not.
     */
    public static boolean isValid(String typeName) {
        // Matches the name exactly, including case.
        return types.containsKey(typeName);
    }

    /**
     * Returns the type descriptor by it's name.
     * @param typeName the name of the type.
     * @return the type descriptor.
     * @exception RepositoryException if such type is not found.
     */
    public static TypeDescriptor getByName(String typeName) throws RepositoryException {
        // A name that is not registered produces an INVALID_TYPE RepositoryException carrying that
        // name, never a null result.
        if(isValid(typeName)) {
            return (TypeDescriptor)types.get(typeName);
        } else {
            throw RepositoryException.generate("INVALID_TYPE", new String[]{typeName});
        }
    }

    /**
     * Returns the set of all available types.
     * @return an array of all available types.
     */
    public static TypeDescriptor[] getTypes() {
        // Results come in HashMap iteration order, which is not sorted. From the next line on, the
        // local array named types hides the static map.
        Object[] values = types.values().toArray();
        TypeDescriptor[] types = new TypeDescriptor[values.length];
        for(int i = 0; i < values.length; i++) {
            types[i] = (TypeDescriptor)values[i];
        }
        return types;
    }

    /**
     * Returns the set of names of all available types, sorted by name.
     * @return the names of all available types.
     */
    public static String[] getTypesNames() {
        // The TreeMap copy orders entries by type name in ascending String order. For example,
        // "e-mail" sorts before "enum" because '-' is below 'n'.
        Object[] values = new TreeMap(types).values().toArray();
        String[] typesName = new String[values.length];
        for(int i = 0; i < values.length; i++) {
            typesName[i] = ((TypeDescriptor)values[i]).getName();
        }
        return typesName;
    }

    /**
     * Returns the type's caption (locolized value).
     * @return the type's caption.
     */
    public String getCaption() {
        return caption;
    }

    /**
     * Returns the type's name.
     * @return the type's name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the java class which corresponds to the descriptor's type.
     * @return the java class which corresponds to the descriptor's type.
     */
    public Class getJavaType() {
        return javaClass;
    }

    /**
     * Returns the value of the flag "is long".
     * @return the value of the flag "is long".
     */
    public boolean isLong() {
        return isLong;
    }

    /**
     * Returns the value of the flag "is numeric".
     * @return the value of the flag "is numeric".
     */
    public boolean isNumeric() {
        return isNumeric;
    }

    /**
     * Returns the available conditions for that type.
     * @return the available conditions for that type.
     */
    public Condition[] getConditions() {
        // Returns the stored array itself, so changes made by a caller are seen by every user of
        // this type.
        return conditions;
    }

    /**
     * Checks two instances for equality.
     * @param object instance for comparison.
     * @return result.
     */
    public boolean equals(Object object) {
        // Equality uses only the name. Caption, Java class, flags and conditions are ignored.
        if(object instanceof TypeDescriptor) {
            return getName().equals(((TypeDescriptor)object).getName());
        } else {
            return false;
        }
    }

    /**
     * Returns a hash code for this instance, calculated from the name as equals is.
     * @return a hash code for this instance.
     */
    public int hashCode() {
        return getName().hashCode();
    }

    /**
     * Returns the string representation of the instance.
     * @return the string representation.
     */
    public String toString() {
        // Gives the caption, not the name. These are equal unless the six-argument constructor set
        // a different caption.
        return caption;
    }

}
