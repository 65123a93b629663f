/*
 * Adapts a persistence value object, held in vo, to IObject. Attribute and relation calls resolve
 * names to descriptors through the class descriptor found from the vo's id, then delegate to
 * VOManipulator, converting enum and long-binary values on the way. wrapValueObject builds each
 * instance: it filters by the connection's current dynamic space, instantiates the descriptor's
 * AObject Java class and links it both ways with the new OjbObject. Callers therefore receive the
 * AObject, and store, delete and dump hooks are forwarded back to it. Related objects read through
 * relations are wrapped the same way, so they are subject to the same space filter.
 */
package com.belmemex.objectmanager.ojb;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.models.base.AObject;
import com.belmemex.models.base.DynamicSpace;
import com.belmemex.objectmanager.IConnection;
import com.belmemex.objectmanager.IEnumValue;
import com.belmemex.objectmanager.IObject;
import com.belmemex.objectmanager.IObjectManager;
import com.belmemex.objectmanager.OmRuntimeException;
import com.belmemex.repository.LongBinaryItem;
import com.belmemex.repository.ObjectId;
import com.belmemex.repository.TypeDescriptor;
import com.belmemex.repository.runtime.IAttributeDescriptor;
import com.belmemex.repository.runtime.IClassDescriptor;
import com.belmemex.repository.runtime.ILanguageDescriptor;
import com.belmemex.repository.runtime.IRepositoryDescriptor;
import com.belmemex.repository.runtime.IRoleDescriptor;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Адаптер над OJB-объектом, преобразующий внутренний интерфейс в IObject. Протых смертных внутр. интерфейс скрыт
 * недоступностью ссылки на этот объект. Достучаться до внутр. интерфейса можно, вызвав getAdapter(OjbObject.class)
 * у объекта.
 */

class OjbObject implements IObject {
	private static Log logger = LogService.getLog(OjbObject.class);

	/**
	 * Set only by wrapValueObject; getOm and getConnection dereference it, so an instance built
	 * any other way cannot reach its object manager.
	 */
	private IConnection connection;
	/**
	 * The wrapped value object: its id selects the class descriptor, equals compares it and
	 * hashCode uses its id.
	 */
	private Object vo;
	/**
	 * The AObject created around this adapter in wrapValueObject; store, doBeforeStore,
	 * doBeforeDelete and dump forward to it.
	 */
	private IObject superObject;

	public boolean isPersistent() {
		return VOManipulator.isPersistent(vo);
	}

	public boolean isChanged() {
		return VOManipulator.isChanged(vo);
	}

	public ObjectId getId() {
		return VOManipulator.getId(vo);
	}

	void setValueObject(Object valueObject) {
		vo = valueObject;
	}

	/**
	 * An unknown attribute name throws OmRuntimeException instead of returning null.
	 */
	public Object getProperty(String attrName) {
		IClassDescriptor classDesc = getClassDescriptor();
		IAttributeDescriptor attrDesc = classDesc.getAttributeDescriptor(attrName);
		if (attrDesc == null) {
			throw new OmRuntimeException("Attribute \"" + attrName + "\" does not exist in " + classDesc + " class");
		}
		return getProperty(attrDesc);
	}

	/**
	 * Reads the raw stored value, then turns stored enum names back into enum constants.
	 */
	public Object getProperty(IAttributeDescriptor attrDesc) {
		Object value = VOManipulator.getProperty(attrDesc, vo);
		Object result = converVo2BoAttributeValue(attrDesc, value);
		return result;
	}

	public void setProperty(String attrName, Object value) {
		IClassDescriptor classDesc = getClassDescriptor();
		IAttributeDescriptor attrDesc = classDesc.getAttributeDescriptor(attrName);
		if (attrDesc == null) {
			throw new OmRuntimeException("Attribute \"" + attrName + "\" does not exist in " + classDesc + " class");
		}
		setProperty(attrDesc, value);
	}


	/**
	 * Converts before writing; for long-binary values the conversion uses getConnection and getId,
	 * so the connection must be set.
	 */
	public void setProperty(IAttributeDescriptor attrDesc, Object value) {
		VOManipulator.setProperty(attrDesc, vo, converBo2VoAttributeValue(attrDesc, value));
	}

	public IObject getObjectByRelation(String relationName, String roleName) {
		IRoleDescriptor roleDesc = getClassDescriptor().getOppositeRole(relationName, roleName);
		return getObjectByRelation(roleDesc);
	}

