package com.belmemex.models.personal;

import com.belmemex.models.base.AObjectVO;
import com.belmemex.repository.LongBinaryItem;

/**
 * Value holder whose fields mirror DynamicSpaceOption's property keys.
 */
public class DynamicSpaceOptionVO extends AObjectVO {
	public String dynamicSpaceId;
	public String key;
	public LongBinaryItem value;
}
