package com.belmemex.formtest;

import com.belmemex.models.base.AObject;

/**
 * Owner of tasks in the form test model.
 */
public class Owner extends AObject {
}
