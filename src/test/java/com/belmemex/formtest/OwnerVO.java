package com.belmemex.formtest;

import com.belmemex.models.base.AObjectVO;

import java.util.Collection;

/**
 * Value holder of Owner; tasksByTaskOwner holds the tasks of the TaskOwner relation.
 */
public class OwnerVO extends AObjectVO {
	public String name;

	public Collection tasksByTaskOwner;
}
