/*
 * Manages a user session against an object manager's OJB persistence broker. The constructor
 * resolves the language and, when given both a dynamic space and a user name, looks up and
 * authenticates the user. Queries, loads, stores and deletes each open a fresh broker through
 * createBroker and close it through releaseBroker. Stores and deletes notify registered change
 * listeners before and after the broker transaction, walking up the class descriptor's parent
 * chain. When a changes-aware connector is registered, they also serialize an ObjectDataPacket to
 * it, and incoming packets arrive through processData. Broker lifecycle callbacks keep the value
 * objects' changed and persistent flags in step, and close sets isOpened false, after which
 * methods calling checkConnectionStatus throw ConnectionClosedException.
 */
package com.belmemex.objectmanager.ojb;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.models.base.AObject;
import com.belmemex.models.base.AObjectVO;
import com.belmemex.models.base.DynamicSpace;
import com.belmemex.models.base.User;
import com.belmemex.objectmanager.ConnectionClosedException;
import com.belmemex.objectmanager.DatasetIterator;
import com.belmemex.objectmanager.DatasetQuery;
import com.belmemex.objectmanager.IChangesAwareConnector;
import com.belmemex.objectmanager.IChangesReceiver;
import com.belmemex.objectmanager.IConnection;
import com.belmemex.objectmanager.IObject;
import com.belmemex.objectmanager.IObjectChangeListener;
import com.belmemex.objectmanager.IObjectManager;
import com.belmemex.objectmanager.IPermissionManager;
import com.belmemex.objectmanager.IStringResourceFactory;
import com.belmemex.objectmanager.IncorrectPasswordException;
import com.belmemex.objectmanager.ObjectAfterChangeEvent;
import com.belmemex.objectmanager.ObjectBeforeChangeEvent;
import com.belmemex.objectmanager.ObjectChangeEvent;
import com.belmemex.objectmanager.OmRuntimeException;
import com.belmemex.objectmanager.OqlQuery;
import com.belmemex.objectmanager.UserNotFoundException;
import com.belmemex.repository.ObjectId;
import com.belmemex.repository.runtime.IAttributeDescriptor;
import com.belmemex.repository.runtime.IClassDescriptor;
import com.belmemex.repository.runtime.ILanguageDescriptor;
import com.belmemex.repository.runtime.IRepositoryDescriptor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.ojb.broker.Identity;
import org.apache.ojb.broker.PBLifeCycleEvent;
import org.apache.ojb.broker.PBLifeCycleListener;
import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.PersistenceBrokerException;
import org.apache.ojb.broker.PersistenceBrokerFactory;
import org.apache.ojb.broker.metadata.MetadataManager;
import org.apache.ojb.broker.query.Criteria;
import org.apache.ojb.broker.query.Query;
import org.apache.ojb.broker.query.QueryByCriteria;

/**
 * Connection to an objectmanager
 * 
 * 
 */
class ConnectionImpl implements IConnection, PBLifeCycleListener, IChangesReceiver {
	private final static Log logger = LogService.getLog(ConnectionImpl.class);
	private ObjectManagerImpl objectManager;
	private DynamicSpace dynamicSpace;
	private User user;
	private ILanguageDescriptor lang;
	private IPermissionManager pm;
	/**
	 * Maps an IClassDescriptor to a HashSet of IObjectChangeListener. A listener registered for a
	 * class also hears events on its subclasses, because both notify methods walk the parent
	 * chain.
	 */
	private Map changeListenerMap = new HashMap();
	private IStringResourceFactory resourceFactory;
	/**
	 * While this is null, store and delete neither build nor send an ObjectDataPacket.
	 */
	private IChangesAwareConnector connector;
	/**
	 * Starts true and is set false only at the end of close; checkConnectionStatus and both notify
	 * loops read it.
	 */
	private boolean isOpened = true;

	/**
	 * Buffer size for the stream that doSendData uses to write a packet into its temporary file.
	 */
	private static final int BUFFER_SIZE = 10240;

