package com.belmemex.models.personal;

import com.belmemex.models.base.AObjectVO;
import com.belmemex.repository.ObjectId;

/**
 * Value holder whose fields mirror Computer's property keys, plus the Account end of
 * AccountComputers.
 */
public class ComputerVO extends AObjectVO {
	public Boolean isCurrent;
	public String name;
	public String peerId;
	public ObjectId accountByAccountComputers__id;
	public AccountVO accountByAccountComputers;
}
