package com.belmemex.models.personal;

import com.belmemex.models.base.AObjectVO;
import com.belmemex.repository.LongBinaryItem;

/**
 * Value holder whose fields mirror NotificationData's property keys.
 */
public class NotificationDataVO extends AObjectVO {
	public LongBinaryItem data;
	public String key;
}