	/**
	 * The related vo goes through the dynamic-space check, so a related object outside the
	 * connection's current space comes back as null.
	 */
	public IObject getObjectByRelation(IRoleDescriptor roleDesc) {
		return wrapValueObject(getConnection(), VOManipulator.getObjectByRelation(roleDesc, vo));
	}

	public void setObjectByRelation(String relationName, String roleName, IObject object) {
		IRoleDescriptor roleDesc = getClassDescriptor().getOppositeRole(relationName, roleName);
		setObjectByRelation(roleDesc, object);
	}

	/**
	 * A null object clears the relation; a non-null one must yield an OjbObject adapter, or
	 * getValueObject throws.
	 */
	public void setObjectByRelation(IRoleDescriptor roleDesc, IObject object) {
		VOManipulator.setObjectByRelation(roleDesc, vo, object != null ? getValueObject(object) : null);
	}

	public Collection getObjectsByRelation(String relationName, String roleName) {
		IRoleDescriptor roleDesc = getClassDescriptor().getOppositeRole(relationName, roleName);
		return getObjectsByRelation(roleDesc);
	}

	/**
	 * Returns a new HashSet of wrappers, so order is not kept and related objects outside the
	 * current space are left out.
	 */
	public Collection getObjectsByRelation(IRoleDescriptor roleDesc) {
		return wrapValueObjectCollection(getConnection(), VOManipulator.getObjectsByRelation(roleDesc, vo), false);
	}

	public void addObjectByRelation(String relationName, String roleName, IObject object) {
		IRoleDescriptor roleDesc = getClassDescriptor().getOppositeRole(relationName, roleName);
		addObjectByRelation(roleDesc, object);
	}

	/**
	 * The object must yield an OjbObject adapter for getValueObject to unwrap it.
	 */
	public void addObjectByRelation(IRoleDescriptor roleDesc, IObject object) {
		VOManipulator.addObjectByRelation(roleDesc, vo, getValueObject(object));
	}

	public void removeObjectByRelation(String relationName, String roleName, IObject object) {
		IRoleDescriptor roleDesc = getClassDescriptor().getOppositeRole(relationName, roleName);
		removeObjectByRelation(roleDesc, object);
	}

	public void removeObjectByRelation(IRoleDescriptor roleDesc, IObject object) {
		VOManipulator.removeObjectByRelation(roleDesc, vo, getValueObject(object));
	}

	public void removeAllObjectsByRelation(String relationName, String roleName) {
		IClassDescriptor classDesc = getClassDescriptor();
		IRoleDescriptor roleDesc = classDesc.getOppositeRole(relationName, roleName);
		removeAllObjectsByRelation(roleDesc);
	}

	public void removeAllObjectsByRelation(IRoleDescriptor roleDesc) {
		VOManipulator.removeAllObjectsByRelation(roleDesc, vo);
	}
	
	private void setConnection(IConnection conn) {
		connection = conn;
	}

	public IRepositoryDescriptor getRepositoryDescriptor() {
		return getOm().getRepositoryDescriptor();
	}

	/**
	 * Membership in a space is the "Spaces" relation with role "dsList", the same one
	 * getDynamicSpaces reads.
	 */
	public void share(DynamicSpace object) {
		addObjectByRelation("Spaces", "dsList", object);
	}
	
	/**
	 * Each element is cast to DynamicSpace; a wrong element throws a ClassCastException after
	 * earlier elements were already shared.
	 */
	public void share(Collection col) {
		for (Iterator iter=col.iterator(); iter.hasNext();) {
			DynamicSpace element = (DynamicSpace) iter.next();
			share(element);
		}
	}

	/**
	 * Resolved from the vo's id on every call; nothing is cached.
	 */
	public IClassDescriptor getClassDescriptor() {
		return getRepositoryDescriptor().getClassDescriptor(VOManipulator.getId(vo));
	}
	
	/**
	 * Compares the unwrapped value objects; a non-IObject gives false, while an IObject without an
	 * OjbObject adapter makes getValueObject throw.
	 */
	public boolean equals(Object object) {
		return (object instanceof IObject)? getValueObject((IObject)object).equals(vo): false;
	}

	public int hashCode() {
		return VOManipulator.getId(vo).hashCode();
	}


	private IObjectManager getOm() {
		return connection.getObjectManager();
	}

