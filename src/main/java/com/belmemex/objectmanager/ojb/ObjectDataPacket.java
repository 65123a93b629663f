/*
 * Carries one object's insert, update or delete between connections as a serializable packet, and
 * applies received packets to the local store. The sender uses prepareUpdate or prepareDelete to
 * copy the attribute values and the ids of related objects from an IObject. The receiver passes
 * the packet to process, which either deletes by id or loads or creates the value object,
 * overwrites its attributes and relations, and stores it through ConnectionImpl. The packet itself
 * also serves as the IObjectVersion that ConcurrentVersionsService compares against the local copy
 * before an update is accepted.
 */
package com.belmemex.objectmanager.ojb;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.objectmanager.IObject;
import com.belmemex.objectmanager.version.ConcurrentVersionsService;
import com.belmemex.objectmanager.version.IObjectVersion;
import com.belmemex.repository.ObjectId;
import com.belmemex.repository.RoleCardinality;
import com.belmemex.repository.runtime.IAttributeDescriptor;
import com.belmemex.repository.runtime.IClassDescriptor;
import com.belmemex.repository.runtime.IRoleDescriptor;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class represents a structure to pass objects data via network.
 *
 */
class ObjectDataPacket implements Serializable, IObjectVersion {
	private static final long serialVersionUID = 4162736746385606644L;
	
	/**
	 * Values for type. The receiver handles DELETE separately and sends every other value down the
	 * insert/update path.
	 */
	public static final int INSERT = 0;
	public static final int UPDATE = 1;
	public static final int DELETE = 2;
	
	private static Log logger = LogService.getLog(ObjectDataPacket.class);
	
	private int type;
	private ObjectId id;

	/**
	 * Identifies a role by relation name plus role name. It is the key of roleValues on both
	 * sides, and the receiver resolves it back to a descriptor with getOppositeRole.
	 */
	private static class RoleDef implements Serializable {
		private static final long serialVersionUID = -2983932386940184882L;
		
		String relation;
		String role;
		
		/**
		 * equals, hashCode and toString dereference both fields without checks, so nulls are
		 * rejected here to keep map keys usable.
		 */
		RoleDef(String relation, String role) {
			if(relation == null) throw new IllegalArgumentException("relation is null");
			if(role == null) throw new IllegalArgumentException("role is null");
			this.relation = relation;
			this.role = role;
		}
		
		public boolean equals(Object obj) {
			if(obj instanceof RoleDef) {
				if (((RoleDef)obj).relation.equals(relation) && ((RoleDef)obj).role.equals(role)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		
		public int hashCode() {
			// Concatenation can collide, for example ("ab","c") and ("a","bc") both hash "abc",
			// but equals still tells them apart, so they only share a bucket.
			return relation.concat(role).hashCode();
		}
		
		public String toString() {
    		return new StringBuffer(relation)
			    	.append(".")
			    	.append(role)
			    	.toString();
		}
	}
	
	private Set domains = new HashSet();
	/**
	 * Attribute name to value as read from the value object. Null values are stored too, so the
	 * receiver overwrites an attribute with null when the sender's value is null.
	 */
	private Map attributeValues = new HashMap();
	/**
	 * RoleDef to a Set of ObjectId. For a single-valued role the set holds zero or one id.
	 */
	private Map roleValues = new HashMap();

	/**
	 * Builds a packet with the attribute values and related object ids of the given object.
	 */
	public static ObjectDataPacket prepareUpdate(ConnectionImpl conn, IObject io, int sendActionType) {
    	logger.debug(new StringBuffer("Preparing outbound packet, object = ")
    			.append(io.toString())
				.append(":").toString());
    	
    	// Every attribute of the class is copied, and every visible role is sent as a set of ids,
    	// so the receiver can replace the whole state of the object.
    	ObjectDataPacket result = new ObjectDataPacket();
    	result.type = sendActionType;
    	result.id = io.getId();
		
		Object ivo = OjbObject.getValueObject(io);
		
		IAttributeDescriptor[] attrs = conn.getRepositoryDescriptor()
											.getClassDescriptor(io.getId()).getAttributes();
											
		for (int i = 0; i<attrs.length; i++) {
			Object value = VOManipulator.getProperty(attrs[i], ivo);
			if(value instanceof OjbLongBinaryItem) {
				OjbLongBinaryItem binary = (OjbLongBinaryItem) value;
				// The binary item is mutated in place before it is put into the map, so it carries
				// the diff or the full content when serialized.
				if(sendActionType == UPDATE) {
					// Send diff only
					binary.createDiff();
				} else {
					// New object, send all content
					binary.resetDiff();
				}
			}
			result.attributeValues.put(attrs[i].getName(), value);
		}
		
		// Process roles
		IRoleDescriptor[] roles = conn.getRepositoryDescriptor()
						.getClassDescriptor(io.getId()).getOppositeRoles();
		for (int i = 0; i < roles.length; i++) {
			// Skip a role if it is not publicly visible
			if (!roles[i].getConnectedRole().isVisibleInClass())
				continue;

			RoleDef rd = new RoleDef(roles[i].getRelationDescriptor().getName(), roles[i].getName());
			// A single-valued role with no related object is still sent as an empty set; the
			// receiver clears the relation and so ends up with null.
			Set set = new HashSet();
			// cardinalities 2 and 3 hold a collection of related objects
			if ((roles[i].getCardinality() == RoleCardinality.ONE_OR_MORE)
					|| (roles[i].getCardinality() == RoleCardinality.MANY)) {
				for (Iterator iter = io.getObjectsByRelation(roles[i]).iterator(); iter.hasNext();) {
					IObject o = (IObject) iter.next();
					set.add(o.getId());
				}
			} else {
				IObject vo = io.getObjectByRelation(roles[i]);
				if (vo != null) {
					set.add(vo.getId());
				}
			}
			result.roleValues.put(rd, set);
		}

		if(logger.isDebugEnabled()) logger.debug(dump(result).toString());
		return result;
	}

	/**
	 * Only type and id are filled in; both maps stay empty because processDelete needs nothing
	 * else.
	 */
	public static ObjectDataPacket prepareDelete(ConnectionImpl conn, ObjectId id) {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuffer("Preparing outbound \"delete\" packet, object id = ")
				.append(id.toString())
				.append(":").toString());
		}
			
		ObjectDataPacket result = new ObjectDataPacket();
		result.type = DELETE;
		result.id = id;
		
		if(logger.isDebugEnabled()) logger.debug(dump(result).toString());
		return result;
	}

