/*
 * WebApplication is a schema object holding a war path and a context name as string properties. It
 * points to one GlobalSpaceInfo at the "gs" end of the NestedApplication relation, and that space
 * lists its applications under role "app".
 */
package com.belmemex.models.personal;

import com.belmemex.models.base.AObject;

public class WebApplication extends AObject {

	/** Schema class constructor */
	public static com.belmemex.models.personal.WebApplication newWebApplicationInstance(com.belmemex.objectmanager.IConnection connParam) {
		return (com.belmemex.models.personal.WebApplication) connParam.newObjectInstance(WebApplication.class);
	}

	/** Schema Class Basic Operation - getter & setter */
	public String getAppWarPath() { return (String)getProperty("appWarPath"); }
	public String getContextName() { return (String)getProperty("contextName"); }

	public void setAppWarPath(String appwarpath) { setProperty("appWarPath", appwarpath); }
	public void setContextName(String contextname) { setProperty("contextName", contextname); }

	/** Schema Class Relationship Operation - getter & setter */
	public GlobalSpaceInfo getGsByNestedApplication() { return (GlobalSpaceInfo) getObjectByRelation("NestedApplication","gs"); }
	/**
	 * Links under role "gs"; GlobalSpaceInfo.getAppByNestedApplication reads the same relation
	 * from the space's side.
	 */
	public void setGsByNestedApplication(GlobalSpaceInfo object) { setObjectByRelation("NestedApplication", "gs", object); }
}
