/*
 * Invitation is a schema object holding domain, peer and service ids plus an integer status, all
 * as keyed properties with no relations. What each status number means is not defined in this
 * class.
 */
package com.belmemex.models.personal;

import com.belmemex.models.base.AObject;

public class Invitation extends AObject {

	/** Schema class constructor */
	public static com.belmemex.models.personal.Invitation newInvitationInstance(com.belmemex.objectmanager.IConnection connParam) {
		return (com.belmemex.models.personal.Invitation) connParam.newObjectInstance(Invitation.class);
	}

	/** Schema Class Basic Operation - getter & setter */
	public String getDomainId() { return (String)getProperty("domainId"); }
	public String getPeerId() { return (String)getProperty("peerId"); }
	public String getServiceId() { return (String)getProperty("serviceId"); }
	public Integer getStatus() { return (Integer)getProperty("status"); }

	public void setDomainId(String domainid) { setProperty("domainId", domainid); }
	public void setPeerId(String peerid) { setProperty("peerId", peerid); }
	public void setServiceId(String serviceid) { setProperty("serviceId", serviceid); }
	/**
	 * Status is a boxed Integer, so null can be stored, and unboxing a null from getStatus to int
	 * would throw NullPointerException.
	 */
	public void setStatus(Integer status) { setProperty("status", status); }
}