	/**
	 * Casts to ConnectionImpl so the OJB repository is activated before the connection is handed
	 * out.
	 */
	public IConnection getConnection() {
		((ConnectionImpl)connection).activateOjbRepository();
		return connection;
	}

	public void doBeforeStore() {
		if (superObject == null) {
			throw new OmRuntimeException("Internal exception. superObject is null");
		}
		superObject.doBeforeStore();		
	}

	public void store() {
		superObject.store();		
	}

	public String toString() {
		return getTag();
	}
	
	/**
	 * Picks the language-specific tag template, falls back to the default one, and if both are
	 * blank returns "<caption>". Each "{attrName}" is replaced once, at its first occurrence, by
	 * its value: enums by their caption in that language, null by "" and anything else by
	 * toString. Example: "{name} ({code})" with name "Box" and code null gives "Box ()". Any
	 * failure is wrapped in OmRuntimeException.
	 */
	private String getTag() {
		try {
			IClassDescriptor classDesc = getClassDescriptor();
			ILanguageDescriptor language = getConnection().getLanguageDescriptor();
			String result = getClassDescriptor().getTagTemplate(language);
			if (result == null || result.trim().length() == 0) {
				result = getClassDescriptor().getTagTemplate();
				if (result == null || result.trim().length() == 0) {
					return "<"+classDesc.getCaption(language) + ">";
				}
			}
			IAttributeDescriptor[] attributes = classDesc.getAttributes();
			for (int i=0; i<attributes.length; i++) {
				int idx = result.indexOf("{" +attributes[i].getName() +"}");
				if (idx >= 0) {
					String valueStr = new String();
					Object value = getProperty(attributes[i].getName());
					if (attributes[i].getType().equals(TypeDescriptor.ENUM) && value != null) {
						String evalue = ((IEnumValue) value).getName();
						valueStr = attributes[i].getEnum().getEnumValueDescriptor(evalue).getCaption(language);
					}
					else {
						if (value != null) {
							valueStr = value.toString();
						}
					}
					// Adding 2 skips both braces: "{code}" found at index 5 with the 4-character
					// name resumes the text at index 11.
					result = result.substring(0, idx) + valueStr + result.substring(idx+attributes[i].getName().length()+2);
				}
			}
			return result.trim();
		} catch (Exception e) {
			throw new OmRuntimeException("Excpetion while parsing object tag template", e);
		}
	}

	public void doBeforeDelete(boolean isPermanently) {
		if (superObject == null) {
			throw new OmRuntimeException("Internal exception. superObject is null");
		}
		superObject.doBeforeDelete(isPermanently);		
	}
	
	/**
	 * Keeps the dynamic-space membership check on.
	 */
	public static IObject wrapValueObject(IConnection connection, Object object) {
		return wrapValueObject(connection, object, false);
	}

	/**
	 * Returns null for null input, or for an object outside the current space. Otherwise it
	 * returns the new AObject, not the OjbObject.
	 */
	public static IObject wrapValueObject(IConnection connection, Object object, boolean skipCheckDsBelonging) {
		if (object == null) {
			return null;
		}
		// Check that object belong to current dynamic space
		Object currDs = connection.getDynamicSpace() != null? getValueObject(connection.getDynamicSpace()): null ;
		IRepositoryDescriptor repositoryDescriptor = connection.getRepositoryDescriptor();
		Class dsVoClazz = repositoryDescriptor.getClassDescriptor(DynamicSpace.class).getJavaVoClass();		
		// The membership test is skipped when there is no current space, when the object is itself
		// a DynamicSpace value object, or when the caller asks to skip it.
		if (currDs != null && !object.getClass().equals(dsVoClazz) && !skipCheckDsBelonging && !VOManipulator.isInDynamicSpace(connection.getRepositoryDescriptor(), object, currDs)) {
			return null;
		}
		OjbObject ojbObject = null;
		try {
			IClassDescriptor classDescriptor = connection.getRepositoryDescriptor().getClassDescriptor(VOManipulator.getId(object));
			ojbObject = new OjbObject();
			ojbObject.setConnection(connection);
			ojbObject.setValueObject(object);
			// The descriptor's Java class must be an AObject with an accessible no-argument
			// constructor; reflection failures are wrapped below.
			AObject icebergObject = (AObject)classDescriptor.getJavaClass().newInstance();
			ojbObject.superObject = icebergObject;
			// Links both ways, so the AObject's hooks reach this adapter and this adapter's store
			// and delete calls reach the AObject.
			icebergObject.setEnclosedIObject(ojbObject);
			return icebergObject;
		} catch (Exception e) {
			throw new OmRuntimeException("Exception while object instantiation", e);
		}
	}
	