	/**
	 * DELETE always yields null. Any other type, including an unknown value, goes to
	 * processUpdate.
	 */
	public static IObject process(ConnectionImpl conn, ObjectDataPacket packet) {
		switch(packet.type) {
			case DELETE:
				processDelete(conn, packet.id);
				return null;
			default:
				return processUpdate(conn, packet);
		}
	}

	private static IObject processUpdate(ConnectionImpl conn, ObjectDataPacket packet) {
		if(logger.isDebugEnabled()) {
			logger.debug("Processing inbound packet:");
			logger.debug(packet.dump().toString());
		}
		
		try {
			IClassDescriptor descriptor = conn.getRepositoryDescriptor().getClassDescriptor(packet.id);
	
			Object ivo = null;
			// An insert builds a fresh value object of the class from the descriptor and gives it
			// the packet's id instead of reading local state.
			if (packet.type == ObjectDataPacket.INSERT) {
				ivo = descriptor.getJavaVoClass().newInstance();
				VOManipulator.setId(ivo, packet.id);
			} else if (packet.type == ObjectDataPacket.UPDATE) {
				ivo = conn.getByObjectIdInternally(packet.id);
				// If the local object is missing, it is rebuilt from scratch with the packet's id,
				// so the update then behaves like a full insert of the sent content.
				if (ivo == null) {
					logger.error(new StringBuffer("Can not get object by id = ")
								.append(packet.id).toString());
					ivo = descriptor.getJavaVoClass().newInstance();
					VOManipulator.setId(ivo, packet.id);
				} else {
					// Validate object modification by comparing the versions of objects;
					// reject received updates if validation fails
					if(ivo instanceof IObjectVersion) {
						// The packet is passed as the incoming version: its getVersion reads
						// modificationTime and getBaseVersion is 0. A negative result rejects the
						// update and returns null, and nothing is stored.
						long diff = ConcurrentVersionsService.getInstance()
								.validate((IObjectVersion)ivo, packet);
						if(0 > diff) {
							logger.error(new StringBuffer("diff=")
									.append(diff)
									.append(", object updating is not allowed")
									.toString());
							return null;
						}
					}
				}
			}
	
			// Attributes absent from the map come back from get as null, so a class attribute the
			// sender did not include is cleared locally.
			IAttributeDescriptor[] attrs = descriptor.getAttributes();
			for (int i = 0; i < attrs.length; i++) {
				Object value = packet.attributeValues.get(attrs[i].getName());
				
				// The binary item applies its diff against this connection, attribute and id
				// before it is set as the property value.
				if(value instanceof OjbLongBinaryItem) {
					OjbLongBinaryItem binary = (OjbLongBinaryItem) value;
					binary.applyDiff(conn, attrs[i], packet.id);
				}
				
				VOManipulator.setProperty(attrs[i], ivo, value);
			}
	
			// Walk through roles
			Set set;
			// Only roles present in the packet are touched; other relations of the local object
			// keep their current values.
			for (Iterator iter = packet.roleValues.keySet().iterator(); iter.hasNext();) {
				RoleDef rd = (RoleDef) iter.next();
				IRoleDescriptor roleDesc = descriptor.getOppositeRole(rd.relation, rd.role);
	
				// An unknown or hidden role is logged and skipped, and the rest of the packet is
				// still applied.
				if (roleDesc == null || !roleDesc.getConnectedRole().isVisibleInClass()) {
					logger.warn(new StringBuffer(rd.toString()).append("undefined in class definition").toString());
					continue;
				}
	
				set = (Set) packet.roleValues.get(rd);
				if ((roleDesc.getCardinality() == RoleCardinality.ONE_OR_MORE)
						|| (roleDesc.getCardinality() == RoleCardinality.MANY)) {
					// Clearing first makes the sent set replace the relation's contents. Ids not
					// found locally are dropped with a warning, so sending {A, B} when B is
					// unknown leaves the relation holding only A.
					VOManipulator.removeAllObjectsByRelation(roleDesc, ivo);
					for (Iterator setIterator = set.iterator(); setIterator.hasNext();) {
						ObjectId relatedOid = (ObjectId) setIterator.next();
						Object relatedVo = conn.getByObjectIdInternally(relatedOid);
						if (relatedVo != null) {
							VOManipulator.addObjectByRelation(roleDesc, ivo, relatedVo);
						} else {
							logger.warn(new StringBuffer("Related value object was not found by ObjectId = ")
											.append(relatedOid).toString());
						}
					}
				} else {
					// Cleared before the lookup, so an empty set or an unknown id both leave the
					// relation null. Only the first id of the set is used.
					VOManipulator.setObjectByRelation(roleDesc, ivo, null);
					if (!set.isEmpty()) {
						ObjectId relatedOid = (ObjectId) set.iterator().next();
						Object relatedVo = conn.getByObjectIdInternally(relatedOid);
						if (relatedVo != null) {
							VOManipulator.setObjectByRelation(roleDesc, ivo, relatedVo);
						} else {
							logger.warn(new StringBuffer("Related value object was not found by ObjectId = ")
											.append(relatedOid).toString());
						}
					}
				}
			}
			// The persistent flag is true only for UPDATE, including an update whose local object
			// was missing and had to be rebuilt.
			VOManipulator.setPersistent(ivo, packet.type == ObjectDataPacket.UPDATE);
			IObject io = OjbObject.wrapValueObject(conn, ivo, true);
			conn.storeInternally(io, false);
			
			return io;
		} catch (Exception e) {
			logger.error("processUpdate()", e);
			return null;
		}
	}

