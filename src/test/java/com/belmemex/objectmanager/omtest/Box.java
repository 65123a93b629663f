package com.belmemex.objectmanager.omtest;

import com.belmemex.models.base.AObject;

/**
 * A box of the test model; its items are deleted with it.
 */
public class Box extends AObject {
}
