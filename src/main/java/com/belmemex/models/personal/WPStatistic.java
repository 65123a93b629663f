/*
 * WPStatistic is a schema object pairing a string key with an Integer value. Being boxed, the
 * value may be null, and unboxing a null to int throws NullPointerException.
 */
package com.belmemex.models.personal;

import com.belmemex.models.base.AObject;

public class WPStatistic extends AObject {

	/** Schema class constructor */
	public static com.belmemex.models.personal.WPStatistic newWPStatisticInstance(com.belmemex.objectmanager.IConnection connParam) {
		return (com.belmemex.models.personal.WPStatistic) connParam.newObjectInstance(WPStatistic.class);
	}

	/** Schema Class Basic Operation - getter & setter */
	public String getKey() { return (String)getProperty("key"); }
	public Integer getValue() { return (Integer)getProperty("value"); }

	public void setKey(String key) { setProperty("key", key); }
	public void setValue(Integer value) { setProperty("value", value); }
}
