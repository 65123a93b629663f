package com.belmemex.formtest;

import com.belmemex.models.base.AObjectVO;
import com.belmemex.repository.LongBinaryItem;
import com.belmemex.repository.ObjectId;

import java.util.Date;

/**
 * Value holder of Task; the enum is held by its value name, the owner by the TaskOwner relation.
 */
public class TaskVO extends AObjectVO {
	public String name;
	public Integer amount;
	public Date due;
	public Date started;
	public Boolean done;
	public String priority;
	public LongBinaryItem picture;

	public ObjectId ownerByTaskOwner__id;
	public OwnerVO ownerByTaskOwner;
}
