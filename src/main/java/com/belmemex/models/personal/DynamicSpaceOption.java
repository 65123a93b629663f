/*
 * DynamicSpaceOption is a key/value option record bound to a dynamic space by an id string. Its
 * value is a LongBinaryItem rather than a String, so it can carry binary content. Instances come
 * from the connection's factory method.
 */
package com.belmemex.models.personal;

import com.belmemex.models.base.AObject;
import com.belmemex.repository.LongBinaryItem;

public class DynamicSpaceOption extends AObject {

	/** Schema class constructor */
	public static com.belmemex.models.personal.DynamicSpaceOption newDynamicSpaceOptionInstance(com.belmemex.objectmanager.IConnection connParam) {
		return (com.belmemex.models.personal.DynamicSpaceOption) connParam.newObjectInstance(DynamicSpaceOption.class);
	}

	/** Schema Class Basic Operation - getter & setter */
	public String getDynamicSpaceId() { return (String)getProperty("dynamicSpaceId"); }
	public String getKey() { return (String)getProperty("key"); }
	public LongBinaryItem getValue() { return (LongBinaryItem)getProperty("value"); }

	/**
	 * The space is referenced by a plain string property, not through a relation.
	 */
	public void setDynamicSpaceId(String dynamicspaceid) { setProperty("dynamicSpaceId", dynamicspaceid); }
	public void setKey(String key) { setProperty("key", key); }
	public void setValue(LongBinaryItem value) { setProperty("value", value); }
}
