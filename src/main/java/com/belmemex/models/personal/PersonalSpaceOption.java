package com.belmemex.models.personal;

import com.belmemex.models.base.AObject;

/**
 * Key/value option with a plain String value, unlike the LongBinaryItem values of the dynamic and
 * global space options.
 */
public class PersonalSpaceOption extends AObject {
	private static Class cachedClass;

	/** Schema class constructor */
	public static com.belmemex.models.personal.PersonalSpaceOption newDynamicSpaceOptionInstance(com.belmemex.objectmanager.IConnection connParam) {
		if (cachedClass == null)
			try {
				cachedClass = Class.forName("com.belmemex.models.personal.PersonalSpaceOption");
			} catch (ClassNotFoundException ce) {
				throw new NoClassDefFoundError(ce.getMessage());
			}
		return (com.belmemex.models.personal.PersonalSpaceOption) connParam.newObjectInstance(cachedClass);
	}

	/** Schema Class Basic Operation - getter & setter */
	public String getKey() { return (String)getProperty("key"); }
	public String getValue() { return (String)getProperty("value"); }

	public void setKey(String key) { setProperty("key", key); }
	public void setValue(String value) { setProperty("value", value); }
}