	private static void processDelete(ConnectionImpl conn, ObjectId id) {
		conn.deleteInterally(id, false);
	}

	/**
	 * Builds a multi-line text of the id, domains, each attribute and each role with its id set,
	 * for debug logging.
	 */
	public static StringBuffer dump(ObjectDataPacket packet) {
		StringBuffer result = new StringBuffer()
			.append("[\n")
			.append(new StringBuffer("ID = ").append(packet.id).append("\n").toString());
    
    	result.append("Domains:\n").append(packet.domains).append('\n');
    	
    	Object key; 
    	for(Iterator iter = packet.attributeValues.keySet().iterator(); iter.hasNext(); ) {
			key = iter.next();
    		result.append(key).append(": ").append(packet.attributeValues.get(key)).append('\n');
    	}
    	
    	for(Iterator iter = packet.roleValues.keySet().iterator(); iter.hasNext(); ) {
			key = iter.next(); 
    		result.append(key).append(":\n"); 
    	    result.append(packet.roleValues.get(key)).append('\n');
    	}
    	
    	return result.append('\n');
    }

	/*
	 * Constructs representation object from the attributes only, without relations
	 */
	static IObject processUpdateOnlyAttributes(ConnectionImpl conn, ObjectDataPacket packet) {
		// Unlike processUpdate, this skips the version check and all relations, and treats any
		// type other than INSERT as a lookup of the existing object.
		if(logger.isDebugEnabled()) {
			logger.debug("Processing only attributes from inbound packet:");
			logger.debug(packet.dump().toString());
		}

		try {
			IClassDescriptor descriptor = conn.getRepositoryDescriptor().getClassDescriptor(packet.id);
	
			Object ivo = null;
			if (packet.type == ObjectDataPacket.INSERT) {
				ivo = descriptor.getJavaVoClass().newInstance();
				VOManipulator.setId(ivo, packet.id);
			} else {
				ivo = conn.getByObjectIdInternally(packet.id);
				if (ivo == null) {
					logger.warn(new StringBuffer("Can not get object by id = ").append(packet.id).toString());
					ivo = descriptor.getJavaVoClass().newInstance();
					VOManipulator.setId(ivo, packet.id);
				}
			}
	
			// Same attribute overwrite as processUpdate: a missing key sets the property to null,
			// and binary items apply their diff first.
			IAttributeDescriptor[] attrs = descriptor.getAttributes();
			for (int i = 0; i < attrs.length; i++) {
				Object value = packet.attributeValues.get(attrs[i].getName());
				if(value instanceof OjbLongBinaryItem) {
					OjbLongBinaryItem binary = (OjbLongBinaryItem) value;
					binary.applyDiff(conn, attrs[i], packet.id);
				}
				VOManipulator.setProperty(attrs[i], ivo, value);
			}
			VOManipulator.setPersistent(ivo, packet.type == ObjectDataPacket.UPDATE);
			IObject io = OjbObject.wrapValueObject(conn, ivo);
			conn.storeInternally(io, false);
			
			return io;
		} catch (Exception e) {
			logger.error("processUpdateOnlyAttributes()", e);
			return null;
		}
	}

