/*
 * A ManageableHashSet for one-to-many relations that accepts only AObjectVO elements and remembers
 * each newly added one. After the owner is stored, afterStore has the broker store those
 * remembered elements in the order they were added.
 */
package com.belmemex.objectmanager.ojb;

import com.belmemex.models.base.AObjectVO;
import com.belmemex.objectmanager.OmRuntimeException;

import org.apache.commons.collections.Buffer;
import org.apache.commons.collections.BufferUtils;
import org.apache.commons.collections.UnboundedFifoBuffer;
import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.PersistenceBrokerException;
import org.apache.ojb.broker.util.collections.ManageableHashSet;

public class OneToManyHashSet extends ManageableHashSet {
	
	/**
	 * FIFO of elements added since the last afterStore; removing an element from the set also
	 * drops it from here, so it is not stored.
	 */
	private Buffer addedElements = BufferUtils.synchronizedBuffer(new UnboundedFifoBuffer());

	public OneToManyHashSet() {
		super();
	}

	public void afterStore(PersistenceBroker broker) throws PersistenceBrokerException {
		// The head is stored before it is removed, so an element whose store throws stays queued.
		while (addedElements.size() > 0) {
			broker.store(addedElements.get());
            addedElements.remove();
        }
	}

	public boolean add(Object o) {
		if (!(o instanceof AObjectVO)) {
			throw new OmRuntimeException("Only IcebergValueObject is applicable");
		}
		boolean result = super.add(o);
		if (result) {
			addedElements.add(o);
		}
		return result;
	}

	public boolean remove(Object o) {
		if (!(o instanceof AObjectVO)) {
			throw new OmRuntimeException("Only IcebergValueObject is applicable");
		}
		boolean result = super.remove(o);
		if (result) {
			addedElements.remove(o);
		}
		return result;
	}

}
