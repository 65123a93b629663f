package com.belmemex.objectmanager.ojb;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.ojb.broker.Identity;
import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.cache.ObjectCache;

/**
 * Unlimited object cache shared by all brokers of one database, and kept apart from the other
 * databases: a replicated or restored object has the same id in several of them.
 */
public class ObjectCachePerDatabaseImpl implements ObjectCache {
	private static Map tables = new HashMap();
	private Map objectTable;

	public ObjectCachePerDatabaseImpl(PersistenceBroker broker, Properties properties) {
		synchronized (tables) {
			objectTable = (Map) tables.get(broker.getPBKey());
			if (objectTable == null) {
				objectTable = Collections.synchronizedMap(new HashMap());
				tables.put(broker.getPBKey(), objectTable);
			}
		}
	}

	public void cache(Identity oid, Object obj) {
		if (oid != null && obj != null) {
			objectTable.put(oid, obj);
		}
	}

	public Object lookup(Identity oid) {
		return objectTable.get(oid);
	}

	public void remove(Identity oid) {
		objectTable.remove(oid);
	}

	public void clear() {
		objectTable.clear();
	}
}
