/*
 * Public-field data carrier mirroring Invitation's four properties by name and type.
 */
package com.belmemex.models.personal;

import com.belmemex.models.base.AObjectVO;

public class InvitationVO extends AObjectVO {
	public String domainId;
	public String peerId;
	public String serviceId;
	public Integer status;
}
