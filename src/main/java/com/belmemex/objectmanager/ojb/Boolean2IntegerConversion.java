package com.belmemex.objectmanager.ojb;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;

import org.apache.ojb.broker.accesslayer.conversions.ConversionException;
import org.apache.ojb.broker.accesslayer.conversions.FieldConversion;

/**
 * OJB field conversion that stores a Boolean field as an Integer column of 1 or 0. A null value
 * passes through unchanged in both directions.
 */
public class Boolean2IntegerConversion
	implements FieldConversion
{

    public Boolean2IntegerConversion()
    {	
	super();
    }
    
    /** Log instance for logging purposes */
    private static Log log = LogService.getLog(Boolean2IntegerConversion.class);

    
    /**
     * Convert Java (field) to SQL (column) value.
     * I.e. translate from field to column type.
     * The value stored in the Java object is converted to a value compatible
     * with objects of the platform dependent JDBC type specified by the JDBC
     * generic type mapping of the specified JDBC type.
     * 
     * @param source The field value to be converted
     * @result The modified column value
     */
    public Object 	javaToSql(Object source) throws ConversionException
    {	
	Object result = null;
	if (source == null)
	    return null;
	else if(!(source instanceof Boolean))
	{	throw new ConversionException("Source type:" + source.getClass().getName() +
		" Boolean2IntegerConversion.javaToSql():Only Boolean field values can be converted" +
		" to Integer column values.");
	}

	boolean sourceBoolean = ((Boolean)source).booleanValue();
	log.debug("javaToSql():" + source.getClass().getName() +
	" successfully converted to sql integer field");
	// true is written as 1 and false as 0. sqlToJava reads any non-zero value as true, so a stored
	// 5 is read as true and written back as 1.
	if (sourceBoolean == true)
	    result = new Integer(1);
	else
	    result = new Integer(0);

	return result;
    }

    /**
     * Convert SQL (column) to Java (field) value.
     * I.e. translate from column to field value.
     * The value stored in the Java object reference is converted to a value compatible
     * with objects of the platform dependent JDBC type specified by the JDBC
     * generic type mapping of the specified JDBC type.
     * 
     * @param source The column value to be converted
     * @result The new field value 
     */
    public Object 	sqlToJava(Object source) throws ConversionException
    {	
	Object result = null;
	// A Boolean column value is returned as it is, so a driver that already reports the column as
	// Boolean also works. Any type other than Boolean or Integer is rejected.
	if (source == null)
	    return null;
	else if(source instanceof Boolean)
	    return source;
	else if(!(source instanceof Integer))
	{	throw new ConversionException("Source type:" + source.getClass().getName() +
		" Boolean2IntegerConversion.sqlToJava():Only Integer column values can be converted" +
		" to Boolean field values.");
	}
	
	int sourceInt = ((Integer)source).intValue();
	boolean resultBoolean = false;
	// Every non-zero value maps to true, negatives included.
	if (sourceInt != 0)
	    resultBoolean = true;
	result = new Boolean(resultBoolean);
	
	log.debug("sqlToJava():" + source.getClass().getName() +
	" successfully converted to boolean field");
	return result;
    }

} /* class Boolean2IntegerConversion */
