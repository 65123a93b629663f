/*
 * GlobalSpaceOption is a key/value option record bound to a global space by an id string. Its
 * value is a LongBinaryItem, so it can carry binary content. Instances come from the connection's
 * factory method.
 */
package com.belmemex.models.personal;

import com.belmemex.models.base.AObject;
import com.belmemex.repository.LongBinaryItem;

public class GlobalSpaceOption extends AObject {

	/** Schema class constructor */
	public static com.belmemex.models.personal.GlobalSpaceOption newGlobalSpaceOptionInstance(com.belmemex.objectmanager.IConnection connParam) {
		return (com.belmemex.models.personal.GlobalSpaceOption) connParam.newObjectInstance(GlobalSpaceOption.class);
	}

	/** Schema Class Basic Operation - getter & setter */
	public String getGlobalSpaceId() { return (String)getProperty("globalSpaceId"); }
	public String getKey() { return (String)getProperty("key"); }
	public LongBinaryItem getValue() { return (LongBinaryItem)getProperty("value"); }

	/**
	 * The global space is referenced by a plain string property, not through a relation.
	 */
	public void setGlobalSpaceId(String globalspaceid) { setProperty("globalSpaceId", globalspaceid); }
	public void setKey(String key) { setProperty("key", key); }
	public void setValue(LongBinaryItem value) { setProperty("value", value); }
}
