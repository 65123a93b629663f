package com.belmemex.models.personal;

import com.belmemex.models.base.AObjectVO;

/**
 * Value holder whose fields mirror WPStatistic's property keys.
 */
public class WPStatisticVO extends AObjectVO {
	public String key;
	public Integer value;
}