	/**
	 * Create new Connection; when a dynamic space and a user name are given,
	 * the user is looked up and its password is checked
	 * 
	 * @param objectManager
	 * @param space
	 * @param userName
	 * @param langStr
	 * @param password
	 */
	public ConnectionImpl(ObjectManagerImpl objectManager, DynamicSpace space, String userName, String langStr, String password) {
		super();
		// TODO: Why do we need this overall synchronization?
		// This is a possible bottleneck.
		synchronized (this) {
			this.objectManager = objectManager;
			this.dynamicSpace = space;
			// The resource factory is created before any lookup, so it exists even if construction
			// later throws.
			resourceFactory = new ResourceFactory(this);
			// Init language
			if (langStr != null) {
				// A given language name must be known to the repository, otherwise construction
				// fails with langnotsupported; a null name falls back to the repository default.
				lang = getRepositoryDescriptor().getLanguage(langStr);
				if (lang == null) {
					throw new OmRuntimeException("connection.create.exception.langnotsupported", null, new Object[] {
							getRepositoryDescriptor().getName(), langStr });
				}
			} else {
				lang = getRepositoryDescriptor().getDefaultLanguage();
			}

			// Without both a dynamic space and a user name no authentication takes place: user
			// stays null and the passed space is kept as it was given.
			if (this.dynamicSpace != null && userName != null) {

				// Get user by login name
				IClassDescriptor classDesc = getRepositoryDescriptor().getClassDescriptor(User.class);

				// This query can run inside the constructor because isOpened is initialised to
				// true. If several users share the login name, the first one returned by the
				// iterator is taken.
				Collection collection = getCollectionByOql(classDesc, "loginName = $1", new Object[] { userName });

				if (collection.size() == 0) {
					throw new UserNotFoundException("connection.create.exception.nouser", null, new Object[] { userName });
				}

				user = (User) collection.iterator().next();

				// Passwords match when both the stored and the given one are null or blank, or
				// when the stored one equals the given one exactly. For example, stored " " with
				// given null passes, but stored "abc" with given "abc " fails because only the
				// blank test trims.
				boolean isCorrectPass = (((user.getPassword() == null || user.getPassword().trim().length() == 0) && (password == null || password.trim().length() == 0)) || (user.getPassword() != null && user
						.getPassword().equals(password)));
				if (!isCorrectPass) {
					throw new IncorrectPasswordException();
				}
				// Replaces the caller's space with the instance loaded by id through this
				// connection, so later membership checks use the wrapped repository object.
				this.dynamicSpace = (DynamicSpace) getByObjectId(space.getId());
				if (this.dynamicSpace == null) {
					throw new OmRuntimeException("Invlid dynamic space passed to create connection");
				}
			}
		}
	}

	/**
	 * PersistenceBroker pb = createBroker() after work with PersistenceBroker
	 * call releaseBroker(pb)
	 */
	PersistenceBroker createBroker() {
		// MetadataManager is a single shared instance, so this object manager's OJB repository is
		// set on it before every broker is created.
		activateOjbRepository();
		final PersistenceBroker broker = PersistenceBrokerFactory.createPersistenceBroker(objectManager.getPbKey());
		// Registering this connection routes the broker's lifecycle callbacks (beforeDelete,
		// afterInsert, afterUpdate, afterDelete) to the methods further down.
		broker.addListener(this);
		return broker;
	}

	void releaseBroker(PersistenceBroker broker) {
		broker.close();
	}

	void activateOjbRepository() {
		MetadataManager.getInstance().setDescriptor(objectManager.getOjbRepository());
	}

	public IPermissionManager getPermissionManager() {
		// Created lazily on first request; storeInternally casts the result to
		// PermissionManagerImpl.
		if (pm == null) {
			pm = new PermissionManagerImpl(this);
		}
		return pm;
	}

	public OqlQuery createOqlQuery(IClassDescriptor classDesc, String criteria) {
		checkConnectionStatus();
		return new OqlQueryImpl(this, classDesc, criteria);
	}