	/**
	 * Wrappers that come back null are dropped, and the set merges elements whose wrappers are
	 * equal.
	 */
	public static Collection wrapValueObjectCollection(IConnection connection, Collection collection, boolean skipCheckDsBelonging) {
		Set result = new HashSet(collection.size()); 
		Iterator iter = collection.iterator();
		while (iter.hasNext()) {
			IObject object = wrapValueObject(connection,iter.next(), skipCheckDsBelonging);
			if (object != null) {
				result.add(object);
			}
		}
		return result;
	}
	
	/**
	 * The vo stores an enum as a constant name, and the constant is read reflectively as a static
	 * field of the enum class: stored "RED" yields EnumClass.RED. A non-String value throws
	 * IllegalArgumentException.
	 */
	private Object converVo2BoAttributeValue(IAttributeDescriptor attrDesc, Object valueToConvert) {
		if (valueToConvert == null) {
			return null;
		}
		if (attrDesc.getType().equals(TypeDescriptor.ENUM)) {
			if (!(valueToConvert instanceof String)) {
				throw new IllegalArgumentException("String type is expected");
			}
			try {
				Class enumClass = attrDesc.getEnum().getJavaClass();
				return enumClass.getDeclaredField((String)valueToConvert).get(null);
			}
			catch (Exception e) {
				throw new OmRuntimeException("Exception while enum values conversion", e);
			}
		}
		else {
			return valueToConvert;
		}
	}

	/**
	 * The reverse of converVo2BoAttributeValue: enum values become their name, a LongBinaryItem
	 * becomes an OjbLongBinaryItem prepared with the connection, the attribute and this object's
	 * id, and other values pass through unchanged.
	 */
	private Object converBo2VoAttributeValue(IAttributeDescriptor attrDesc, Object valueToConvert) {
		if (valueToConvert == null) {
			return null;
		}
		if (attrDesc.getType().equals(TypeDescriptor.ENUM)) {
			if (!(valueToConvert instanceof IEnumValue)) {
				throw new IllegalArgumentException("IEnumValue type is expected");
			}
			return ((IEnumValue)valueToConvert).getName();
		}
		else {
			Class javaType = attrDesc.getType().getJavaType();
			if (javaType.equals(LongBinaryItem.class)) {
				if (!(valueToConvert instanceof LongBinaryItem)) {
					throw new IllegalArgumentException("LongBinaryItem type is expected");
				}
				OjbLongBinaryItem result = new OjbLongBinaryItem((LongBinaryItem)valueToConvert);
				result.prepareForSave(getConnection(), attrDesc, getId());
				return result;
			}
			else {
				return valueToConvert;
			}
		}
	}

	/**
	 * Throws OmRuntimeException when the source offers no OjbObject adapter.
	 */
	public static OjbObject getOjbObject(IObject source) {
		Object ojbObject = source.getAdapter(OjbObject.class);
		if (ojbObject != null && ojbObject instanceof OjbObject) {
			return (OjbObject) ojbObject;
		}
		else {
			throw new OmRuntimeException("Cannnot take/extract OjbObject: " + source.toString());
			
		}
	}
	
	/**
	 * Unwraps to the raw vo under the same rule as getOjbObject; every relation setter relies on
	 * it.
	 */
	public static Object getValueObject(IObject source) {
		Object ojbObject = source.getAdapter(OjbObject.class);
		if (ojbObject != null && ojbObject instanceof OjbObject) {
			return ((OjbObject)ojbObject).vo;
		}
		else {
			throw new OmRuntimeException("Cannnot take/extract OjbObject: " + source.toString());
		}
	}
	
	
	public Collection getDynamicSpaces() {
		return getObjectsByRelation("Spaces", "dsList");
	}


	/**
	 * Only OjbObject.class is answered, with this instance; any other class gives null.
	 */
	public Object getAdapter(Class clazz) {
		if (clazz == OjbObject.class) {
			return this;
		}
		return null;
	}
	
	
	/**
	 * Does nothing unless debug is enabled, and logs an error instead of dumping when superObject
	 * is missing.
	 */
	public void dump(Log log) {
		if (log.isDebugEnabled()) {
			if (superObject == null) {
				log.error("superObject is null");
			}
			else {
				superObject.dump(log);
			}
		}
	}
	
}
