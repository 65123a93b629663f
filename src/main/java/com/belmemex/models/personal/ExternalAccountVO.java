package com.belmemex.models.personal;

import com.belmemex.models.base.AObjectVO;

import java.util.Collection;

/**
 * Value holder whose fields mirror ExternalAccount's property keys, plus its peers.
 */
public class ExternalAccountVO extends AObjectVO {
	public String accountId;
	public Collection peerByAccountPeers;
}
