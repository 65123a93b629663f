package com.belmemex.captiontest;

import com.belmemex.models.base.AObjectVO;

/**
 * Value holder of Note.
 */
public class NoteVO extends AObjectVO {
	public String title;
}
