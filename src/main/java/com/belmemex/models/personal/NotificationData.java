package com.belmemex.models.personal;

import com.belmemex.models.base.AObject;
import com.belmemex.repository.LongBinaryItem;

/**
 * Notification payload stored under a string key.
 */
public class NotificationData extends AObject {
	private static Class cachedClass;

	/** Schema class constructor */
	public static com.belmemex.models.personal.NotificationData newNotificationDataInstance(com.belmemex.objectmanager.IConnection connParam) {
		if (cachedClass == null)
			try {
				cachedClass = Class.forName("com.belmemex.models.personal.NotificationData");
			} catch (ClassNotFoundException ce) {
				throw new NoClassDefFoundError(ce.getMessage());
			}
		return (com.belmemex.models.personal.NotificationData) connParam.newObjectInstance(cachedClass);
	}

	/** Schema Class Basic Operation - getter & setter */
	public LongBinaryItem getData() { return (LongBinaryItem)getProperty("data"); }
	public String getKey() { return (String)getProperty("key"); }

	public void setData(LongBinaryItem data) { setProperty("data", data); }
	public void setKey(String key) { setProperty("key", key); }
}
