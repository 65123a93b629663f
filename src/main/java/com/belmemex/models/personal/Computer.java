/*
 * Computer is a schema object holding a name, a peer id and an isCurrent flag as keyed properties,
 * and it is created through the connection factory. It reads and sets one Account through the
 * AccountComputers relation under role "account", while Account holds its computers under role
 * "computer".
 */
package com.belmemex.models.personal;

import com.belmemex.models.base.AObject;

public class Computer extends AObject {

	/** Schema class constructor */
	public static com.belmemex.models.personal.Computer newComputerInstance(com.belmemex.objectmanager.IConnection connParam) {
		return (com.belmemex.models.personal.Computer) connParam.newObjectInstance(Computer.class);
	}

	/** Schema Class Basic Operation - getter & setter */
	public Boolean getIsCurrent() { return (Boolean)getProperty("isCurrent"); }
	public String getName() { return (String)getProperty("name"); }
	public String getPeerId() { return (String)getProperty("peerId"); }

	/**
	 * Only Boolean.TRUE makes Account.getLocalComputer select this computer; false and null both
	 * leave it unselected.
	 */
	public void setIsCurrent(Boolean iscurrent) { setProperty("isCurrent", iscurrent); }
	public void setName(String name) { setProperty("name", name); }
	public void setPeerId(String peerid) { setProperty("peerId", peerid); }

	/** Schema Class Relationship Operation - getter & setter */
	public Account getAccountByAccountComputers() { return (Account) getObjectByRelation("AccountComputers","account"); }
	public void setAccountByAccountComputers(Account object) { setObjectByRelation("AccountComputers", "account", object); }
}
