package com.belmemex.gstest;

import com.belmemex.models.base.AObject;

/**
 * Memo of the global space test model; its bm.xml travels only in the model jar.
 */
public class Memo extends AObject {
}
