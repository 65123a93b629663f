/*
 * A model object as its connection sees it: its id, its persistent and changed state, its
 * descriptors and its connection. Attribute values are read and written by name or by
 * IAttributeDescriptor. Related objects are reached by a relation name plus the other end's role
 * name, or by an IRoleDescriptor, and every property and relation method comes in both forms. The
 * object can also be shared into dynamic spaces, stored, adapted to another class and dumped to a
 * Log.
 */
package com.belmemex.objectmanager;

import com.belmemex.core.log.Log;
import com.belmemex.models.base.DynamicSpace;
import com.belmemex.repository.ObjectId;
import com.belmemex.repository.runtime.IAttributeDescriptor;
import com.belmemex.repository.runtime.IClassDescriptor;
import com.belmemex.repository.runtime.IRepositoryDescriptor;
import com.belmemex.repository.runtime.IRoleDescriptor;

import java.util.Collection;

/**
 * An object of a model class, kept by an object manager. Relations are named by the relation
 * and the role of the other end.
 */
public interface IObject {

    public ObjectId getId();

    public boolean isPersistent();

    public boolean isChanged();

    public IRepositoryDescriptor getRepositoryDescriptor();

    public IClassDescriptor getClassDescriptor();

    public IConnection getConnection();

    public Object getProperty(String attrName);

    public Object getProperty(IAttributeDescriptor attrDesc);

    public void setProperty(String attrName, Object value);

    public void setProperty(IAttributeDescriptor attrDesc, Object value);

    /**
     * getObjectByRelation and setObjectByRelation deal with one related object;
     * getObjectsByRelation, add, remove and removeAll deal with a collection of them.
     */
    public IObject getObjectByRelation(String relationName, String roleName);

    public IObject getObjectByRelation(IRoleDescriptor roleDesc);

    public Collection getObjectsByRelation(String relationName, String roleName);

    public Collection getObjectsByRelation(IRoleDescriptor roleDesc);

    public void setObjectByRelation(String relationName, String roleName, IObject object);

    public void setObjectByRelation(IRoleDescriptor roleDesc, IObject object);

    public void addObjectByRelation(String relationName, String roleName, IObject object);

    public void addObjectByRelation(IRoleDescriptor roleDesc, IObject object);

    public void removeObjectByRelation(String relationName, String roleName, IObject object);

    public void removeObjectByRelation(IRoleDescriptor roleDesc, IObject object);

    public void removeAllObjectsByRelation(String relationName, String roleName);

    public void removeAllObjectsByRelation(IRoleDescriptor roleDesc);

    public void share(DynamicSpace space);

    public void share(Collection spaces);

    public Collection getDynamicSpaces();

    public void doBeforeStore();

    public void doBeforeDelete(boolean isPermanently);

    public void store();

    public Object getAdapter(Class clazz);

    /**
     * Takes a Log such as LogService.getLog returns.
     */
    public void dump(Log log);
}
