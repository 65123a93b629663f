package com.belmemex.objectmanager.ojb;

import com.belmemex.models.base.AObjectVO;
import com.belmemex.objectmanager.OmRuntimeException;
import com.belmemex.repository.runtime.IRoleDescriptor;

import java.util.Iterator;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.iterators.FilterIterator;
import org.apache.ojb.broker.util.collections.ManageableHashSet;

/**
 * this hash set overrides methods "add" and "remove" 
 * to ensure that no one tries to put a wrong object
 */
public  class ManyToManyHashSet extends ManageableHashSet
{
	private AObjectVO hostObject;
	
	private IRoleDescriptor role;
	
	/**
	 * accepts only AObjectVO instances
	 */
	public boolean add(Object obj)
	{	
		// Only AObjectVO instances may be added; anything else, null included, throws
		// OmRuntimeException.
		if (!(obj instanceof AObjectVO) ) {
			throw new OmRuntimeException("Only IcebergValueObject is applicable");
		}			
		return super.add(obj);
	}
	
	/**
	 * accepts only AObjectVO instances
	 */
	public boolean remove(Object obj)
	{	
		// The same rule holds for remove, so removing a non-AObjectVO throws instead of returning
		// false.
		if (!(obj instanceof AObjectVO) )
			throw new OmRuntimeException("Only IcebergValueObject is applicable");
		
		return super.remove(obj);
	}
	
	/**
	 * OJB writes a link row for each element it iterates here; a new element is left out, so the
	 * link is written once, by the element's own insert
	 */
	public Iterator ojbIterator()
	{
		return new FilterIterator(iterator(), new Predicate() {
			public boolean evaluate(Object obj) {
				return VOManipulator.isPersistent(obj);
			}
		});
	}
}
