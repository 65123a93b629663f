/*
 * Peer is a schema object holding a peer id string, with one ExternalAccount at the "account" end
 * of the AccountPeers relation. Because Contact extends ExternalAccount, the object returned may
 * also be a Contact.
 */
package com.belmemex.models.personal;

import com.belmemex.models.base.AObject;

public class Peer extends AObject {

	/** Schema class constructor */
	public static com.belmemex.models.personal.Peer newPeerInstance(com.belmemex.objectmanager.IConnection connParam) {
		return (com.belmemex.models.personal.Peer) connParam.newObjectInstance(Peer.class);
	}

	/** Schema Class Basic Operation - getter & setter */
	public String getPeerId() { return (String)getProperty("peerId"); }

	public void setPeerId(String peerid) { setProperty("peerId", peerid); }

	/** Schema Class Relationship Operation - getter & setter */
	public ExternalAccount getAccountByAccountPeers() { return (ExternalAccount) getObjectByRelation("AccountPeers","account"); }
	/**
	 * Links under role "account"; ExternalAccount lists its peers through the same relation under
	 * role "peer".
	 */
	public void setAccountByAccountPeers(ExternalAccount object) { setObjectByRelation("AccountPeers", "account", object); }
}
