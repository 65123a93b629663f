/*
 * NotificationData is a schema object pairing a string key with a LongBinaryItem data payload,
 * both stored as keyed properties. Instances come from the connection's factory method.
 */
package com.belmemex.models.personal;

import com.belmemex.models.base.AObject;
import com.belmemex.repository.LongBinaryItem;

public class NotificationData extends AObject {

	/** Schema class constructor */
	public static com.belmemex.models.personal.NotificationData newNotificationDataInstance(com.belmemex.objectmanager.IConnection connParam) {
		return (com.belmemex.models.personal.NotificationData) connParam.newObjectInstance(NotificationData.class);
	}

	/** Schema Class Basic Operation - getter & setter */
	public LongBinaryItem getData() { return (LongBinaryItem)getProperty("data"); }
	public String getKey() { return (String)getProperty("key"); }

	/**
	 * Stores the payload object as given under the "data" key.
	 */
	public void setData(LongBinaryItem data) { setProperty("data", data); }
	public void setKey(String key) { setProperty("key", key); }
}
