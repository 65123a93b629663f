/*
 * ExternalAccount is a schema object holding an account id and the Peer objects linked to it
 * through the AccountPeers relation under role "peer". Peer reads the other end under role
 * "account", and Contact extends this class and inherits these members.
 */
package com.belmemex.models.personal;

import com.belmemex.models.base.AObject;

public class ExternalAccount extends AObject {

	/** Schema class constructor */
	public static com.belmemex.models.personal.ExternalAccount newExternalAccountInstance(com.belmemex.objectmanager.IConnection connParam) {
		return (com.belmemex.models.personal.ExternalAccount) connParam.newObjectInstance(ExternalAccount.class);
	}

	/** Schema Class Basic Operation - getter & setter */
	public String getAccountId() { return (String)getProperty("accountId"); }
	public void setAccountId(String accountid) { setProperty("accountId", accountid); }

	/** Schema Class Relationship Operation - getter & removeOne & addOne */
	public java.util.Collection getPeerByAccountPeers() { return getObjectsByRelation("AccountPeers", "peer"); }
	/**
	 * Adds under role "peer"; Peer.getAccountByAccountPeers reads this link from the other end.
	 */
	public void addPeerByAccountPeers(Peer object) { addObjectByRelation("AccountPeers", "peer", object); }
	public void removePeerByAccountPeers(Peer object) { removeObjectByRelation("AccountPeers", "peer", object); }
}
