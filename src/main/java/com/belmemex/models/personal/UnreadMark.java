/*
 * UnreadMark is a schema object storing one object id string. It refers to the marked object by id
 * only, not through a relation.
 */
package com.belmemex.models.personal;

import com.belmemex.models.base.AObject;

public class UnreadMark extends AObject {

	/** Schema class constructor */
	public static com.belmemex.models.personal.UnreadMark newUnreadMarkInstance(com.belmemex.objectmanager.IConnection connParam) {
		return (com.belmemex.models.personal.UnreadMark) connParam.newObjectInstance(UnreadMark.class);
	}

	/** Schema Class Basic Operation - getter & setter */
	public String getObjectId() { return (String)getProperty("objectId"); }

	public void setObjectId(String objectid) { setProperty("objectId", objectid); }
}
