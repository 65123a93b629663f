package com.belmemex.models.personal;

import com.belmemex.models.base.AObjectVO;

/**
 * Value holder whose fields mirror PersonalSpaceOption's property keys.
 */
public class PersonalSpaceOptionVO extends AObjectVO {
	public String key;
	public String value;
}
