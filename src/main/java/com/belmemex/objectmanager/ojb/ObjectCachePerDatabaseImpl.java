package com.belmemex.objectmanager.ojb;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import org.apache.ojb.broker.Identity;
import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.cache.ObjectCache;

/**
 * Unlimited object cache shared by all brokers of one object manager, and kept apart from the
 * other object managers: a replicated or restored object has the same id in several databases,
 * and an object manager of another model version on the same database has other classes.
 * A pooled broker serves every object manager of its database, so the descriptor repository
 * (one per object manager) it works with picks the table on each call.
 */
public class ObjectCachePerDatabaseImpl implements ObjectCache {
	private static Map tables = new WeakHashMap();
	private PersistenceBroker broker;

	public ObjectCachePerDatabaseImpl(PersistenceBroker broker, Properties properties) {
		this.broker = broker;
	}

	private Map objectTable() {
		synchronized (tables) {
			Map objectTable = (Map) tables.get(broker.getDescriptorRepository());
			if (objectTable == null) {
				objectTable = Collections.synchronizedMap(new HashMap());
				tables.put(broker.getDescriptorRepository(), objectTable);
			}
			return objectTable;
		}
	}

	public void cache(Identity oid, Object obj) {
		if (oid != null && obj != null) {
			objectTable().put(oid, obj);
		}
	}

	public Object lookup(Identity oid) {
		return objectTable().get(oid);
	}

	public void remove(Identity oid) {
		objectTable().remove(oid);
	}

	public void clear() {
		objectTable().clear();
	}
}
