package com.belmemex.models.personal;

import com.belmemex.models.base.AObject;

/**
 * Records an object by its objectId string rather than by a relation link.
 */
public class UnreadMark extends AObject {
	private static Class cachedClass;

	/** Schema class constructor */
	public static com.belmemex.models.personal.UnreadMark newUnreadMarkInstance(com.belmemex.objectmanager.IConnection connParam) {
		// The class lookup is cached after the first call, and a lookup failure becomes
		// NoClassDefFoundError.
		if (cachedClass == null)
			try {
				cachedClass = Class.forName("com.belmemex.models.personal.UnreadMark");
			} catch (ClassNotFoundException ce) {
				throw new NoClassDefFoundError(ce.getMessage());
			}
		return (com.belmemex.models.personal.UnreadMark) connParam.newObjectInstance(cachedClass);
	}

	/** Schema Class Basic Operation - getter & setter */
	public String getObjectId() { return (String)getProperty("objectId"); }

	public void setObjectId(String objectid) { setProperty("objectId", objectid); }
}
