/*
 * PersonalSpaceOption is a key/value option record whose value, unlike the space option classes,
 * is a plain String. Its static factory creates PersonalSpaceOption objects through the
 * connection.
 */
package com.belmemex.models.personal;

import com.belmemex.models.base.AObject;

public class PersonalSpaceOption extends AObject {

	/** Schema class constructor */
	public static com.belmemex.models.personal.PersonalSpaceOption newDynamicSpaceOptionInstance(com.belmemex.objectmanager.IConnection connParam) {
		// The class token passed here decides the type created, and the cast matches it.
		return (com.belmemex.models.personal.PersonalSpaceOption) connParam.newObjectInstance(PersonalSpaceOption.class);
	}

	/** Schema Class Basic Operation - getter & setter */
	public String getKey() { return (String)getProperty("key"); }
	public String getValue() { return (String)getProperty("value"); }

	public void setKey(String key) { setProperty("key", key); }
	public void setValue(String value) { setProperty("value", value); }
}
