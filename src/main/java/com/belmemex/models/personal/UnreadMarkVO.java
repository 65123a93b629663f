package com.belmemex.models.personal;

import com.belmemex.models.base.AObjectVO;

/**
 * Value holder whose fields mirror UnreadMark's property keys.
 */
public class UnreadMarkVO extends AObjectVO {
	public String objectId;
}