	public Collection getCollectionByOql(Class clazz, String criteria, Object[] params) {
		checkConnectionStatus();
		// The Class overloads resolve the descriptor and fail with classnotfound for unregistered
		// classes; every overload ends in the OqlQuery form.
		IClassDescriptor classDesc = getRepositoryDescriptor().getClassDescriptor(clazz);
		if (classDesc == null) {
			throw new OmRuntimeException("connection.query.classnotfound.exception", null, new Object[] { clazz
					.getName() });
		}

		return getCollectionByOql(createOqlQuery(classDesc, criteria), params);
	}

	public Collection getCollectionByOql(IClassDescriptor classDesc, String criteria, Object[] params) {
		checkConnectionStatus();
		return getCollectionByOql(createOqlQuery(classDesc, criteria), params);
	}

	public Collection getCollectionByOql(OqlQuery query, Object[] params) {
		checkConnectionStatus();
		return query.queryCollection(params);
	}

	public Iterator getIteratorByOql(Class clazz, String criteria, Object[] params) {
		checkConnectionStatus();
		IClassDescriptor classDesc = getRepositoryDescriptor().getClassDescriptor(clazz);
		if (classDesc == null) {
			throw new OmRuntimeException("connection.query.classnotfound.exception", null, new Object[] { clazz
					.getName() });
		}
		return getIteratorByOql(createOqlQuery(classDesc, criteria), params);
	}

	public Iterator getIteratorByOql(IClassDescriptor classDesc, String criteria, Object[] params) {
		checkConnectionStatus();
		return getIteratorByOql(createOqlQuery(classDesc, criteria), params);
	}

	public Iterator getIteratorByOql(OqlQuery query, Object[] params) {
		checkConnectionStatus();
		return query.queryIterator(params);
	}

	public DatasetIterator getDatasetIteratorByOql(DatasetQuery query, Object[] params) {
		checkConnectionStatus();
		return query.queryDatasetIterator(params);
	}

	public DatasetQuery createDatasetQuery(IClassDescriptor classDesc, String criteria, String[] columns) {
		checkConnectionStatus();
		return new DatasetQueryImpl(this, classDesc, criteria, columns);
	}

	public IObject getByObjectId(ObjectId oid) {
		checkConnectionStatus();
		return OjbObject.wrapValueObject(this, getByObjectIdInternally(oid));
	}

	/**
	 * Loads by primary key using a query-by-example object: a new value object of the descriptor's
	 * class with only its id set, from which an OJB Identity is built. Any exception is logged and
	 * rethrown as OmRuntimeException, and the broker is released in every case.
	 */
	Object getByObjectIdInternally(ObjectId oid) {
		if (oid == null) {
			throw new IllegalArgumentException();
		}

		IClassDescriptor classDescriptor = this.getRepositoryDescriptor().getClassDescriptor(oid);
		if (classDescriptor == null){
			logger.warn(new StringBuffer("Cannot find class in repository by ObjectId = ").append(oid).toString());
		}
		PersistenceBroker broker = createBroker();
		try {
			// Get by OJB PK
			Object qbeObject = classDescriptor.getJavaVoClass().newInstance();
			VOManipulator.setId(qbeObject, oid);
			return broker.getObjectByIdentity(new Identity(qbeObject, broker));
		} catch (Exception e) {
			logger.fatal("getObjectIdInternally", e);
			throw new OmRuntimeException("getObjectIdInternally", e);
		} finally {
			releaseBroker(broker);
		}
	}

	/**
	 * Deleting without a flag means a permanent delete.
	 */
	public void delete(IObject object) {
		checkConnectionStatus();
		delete(object, true);
	}

