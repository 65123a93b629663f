package com.belmemex.objectmanager.omtest;

import com.belmemex.models.base.AObject;

/**
 * An item of the test model, in a box.
 */
public class Item extends AObject {
}
