package com.belmemex.models.personal;

import com.belmemex.models.base.AObjectVO;
import com.belmemex.repository.ObjectId;

/**
 * Value holder whose fields mirror Peer's property keys, plus the ExternalAccount end of
 * AccountPeers.
 */
public class PeerVO extends AObjectVO {
	public String peerId;
	public ObjectId accountByAccountPeers__id;
	public ExternalAccountVO accountByAccountPeers;
}
