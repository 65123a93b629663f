/*
 * Converts ObjectId fields to their string form for the database and parses strings back into
 * ObjectId when reading.
 */
package com.belmemex.objectmanager.ojb;

import com.belmemex.repository.ObjectId;

import org.apache.ojb.broker.accesslayer.conversions.ConversionException;
import org.apache.ojb.broker.accesslayer.conversions.FieldConversion;

public class ObjectId2StringFieldConversion implements FieldConversion {

	public ObjectId2StringFieldConversion() {
		super();
	}

	public Object javaToSql(Object source) throws ConversionException {
		// Values that are not ObjectId, including null, pass through unchanged.
		if (source instanceof ObjectId)
			return source.toString();
		else
			return source;
	}

	public Object sqlToJava(Object source) throws ConversionException {
		// Any value that is not a String, including null, reads as null.
		if (source instanceof String)
			return ObjectId.fromString((String) source);
		else
			return null;
	}

}
