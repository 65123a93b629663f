package com.belmemex.captiontest;

import com.belmemex.models.base.AObject;

/**
 * A note of the caption test model.
 */
public class Note extends AObject {
}
