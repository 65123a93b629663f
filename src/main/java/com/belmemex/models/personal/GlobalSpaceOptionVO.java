package com.belmemex.models.personal;

import com.belmemex.models.base.AObjectVO;
import com.belmemex.repository.LongBinaryItem;

/**
 * Value holder whose fields mirror GlobalSpaceOption's property keys.
 */
public class GlobalSpaceOptionVO extends AObjectVO {
	public String globalSpaceId;
	public String key;
	public LongBinaryItem value;
}
