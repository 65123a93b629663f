package com.belmemex.objectmanager;

import com.belmemex.repository.Condition;
import com.belmemex.repository.runtime.IAttributeDescriptor;

import java.util.Collection;
import java.util.Iterator;

/**
 * A query over one class built from conditions on its attributes, all of which must hold.
 */
public interface ConditionQuery {

    public Collection queryCollection();

    public Iterator queryIterator();

    public void addCondition(Condition condition, IAttributeDescriptor attrDesc, Object value);
}