	/**
	 * A permanent delete removes the row; otherwise the object only leaves this connection's
	 * dynamic space and is stored again, which storeInternally then reports as a DELETE event.
	 */
	public void delete(IObject object, boolean isPermanently) {
		checkConnectionStatus();
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer("deleteing ").append(object.getId()).append(
					isPermanently ? " premanently" : new StringBuffer("from DS = ").append(getDynamicSpace())
							.toString()).toString());
		}

		// The object's own pre-delete hook runs before either path.
		object.doBeforeDelete(isPermanently);

		if (isPermanently) {
			deleteInterally(object.getId(), true);
			// The delete packet is sent only when deleteInterally returns normally; an exception
			// from it skips the send.
			sendDeleteData(object.getId());
		} else {
			VOManipulator.removeFromDynamicSpace(getRepositoryDescriptor(), OjbObject.getValueObject(object),
					OjbObject.getValueObject(getDynamicSpace()));
			// The packet is built before storing and sent only after storeInternally returns, so a
			// failed store sends nothing; it is null when no connector is registered.
			ObjectDataPacket packet = doPrepareData(object, ObjectDataPacket.UPDATE);
			storeInternally(object, true);
			if (packet != null) {
				doSendData(packet);
			}
		}
	}

	/**
	 * Reloads the object by id, notifies before-listeners, deletes it in its own broker
	 * transaction, then removes long binary files and notifies after-listeners. isStoredLocally is
	 * passed unchanged into both events.
	 */
	void deleteInterally(ObjectId oid, boolean isStoredLocally) {
		IObject object = getByObjectId(oid);
		// An object that cannot be found produces only a warning: no listeners are notified and
		// nothing is deleted.
		if (object == null) {
			logger.warn("Cannot get object by its ObjectID");
			return;
		}

		notifyObjectBeforeChangeListeners(object, ObjectChangeEvent.DELETE, isStoredLocally);
		PersistenceBroker broker = createBroker();
		boolean success = false;
		broker.beginTransaction();
		try {
			broker.delete(OjbObject.getValueObject(object));
			broker.commitTransaction();
			success = true;
		} catch (RuntimeException rex) {
			broker.abortTransaction();
			throw rex;
		} finally {
			releaseBroker(broker);
		}

		if (success) {
			// Store files of OjbLongBinaryItem attributes are deleted only after a successful
			// commit; an attribute whose store file is null is skipped.
			Object ivo = OjbObject.getValueObject(object);
			// delete files
			IAttributeDescriptor[] attrs = object.getClassDescriptor().getAttributes();
			for (int i = 0; i < attrs.length; i++) {
				Object value = VOManipulator.getProperty(attrs[i], ivo);
				if (value instanceof OjbLongBinaryItem) {
					OjbLongBinaryItem binary = (OjbLongBinaryItem) value;
					File storeFile = binary.getStoreFile();
					if (storeFile != null)
						storeFile.delete();
				}
			}
			notifyObjectAfterChangeListeners(object, ObjectChangeEvent.DELETE, isStoredLocally);
		}
	}

	public void deleteByObjectId(ObjectId id) {
		checkConnectionStatus();

		// Unlike delete, this loads the object first and does nothing when the id resolves to
		// null.
		IObject object = getByObjectId(id);
		if (object != null) {
			object.doBeforeDelete(true);
			deleteInterally(id, true);
			sendDeleteData(id);
		}
	}

	public void deleteCollection(Collection collection) {
		checkConnectionStatus();
		// Always throws not.implemented, after first throwing ConnectionClosedException on a
		// closed connection.
		throw new OmRuntimeException("not.implemented", null, null);
	}

	public void deleteByOql(OqlQuery query, Object[] params) {
		checkConnectionStatus();
		throw new OmRuntimeException("not.implemented", null, null);
	}

	public IObjectManager getObjectManager() {
		return this.objectManager;
	}

	public User getUser() {
		return user;
	}

	public IRepositoryDescriptor getRepositoryDescriptor() {
		return this.objectManager.getRepositoryDescriptor();
	}

	public void storeCollection(Collection collection) {
		// TODO implement storeCollection
		throw new OmRuntimeException("not.implemented", null, null);
	}

	public void store(IObject object) {
		checkConnectionStatus();
		// Put into dynamic space
		if (dynamicSpace != null) {
			// A connection with a dynamic space shares every stored object into it.
			object.share(dynamicSpace);
		}
		// The packet type must be chosen before storeInternally, which marks the object
		// persistent.
		int sendActionType = object.isPersistent() ? ObjectDataPacket.UPDATE : ObjectDataPacket.INSERT;
		object.doBeforeStore();
		ObjectDataPacket packet = doPrepareData(object, sendActionType);
		storeInternally(object, true);
		if (packet != null) {
			doSendData(packet);
		}

	}

	void storeInternally(IObject object, boolean isLocallyStored) {
		checkConnectionStatus();
		PersistenceBroker broker = createBroker();

		{
			// Debug-only trace: logs the value object, whether the broker cache already holds it,
			// and the cache itself.
			if (logger.isDebugEnabled()) {
				Object obj = OjbObject.getValueObject(object);
				logger.debug(new StringBuffer("vo instance: ").append(obj.toString()).toString());
				Object objFromCache = broker.serviceObjectCache().lookup(new Identity(obj, broker));
				if (objFromCache == null) {
					logger.debug(new StringBuffer("NOT FOUND IN CACHE: ").append(obj.toString()).toString());
				}

				logger.debug(new StringBuffer("Cache: ").append(broker.serviceObjectCache()).toString());
			}
		}
		int operation;
		// A new object is an INSERT. A persistent object is an UPDATE if there is no dynamic space
		// or it is still in the space, and a DELETE if it was just removed from the space by a
		// non-permanent delete.
		if (object.isPersistent()) {

			boolean isStillInDynamicSpace = getDynamicSpace() == null
					|| VOManipulator.isInDynamicSpace(getRepositoryDescriptor(),
							OjbObject.getValueObject(object), OjbObject.getValueObject(getDynamicSpace()));
			operation = isStillInDynamicSpace ? ObjectChangeEvent.UPDATE : ObjectChangeEvent.DELETE;
		} else {
			operation = ObjectChangeEvent.INSERT;
		}

		boolean success = false;

		// Before-listeners run outside the transaction, so an exception thrown by a listener stops
		// the store before anything is written.
		notifyObjectBeforeChangeListeners(object, operation, isLocallyStored);
		broker.beginTransaction();
		try {
			// The object counts as persistent while it is stored, so a link to itself is written;
			// ManyToManyHashSet leaves the links to partners still new to their own inserts.
			VOManipulator.setPersistent(OjbObject.getValueObject(object), true);
			broker.store(OjbObject.getValueObject(object));
			broker.commitTransaction();
			success = true;

			logger.debug(new StringBuffer("Object has been stored ").append(isLocallyStored ? "locally" : "remotely")
					.toString());

		} catch (RuntimeException rex) {
			broker.abortTransaction();
			// Undoes the flag set above: a failed INSERT is marked not persistent again, while a
			// failed UPDATE or DELETE stays persistent.
			VOManipulator.setPersistent(OjbObject.getValueObject(object), operation != ObjectChangeEvent.INSERT);
			logger.fatal("storeInternally()", rex);
			throw rex;
		} finally {
			releaseBroker(broker);
		}

		if (success) {
			// Storing the connection's own user re-reads its granted operations, so permission
			// changes take effect for this session.
			if (object.equals(getUser())) {
				PermissionManagerImpl permManager = (PermissionManagerImpl) getPermissionManager();
				permManager.initGrantedOperations();
			}
			notifyObjectAfterChangeListeners(object, operation, isLocallyStored);
		}
	}

	public ILanguageDescriptor getLanguageDescriptor() {
		return lang;
	}

	public DynamicSpace getDynamicSpace() {
		return dynamicSpace;
	}

	public IObject newObjectInstance(Class clazz) {
		checkConnectionStatus();
		IClassDescriptor descriptor = getRepositoryDescriptor().getClassDescriptor(clazz);
		return newObjectInstance(descriptor);
	}

	public IObject newObjectInstance(IClassDescriptor descriptor) {
		checkConnectionStatus();
		IObject object = null;
		PersistenceBroker broker = createBroker();
		try {
			Object ivo = descriptor.getJavaVoClass().newInstance();
			new Identity(ivo, broker);
			if (dynamicSpace != null) {
				VOManipulator.addToDynamicSpace(getRepositoryDescriptor(), ivo, OjbObject.getValueObject(dynamicSpace));
			}

			// A fresh object starts unchanged and not persistent, so a later store treats it as an
			// INSERT.
			VOManipulator.setChanged(ivo, false);
			VOManipulator.setPersistent(ivo, false);

			object = OjbObject.wrapValueObject(this, ivo);
		} catch (Exception e) {
			throw new OmRuntimeException(new StringBuffer("Exception during creation object of class ").append(
					descriptor.getName()).toString(), e);
		} finally {
			releaseBroker(broker);
		}

		return object;
	}

	/**
	 * Discards in-memory state: the value object is evicted from the broker cache so the query by
	 * id reads the database, and the result replaces the wrapped value object. Non-persistent
	 * objects are rejected; an empty result makes iterator().next() throw NoSuchElementException.
	 */
	public void resetObject(IObject object) {
		checkConnectionStatus();
		PersistenceBroker broker = createBroker();
		try {
			if (!object.isPersistent()) {
				throw new OmRuntimeException("Object should be persistent");
			}
			Criteria crit = new Criteria();
			crit.addEqualTo("id", object.getId());
			broker.removeFromCache(OjbObject.getValueObject(object));
			Collection col = broker.getCollectionByQuery(new QueryByCriteria(object.getClassDescriptor()
					.getJavaVoClass(), crit));
			OjbObject ojbObject = OjbObject.getOjbObject(object);
			ojbObject.setValueObject(col.iterator().next());
		} finally {
			releaseBroker(broker);
		}

	}

	public void beforeInsert(PBLifeCycleEvent event) throws PersistenceBrokerException {
	}

	public void beforeUpdate(PBLifeCycleEvent event) throws PersistenceBrokerException {
	}

	/**
	 * Before OJB removes a row, all relations of the AObjectVO are broken.
	 */
	public void beforeDelete(PBLifeCycleEvent event) throws PersistenceBrokerException {
		if (event.getTarget() instanceof AObjectVO) {
			Object object = event.getTarget();
			VOManipulator.breakAllRelations(getRepositoryDescriptor(), object);
		}
	}

	/**
	 * After each insert or update the value object is marked persistent and unchanged; afterDelete
	 * marks it not persistent.
	 */
	public void afterInsert(PBLifeCycleEvent event) throws PersistenceBrokerException {
		if (event.getTarget() instanceof AObjectVO) {
			VOManipulator.setChanged(event.getTarget(), false);
			VOManipulator.setPersistent(event.getTarget(), true);
		}
	}

	public void afterUpdate(PBLifeCycleEvent event) throws PersistenceBrokerException {
		if (event.getTarget() instanceof AObjectVO) {
			VOManipulator.setChanged(event.getTarget(), false);
			VOManipulator.setPersistent(event.getTarget(), true);
		}
	}

	public void afterDelete(PBLifeCycleEvent event) throws PersistenceBrokerException {
		if (event.getTarget() instanceof AObjectVO) {
			VOManipulator.setChanged(event.getTarget(), false);
			VOManipulator.setPersistent(event.getTarget(), false);
		}
	}

	public void afterLookup(PBLifeCycleEvent event) throws PersistenceBrokerException {
	}

	/**
	 * Client transactions are not supported; each store and delete commits its own broker
	 * transaction.
	 */
	public void beginTransaction() {
		checkConnectionStatus();
		throw new OmRuntimeException("not.implemented", null, null);
	}

	public void commitTransaction() {
		checkConnectionStatus();
		throw new OmRuntimeException("not.implemented", null, null);
	}

	public void rollbackTransaction() {
		checkConnectionStatus();
		throw new OmRuntimeException("not.implemented", null, null);
	}

	/**
	 * Listener sets are created per class on demand. The listener is removed before being added,
	 * because HashSet.add keeps the existing equal element, so this makes the set hold the newly
	 * passed instance.
	 */
	public void addObjectChangeListener(IClassDescriptor classDesc, IObjectChangeListener listener) {
		checkConnectionStatus();
		// get set for this class
		Set set = null;
		if (changeListenerMap.containsKey(classDesc)) {
			set = (Set) changeListenerMap.get(classDesc);
		} else {
			set = new HashSet();
			changeListenerMap.put(classDesc, set);
		}

		// Remove listener first if exists, then add it
		set.remove(listener);
		set.add(listener);
	}

	/**
	 * Removes the listener from every class set; empty sets remain in the map. There is no status
	 * check.
	 */
	public void removeObjectChangeListener(IObjectChangeListener listener) {
		Iterator iter = changeListenerMap.keySet().iterator();

		while (iter.hasNext()) {
			IClassDescriptor element = (IClassDescriptor) iter.next();
			Set set = (Set) changeListenerMap.get(element);
			set.remove(listener);
		}
	}

	/**
	 * The descriptor comes from the object's id, and dispatch goes from the most specific class up
	 * to the root. For example, for class C with parent B and grandparent A, the listeners of C
	 * are called first, then those of B, then those of A.
	 */
	private void notifyObjectAfterChangeListeners(IObject object, int operation, boolean isStoredLocally) {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer("Sending after change event ").append(object).append("(").append(
					object.getId()).append("), action=").append(operation).toString());
		}
		Set set;
		IClassDescriptor classDesc = getRepositoryDescriptor().getClassDescriptor(object.getId());
		do {
			set = (Set) changeListenerMap.get(classDesc);
			if (set != null) {
				// Iterating over an array copy lets listeners add or remove listeners during
				// dispatch, and checking isOpened before each call stops delivery once a listener
				// closes the connection.
				Object[] values = set.toArray();
				for (int i = 0; i < values.length; i++) {
					IObjectChangeListener element = (IObjectChangeListener) values[i];
					if (logger.isDebugEnabled()) {
						logger
								.debug(new StringBuffer("Sending ObjectAfterChangeEvent to ").append(element)
										.toString());
					}
					if (isOpened) {
						element.processAfterChanged(new ObjectAfterChangeEvent(this, object, operation, isStoredLocally));
					}
				}
			}
			classDesc = classDesc.getParent();
		} while (classDesc != null);
	}

	private void notifyObjectBeforeChangeListeners(IObject object, int operation, boolean isStoredLocally) {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuffer("Sending before change event, object ").append(object).append("(").append(
					object.getId()).append("), action=").append(operation).toString());
		}

		Set set;
		IClassDescriptor classDesc = getRepositoryDescriptor().getClassDescriptor(object.getId());
		do {
			set = (Set) changeListenerMap.get(classDesc);
			if (set != null) {
				// Same walk as for after-events; the HashSet copy protects the iteration against
				// listeners changing the set.
				Iterator iter = new HashSet(set).iterator();
				while (iter.hasNext()) {
					IObjectChangeListener element = (IObjectChangeListener) iter.next();
					if (isOpened) {
						element.processBeforeChanging(new ObjectBeforeChangeEvent(this, object, operation,
								isStoredLocally));
					}
				}
			}
			classDesc = classDesc.getParent();
		} while (classDesc != null);
	}

	public void registerChangesAwareConnector(IChangesAwareConnector connector) {
		checkConnectionStatus();
		this.connector = connector;
		// The connector gets this connection as its receiver, so data it receives arrives through
		// processData.
		this.connector.setChangesReceiver(this);
		logger.debug(new StringBuffer("IChangesAwareConnector ").append(connector).append(" has been registered")
				.toString());
	}

	public void unregisterChangesAwareConnector() {
		checkConnectionStatus();
		if (connector != null) {
			connector.setChangesReceiver(null);
			connector = null;
		}
	}

	private ObjectDataPacket doPrepareData(IObject object, int sendActionType) {
		ObjectDataPacket packet = null;
		if (connector != null) {
			packet = ObjectDataPacket.prepareUpdate(this, object, sendActionType);
		}
		return packet;
	}

	private void sendDeleteData(ObjectId id) {
		if (connector != null) {
			doSendData(ObjectDataPacket.prepareDelete(this, id));
		}
	}

	/**
	 * The packet is serialized into a temporary file, and the stream is closed before
	 * connector.sendData so the file is complete. The file is deleted in finally right after the
	 * call, so the connector must consume it during sendData. An IOException is only logged, never
	 * thrown.
	 */
	private void doSendData(ObjectDataPacket packet) {
		if (packet == null) {
			throw new IllegalArgumentException();
		}

		File temp = null;
		try {
			temp = File.createTempFile("rpob", ".bin");
			ObjectOutputStream objectOutput = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(temp), BUFFER_SIZE));
			try {
				objectOutput.writeObject(packet);
			} finally {
				objectOutput.close();
			}
			connector.sendData(temp);
		} catch (IOException e) {
			logger.error("doSendData()", e);
		} finally {
			if (temp != null) {
				temp.delete();
			}
		}
	}

	/**
	 * Reads one packet from the stream and applies it through ObjectDataPacket.process; any
	 * failure, including a wrong class, is logged and swallowed.
	 */
	public void processData(ObjectInputStream in) {
		try {
			ObjectDataPacket.process(this, (ObjectDataPacket) in.readObject());
		} catch (Exception e) {
			logger.error("processData()", e);
		}
	}

	public IStringResourceFactory getResourceFactory() {
		return resourceFactory;
	}

	/**
	 * Writes one INSERT packet per AObject. An existing ObjectOutputStream is reused rather than
	 * wrapped again, which would add a second stream header. The stream is flushed but left open
	 * for the caller, and any failure is rethrown as RuntimeException.
	 */
	public void dump(OutputStream out) {
		try {
			ObjectOutputStream objOut = out instanceof ObjectOutputStream ? (ObjectOutputStream) out : new ObjectOutputStream(
					out);
			Iterator allObjects = getIteratorByOql(AObject.class, null, null);
			for (; allObjects.hasNext();) {
				IObject object = (IObject) allObjects.next();
				ObjectDataPacket dp = ObjectDataPacket.prepareUpdate(this, object, ObjectDataPacket.INSERT);
				objOut.writeObject(dp);
			}
			objOut.flush();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Iterates every AObjectVO through a raw broker and discards each one; errors are logged, not
	 * thrown.
	 */
	public void testSelectAllObjects() {
		PersistenceBroker broker = createBroker();
		try {
			Query query = new QueryByCriteria(com.belmemex.models.base.AObjectVO.class, new Criteria());
			Iterator it = broker.getIteratorByQuery(query);
			while (it.hasNext()) {
				AObjectVO vo = (AObjectVO) it.next();
			}
		} catch (Exception e) {
			logger.error("testSelectAllObject()", e);
		} finally {
			releaseBroker(broker);
		}

	}

	public void close() {
		logger.debug("Closing connection...");
		// unregisterChangesAwareConnector checks the status, so isOpened must stay true until it
		// has run; a second close therefore throws ConnectionClosedException here.
		unregisterChangesAwareConnector();
		changeListenerMap.clear();
		PersistenceBroker broker = createBroker();
		try {
			// Clears the broker's object cache through a short-lived broker before the connection
			// is marked closed.
			broker.clearCache();
		} finally {
			releaseBroker(broker);
		}
		isOpened = false;
		logger.debug("Connection has been closed");
	}

	private void checkConnectionStatus() {
		if (!isOpened) {
			throw new ConnectionClosedException();
		}
	}

	public boolean isOpened() {
		return isOpened;
	}
}
