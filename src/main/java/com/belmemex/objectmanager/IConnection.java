/*
 * Everything one session does with the object manager passes through here. That covers reading its
 * context (manager, repository, language, space, user, permissions, string resources), making and
 * fetching objects, and storing and deleting them singly, in collections or by OQL. It also covers
 * querying by class, by class descriptor or by a prepared OqlQuery, running transactions, and
 * wiring change listeners and a changes connector.
 */
package com.belmemex.objectmanager;

import com.belmemex.models.base.DynamicSpace;
import com.belmemex.models.base.User;
import com.belmemex.repository.ObjectId;
import com.belmemex.repository.runtime.IClassDescriptor;
import com.belmemex.repository.runtime.ILanguageDescriptor;
import com.belmemex.repository.runtime.IRepositoryDescriptor;

import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;

/**
 * A connection to an object manager: a user working in a dynamic space, in a language.
 * A closed connection refuses work with {@link ConnectionClosedException}.
 */
public interface IConnection {

    public IObjectManager getObjectManager();

    public IRepositoryDescriptor getRepositoryDescriptor();

    public ILanguageDescriptor getLanguageDescriptor();

    public DynamicSpace getDynamicSpace();

    public User getUser();

    public IPermissionManager getPermissionManager();

    public IStringResourceFactory getResourceFactory();

    /**
     * The new object's class can be named by its Java class or by its repository class descriptor;
     * the same pair recurs in the OQL lookups below.
     */
    public IObject newObjectInstance(Class clazz);

    public IObject newObjectInstance(IClassDescriptor descriptor);

    public IObject getByObjectId(ObjectId oid);

    public void store(IObject object);

    public void storeCollection(Collection collection);

    public void delete(IObject object);

    public void delete(IObject object, boolean isPermanently);

    public void deleteByObjectId(ObjectId id);

    public void deleteCollection(Collection collection);

    public void deleteByOql(OqlQuery query, Object[] params);

    public void resetObject(IObject object);

    /**
     * The returned query can be handed again and again to getCollectionByOql, getIteratorByOql or
     * deleteByOql, each time with different params.
     */
    public OqlQuery createOqlQuery(IClassDescriptor classDesc, String criteria);

    /**
     * Pass the result to getDatasetIteratorByOql; each name in columns is what
     * DatasetIterator.getValue reads from the current row.
     */
    public DatasetQuery createDatasetQuery(IClassDescriptor classDesc, String criteria, String[] columns);

    public Collection getCollectionByOql(Class clazz, String criteria, Object[] params);

    public Collection getCollectionByOql(IClassDescriptor classDesc, String criteria, Object[] params);

    public Collection getCollectionByOql(OqlQuery query, Object[] params);

    public Iterator getIteratorByOql(Class clazz, String criteria, Object[] params);

    public Iterator getIteratorByOql(IClassDescriptor classDesc, String criteria, Object[] params);

    public Iterator getIteratorByOql(OqlQuery query, Object[] params);

    public DatasetIterator getDatasetIteratorByOql(DatasetQuery query, Object[] params);

    public void beginTransaction();

    public void commitTransaction();

    public void rollbackTransaction();

    public void addObjectChangeListener(IClassDescriptor classDesc, IObjectChangeListener listener);

    /**
     * Removal names only the listener, not the class descriptor it was added for.
     */
    public void removeObjectChangeListener(IObjectChangeListener listener);

    public void registerChangesAwareConnector(IChangesAwareConnector connector);

    public void unregisterChangesAwareConnector();

    public void dump(OutputStream out);

    public void close();

    public boolean isOpened();
}
