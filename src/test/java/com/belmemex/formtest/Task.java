package com.belmemex.formtest;

import com.belmemex.models.base.AObject;

/**
 * Task of the form test model; its properties are read and written by name.
 */
public class Task extends AObject {
}