	/*
	 * Applies only the relations of the packet to the representation object
	 */
	static IObject processUpdateOnlyRelations(ConnectionImpl conn, ObjectDataPacket packet) {
		// Always looks up the existing object whatever the packet type; attributes change only
		// when a fresh instance has to be created because the lookup fails.
		if(logger.isDebugEnabled()) {
			logger.debug("Processing only relations from inbound packet:");
			logger.debug(packet.dump().toString());
		}

		try {
			IClassDescriptor descriptor = conn.getRepositoryDescriptor().getClassDescriptor(packet.id);
	
			Object ivo = conn.getByObjectIdInternally(packet.id);
			if (ivo == null) {
				logger.warn(new StringBuffer("Can not get object by id = ").append(packet.id).toString());
				ivo = descriptor.getJavaVoClass().newInstance();
				VOManipulator.setId(ivo, packet.id);
			}

			// Walk through roles
			Set set;
			for (Iterator iter = packet.roleValues.keySet().iterator(); iter.hasNext();) {
				RoleDef rd = (RoleDef) iter.next();
				IRoleDescriptor roleDesc = descriptor.getOppositeRole(rd.relation, rd.role);
	
				if (roleDesc == null || !roleDesc.getConnectedRole().isVisibleInClass()) {
					logger.warn(new StringBuffer(rd.toString()).append("undefined in class definition").toString());
					continue;
				}
	
				set = (Set) packet.roleValues.get(rd);
				if ((roleDesc.getCardinality() == RoleCardinality.ONE_OR_MORE)
						|| (roleDesc.getCardinality() == RoleCardinality.MANY)) {
					// Same replace-then-add rule as processUpdate: ids that cannot be found
					// locally are left out with a warning.
					VOManipulator.removeAllObjectsByRelation(roleDesc, ivo);
					for (Iterator setIterator = set.iterator(); setIterator.hasNext();) {
						ObjectId relatedOid = (ObjectId) setIterator.next();
						Object relatedVo = conn.getByObjectIdInternally(relatedOid);
						if (relatedVo != null) {
							VOManipulator.addObjectByRelation(roleDesc, ivo, relatedVo);
						} else {
							logger.warn(new StringBuffer("Related value object was not found by ObjectId = ")
											.append(relatedOid).toString());
						}
					}
				} else {
					VOManipulator.setObjectByRelation(roleDesc, ivo, null);
					if (!set.isEmpty()) {
						ObjectId relatedOid = (ObjectId) set.iterator().next();
						Object relatedVo = conn.getByObjectIdInternally(relatedOid);
						if (relatedVo != null) {
							VOManipulator.setObjectByRelation(roleDesc, ivo, relatedVo);
						} else {
							logger.warn(new StringBuffer("Related value object was not found by ObjectId = ")
											.append(relatedOid).toString());
						}
					}
				}
			}
			// As in the other apply methods, only an UPDATE packet marks the value object
			// persistent.
			VOManipulator.setPersistent(ivo, packet.type == ObjectDataPacket.UPDATE);
			IObject io = OjbObject.wrapValueObject(conn, ivo);
			conn.storeInternally(io, false);
			
			return io;
		} catch (Exception e) {
			logger.error("processUpdateOnlyRelations()", e);
			return null;
		}
	}


	/*
	 * Utility methods
	 */

	public StringBuffer dump() {
		return ObjectDataPacket.dump(this);
	}

	/**
	 * A fixed base version of 0 for every packet is what the version validation receives as the
	 * base.
	 */
	public long getBaseVersion() {
		return 0;
	}

	public String getObjectIdentifier() {
		return id.toString();
	}

	public long getVersion() {
		// Requires a Date under modificationTime; if the key is missing, the cast yields null and
		// getTime throws a NullPointerException.
		return ((Date)attributeValues.get("modificationTime")).getTime();
	}

	/**
	 * Direct read from the attribute map; it returns null both for an absent name and for a sent
	 * null value.
	 */
	Object getAttributeValue(String attrName) {
		return attributeValues.get(attrName);
	}
}
