package com.belmemex.gstest;

import com.belmemex.models.base.AObjectVO;

/**
 * Value holder of Memo; body comes with the model's second version.
 */
public class MemoVO extends AObjectVO {
	public String title;
	public String body;
}
