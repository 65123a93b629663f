/*
 * Reads and writes value-object fields by reflection, covering the system fields for id, change
 * flag and persistence flag, and keeps both ends of a relation in step. A relation field is named
 * role name + "By" + relation name and is found by getClassField, which also searches
 * superclasses; single-valued sides also keep an "__id" field holding the partner's ObjectId. The
 * public relation methods first check the role's visibility and cardinality. They then change the
 * source side through an Internally method, change the partner's side through the connected role,
 * and finally set the source's change flag. The Internally methods change one side only and skip
 * the cardinality checks. Reflection failures are wrapped in OmRuntimeException.
 */
package com.belmemex.objectmanager.ojb;

import com.belmemex.models.base.AObject;
import com.belmemex.objectmanager.OmRuntimeException;
import com.belmemex.repository.ObjectId;
import com.belmemex.repository.RoleCardinality;
import com.belmemex.repository.runtime.IAttributeDescriptor;
import com.belmemex.repository.runtime.IClassDescriptor;
import com.belmemex.repository.runtime.IRepositoryDescriptor;
import com.belmemex.repository.runtime.IRoleDescriptor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

class VOManipulator
{
    /**
     * Each value-object class, or one of its superclasses, must declare fields with exactly these
     * names; otherwise every get or set on them throws the wrapped exception.
     */
    private static String ID_FIELD = "id";

    private static String CHANGED_FIELD = "isChanged";

    private static String PERSISTENT_FIELD = "isPersistent";

    /**
     * Returns value of system attribute "OBJECTID"
     * @param source VO object
     * @return object id
     */
    public static ObjectId getId(Object source)
    {
        assertNotNull(source);
        // The cast comes after getProperty returns, so a field of another type gives a
        // ClassCastException that is not wrapped.
        return (ObjectId)getProperty(ID_FIELD, source);
    }

    /**
     * Returns value of system attribute "indicator, if VO is saved into DB"
     * @param source VO object
     * @return value of system attribute "indicator, if VO is saved into DB"
     */
    public static boolean isPersistent(Object source)
    {
        assertNotNull(source);
        // The field must hold a non-null Boolean; a null value makes booleanValue throw a
        // NullPointerException.
        return ((Boolean) getProperty(PERSISTENT_FIELD, source)).booleanValue();
    }

    /**
     * Returns value of system attribute "indicator, if VO is changed after saving into DB"
     * @param source VO object
     * @return value of system attribute "indicator, if VO is changed after saving into DB"
     */
    public static boolean isChanged(Object source)
    {
        assertNotNull(source);
        return ((Boolean) getProperty(CHANGED_FIELD, source)).booleanValue();
    }

    public static void setChanged(Object source, boolean changed)
    {
        assertNotNull(source);
        // This goes through the private setProperty, which does not touch the change flag, so
        // there is no recursion. Field.set unwraps the Boolean, so the field may be declared
        // boolean or Boolean.
        setProperty(CHANGED_FIELD, source, new Boolean(changed));
    }

    public static void setPersistent(Object source, boolean persistent)
    {
        assertNotNull(source);
        setProperty(PERSISTENT_FIELD, source, new Boolean(persistent));
    }

    /**
     * Sets system attribute "OBJECTID"
     * @param source VO object
     * @param id id value
     */
    public static void setId(Object source, ObjectId id)
    {
        assertNotNull(source);
        // Unlike setProperty(IAttributeDescriptor, ...), this does not set the change flag.
        setProperty(ID_FIELD, source, id);
    }

    /**
     * Проверяет является ли данный AObject членом dynamicSpace данного DynamicSpace
     * @param repository репозиторий
     * @param source
     * @param ds
     * @return
     */
    public static boolean isInDynamicSpace(IRepositoryDescriptor repository,  Object source, Object ds)
    {
        assertNotNull(source);

        // The role is resolved on AObject with the names "Spaces" and "dsList". addToDynamicSpace
        // and removeFromDynamicSpace make the same lookup, so all three work on one field.
        IClassDescriptor classDesc = repository.getClassDescriptor( AObject.class );
        IRoleDescriptor roleDesc = classDesc.getOppositeRole("Spaces", "dsList");
        Collection coll = getObjectsByRelation(roleDesc, source);
        Iterator iter = coll.iterator();
        while (iter.hasNext())
        {
            // This is a linear scan that compares by ds.equals. An empty or missing collection
            // gives false without using ds.
            if (ds.equals(iter.next()))
                return true;
        }
        return false;
    }

    /**
     * Добавить данный AObject в dynamicSpace данного DynamicSpace
     * @param repository репозиторий
     * @param source
     * @param ds
     */
    public static void addToDynamicSpace(IRepositoryDescriptor repository, Object source, Object ds)
    {
        assertNotNull(source);

        IClassDescriptor classDesc = repository.getClassDescriptor( AObject.class );
        IRoleDescriptor roleDesc = classDesc.getOppositeRole("Spaces", "dsList");
        // addObjectByRelation also adds source to ds's side and sets source's change flag when the
        // element is new.
        addObjectByRelation(roleDesc, source, ds);
    }

    /**
     * Удалить данный AObject из dynamicSpace данного DynamicSpace
     * @param repository репозиторий
     * @param source
     * @param ds
     */
    public static void removeFromDynamicSpace(IRepositoryDescriptor repository, Object source, Object ds)
    {
        assertNotNull(source);

        IClassDescriptor classDesc = repository.getClassDescriptor( AObject.class );
        IRoleDescriptor roleDesc = classDesc.getOppositeRole("Spaces", "dsList");
        // removeObjectByRelation also removes source from ds's side, and it sets the change flag
        // only if ds was actually present.
        removeObjectByRelation(roleDesc, source, ds);
    }

    private static Object getProperty(String name, Object source)
    {
        assertNotNull(source);
        try
        {
            // No setAccessible call is made, so the field must be accessible from this class. An
            // IllegalAccessException, like a missing field, is wrapped by createGetValueException.
            Field field = getClassField(name, source.getClass());
            return field.get(source);
        }
        catch (Exception e)
        {
            throw createGetValueException(name, e);
        }
    } 

    public static Object getProperty(IAttributeDescriptor attrDesc, Object source)
    {
        assertNotNull(source);
        // The attribute's name is used directly as the Java field name.
        return VOManipulator.getProperty(attrDesc.getName(), source);
    }

    private static void setProperty(String name, Object source, Object value)
    {
        assertNotNull(source);
        try
        {
            Field field = getClassField(name, source.getClass());
            field.set(source, value);
        }
        catch (Exception e) 
        {
            throw createSetValueException(name, e);
        }
    }

    public static void setProperty(
        IAttributeDescriptor attrDesc,
         Object source,
         Object value)
    {
        assertNotNull(source);
        // The change flag is set after the value is written. The private setProperty is kept
        // separate so that the system-field setters do not set it.
        VOManipulator.setProperty(attrDesc.getName(), source, value);
        setChanged(source, true);
    }

    public static Object getObjectByRelation(IRoleDescriptor roleDesc, Object source)
    {
        assertNotNull(source);
        String relationName = roleDesc.getRelationDescriptor().getName();
        String roleName = roleDesc.getName();

        if (roleDesc == null)
            throw new IllegalArgumentException(relationName + "." + roleName + " not found");
        if (!roleDesc.getConnectedRole().isVisibleInClass())
            throw new IllegalArgumentException(relationName + "." + roleName + " is not visible");
        // MANY and ONE_OR_MORE roles hold collections and are served by getObjectsByRelation; this
        // method rejects them.
        if (roleDesc.getCardinality() == RoleCardinality.MANY ||
                roleDesc.getCardinality() == RoleCardinality.ONE_OR_MORE)
            throw new IllegalArgumentException(relationName + "." + roleName + " has incompatible cardinality");

        Field field;
        try
        {
            // role A of a relation whose other side is single-valued is stored as a collection
            if ((roleDesc.getConnectedRole().getCardinality() == RoleCardinality.EXACTLY_ONE 
					|| roleDesc.getConnectedRole().getCardinality() == RoleCardinality.ZERO_OR_ONE)
                    && roleDesc.getRelationDescriptor().getRoleA().equals(roleDesc))
            {
                // Field names join role and relation: role "owner" in relation "Owns" gives
                // "ownerByOwns". In this branch the field holds a collection, and the partner is
                // its first element, or null when the collection is missing or empty.
                field = getClassField( roleName + "By" + relationName, source.getClass()); 
                Collection collection = (Collection)field.get(source);
                return collection != null && collection.size() > 0 ?
                    collection.iterator().next() : null;
            }
            else
            {
                field = getClassField( roleName + "By" + relationName, source.getClass()); 
                return field.get(source);           
            }
        }
        catch (Exception e)
        {
            // Reflection errors and a field that is not a Collection in the first branch are both
            // reported as OmRuntimeException.
            throw new OmRuntimeException("Exception while getting object by relation", e);
        }

    }


    public static void setObjectByRelation(IRoleDescriptor roleDesc, 
        Object source, 
        Object object)
    {
    	assertNotNull(source);
    	
        // Worked case: an employee moves from department D1 to D2, and the connected department
        // role is many-valued. D1's collection loses the employee, the employee's field and "__id"
        // point to D2, and D2's collection gains the employee.
        String relationName = roleDesc.getRelationDescriptor().getName();
        String roleName = roleDesc.getName();
        IRoleDescriptor connRole = roleDesc.getConnectedRole();

        if (roleDesc == null)
            throw new IllegalArgumentException(relationName + "." + roleName + " not found");
        if (!connRole.isVisibleInClass())
            throw new IllegalArgumentException(relationName + "." + roleName + " is not visible");
        if (roleDesc.getCardinality() == RoleCardinality.MANY ||
                roleDesc.getCardinality() == RoleCardinality.ONE_OR_MORE)
            throw new IllegalArgumentException(relationName + "." + roleName + " has incompatible cardinality");
       
        // The old partner is read before the field is changed, so its back-reference to source
        // can still be removed.
        Object oldObject = getObjectByRelation(roleDesc, source);
        if (oldObject != null)
        {
            // The old partner's back-reference is removed from its collection or nulled, depending
            // on whether the connected role is many-valued.
            if (connRole.getCardinality() == RoleCardinality.MANY ||
                connRole.getCardinality() == RoleCardinality.ONE_OR_MORE)
                removeObjectByRelationInternally(connRole, oldObject, source);
            else
                setObjectByRelationInternally(connRole, oldObject, null);
        }
        
        if (object != null)  // set new object
        {
            // The source side is written first and the back-reference on the new partner second,
            // so both sides name each other when the method returns.
            setObjectByRelationInternally(roleDesc, source, object);

            if (connRole.getCardinality() == RoleCardinality.MANY ||
                connRole.getCardinality() == RoleCardinality.ONE_OR_MORE)
                addObjectByRelationInteranlly(connRole, object, source, false);
            else
                setObjectByRelationInternally(connRole, object, source);
        }
        else  // object is null - delete 
            setObjectByRelationInternally(roleDesc, source, null);

        // Only source gets its change flag set; the partners whose back-references changed keep
        // their flags as they were.
        setChanged(source, true);
    }


    public static void setObjectByRelationInternally(IRoleDescriptor roleDesc, Object source, Object object)
    {
        assertNotNull(source);
        
        String relationName = roleDesc.getRelationDescriptor().getName();
        String roleName = roleDesc.getName();
        Field field;
        try
        {
            // In this role A layout the single partner lives in a collection. A non-null object is
            // added with clearBeforeAdd set, so the collection ends with only that element; null
            // empties the collection.
            if ((roleDesc.getConnectedRole().getCardinality() == RoleCardinality.EXACTLY_ONE ||
                    roleDesc.getConnectedRole().getCardinality() == RoleCardinality.ZERO_OR_ONE)
                    && roleDesc.getRelationDescriptor().getRoleA().equals(roleDesc))
            {
                if (object != null)
                    addObjectByRelationInteranlly(roleDesc, source, object, true);
                else
                    removeObjectByRelationInternally(roleDesc, source, null);
            }
            else
            {
                // The object field is written only when the connected role is visible; otherwise
                // only the "__id" field below is updated.
                if (roleDesc.getConnectedRole().isVisibleInClass())
                {
                    field = getClassField( roleName + "By" + relationName, source.getClass());
                    field.set(source, object);
                }
                // Role "owner" in relation "Owns" uses "ownerByOwns__id". A non-null object must
                // itself have the id field, because getId reads it.
                field = getClassField( roleName + "By" + relationName + "__id", source.getClass());
                field.set(source, object != null ? VOManipulator.getId(object) : null);
            
            }
        }
        catch (Exception e)
        {
            throw new OmRuntimeException("Exception while setting object by relation", e);
        }
    }


    public static Collection getObjectsByRelation(IRoleDescriptor roleDesc, Object source)
    {
        assertNotNull(source);
        String roleName = roleDesc.getName();
        String relationName = roleDesc.getRelationDescriptor().getName();
        IRoleDescriptor connRole = roleDesc.getConnectedRole(); 

        if (roleDesc == null)
            throw new IllegalArgumentException(roleDesc.getRelationDescriptor().getName() + "." + roleDesc.getName() + " not found");
        if (!connRole.isVisibleInClass())
            throw new IllegalArgumentException(roleDesc.getRelationDescriptor().getName() + "." + roleDesc.getName() + " is not visible");
        if (roleDesc.getCardinality() == RoleCardinality.EXACTLY_ONE ||
                roleDesc.getCardinality() == RoleCardinality.ZERO_OR_ONE)
            throw new IllegalArgumentException(roleDesc.getRelationDescriptor().getName() + "." + roleDesc.getName() + " has incompatible cardinality");

        try
        {
            Field field = getClassField( roleName + "By" + relationName, source.getClass());
            Collection result = (Collection)field.get(source);
            // When the field is null, a new empty HashSet is returned but not stored, so adding to
            // it does not reach source. A non-null field is returned as the live collection, and
            // changing it directly skips back-references and the change flag.
            if (result == null)
                result = new HashSet();
            return result;
        }
        catch (Exception e)
        {
        	throw new OmRuntimeException("Exception while getting object by relation", e);
        }

    }

    public static void removeObjectByRelation(IRoleDescriptor roleDesc, 
        Object source, 
        Object ivo)
    {
    	assertNotNull(source);
    	
        String roleName = roleDesc.getName();
        String relationName = roleDesc.getRelationDescriptor().getName();
        IRoleDescriptor connRole = roleDesc.getConnectedRole();

        if (roleDesc == null)
            throw new IllegalArgumentException(relationName + "." + roleName + " not found");
        if (!connRole.isVisibleInClass())
            throw new IllegalArgumentException(relationName + "." + roleName + " is not visible");
        if (roleDesc.getCardinality() == RoleCardinality.EXACTLY_ONE ||
                roleDesc.getCardinality() == RoleCardinality.ZERO_OR_ONE)
            throw new IllegalArgumentException(relationName + "." + roleName + " has incompatible cardinality");

        // The partner's side is updated only if source's collection really held ivo, so removing a
        // non-member changes nothing else.
        boolean success = removeObjectByRelationInternally(roleDesc, source, ivo);
        if (success)
        {
            // A single-valued partner has its reference to source cleared; a many-valued partner
            // has source removed from its collection.
            if (connRole.getCardinality() == RoleCardinality.EXACTLY_ONE ||
                    connRole.getCardinality() == RoleCardinality.ZERO_OR_ONE)
                setObjectByRelationInternally(connRole, ivo, null);
            else
                removeObjectByRelationInternally(connRole, ivo, source);
        }

        // On failure the current flag is written back unchanged, so a failed removal never clears
        // an earlier change mark.
        boolean isChanged = isChanged(source);
        setChanged(source, success ? true : isChanged);
    }


    public static void removeAllObjectsByRelation(IRoleDescriptor roleDesc, Object source)
    {
    	assertNotNull(source);
    	
        // The collection is copied because removeObjectByRelation removes from the live
        // collection, which would break an iterator over it.
        Collection collection = new ArrayList(getObjectsByRelation(roleDesc, source));
        Iterator iter = collection.iterator();
        while (iter.hasNext())
        {
          Object element = iter.next();
          removeObjectByRelation(roleDesc, source, element);
        }

    }


    private static boolean removeObjectByRelationInternally(IRoleDescriptor roleDesc, 
        Object source, 
        Object ivo) 
    {
    	assertNotNull(source);
    	
        String roleName = roleDesc.getName();
        String relationName = roleDesc.getRelationDescriptor().getName();
        IRoleDescriptor connRole = roleDesc.getConnectedRole();
        boolean success = false;

        // When the connected role is not visible, the method reports false without reading the
        // field, and callers then skip the partner update.
        if (!connRole.isVisibleInClass())
            return false;

        try
        {
            Field field = getClassField( roleName + "By" + relationName, source.getClass());
            Collection collection = (Collection)field.get(source);
            if (collection != null)
            {
                if (ivo != null)
                    success = collection.remove(ivo);
                else
                {
                    // A null ivo clears the whole collection. The result is true only if something
                    // was there: three elements give true, and an empty collection gives false.
                    int sizeBeforeClear = collection.size();
                    collection.clear();
                    success = sizeBeforeClear != 0;
                }
            }
            return success;
        }
        catch (Exception e)
        {
        	throw new OmRuntimeException("Exception while removing object by relation", e);
        }

    }


    public static void addObjectByRelation(IRoleDescriptor roleDesc, 
        Object source, 
        Object object)
    {
    	assertNotNull(source);
    	
        String roleName = roleDesc.getName();
        String relationName = roleDesc.getRelationDescriptor().getName();
        IRoleDescriptor connRole = roleDesc.getConnectedRole();

        if (roleDesc == null)
        throw new IllegalArgumentException(relationName + "." + roleName + " not found");
        if (!connRole.isVisibleInClass())
                throw new IllegalArgumentException(relationName + "." + roleName + " is not visible");
            if (roleDesc.getCardinality() == RoleCardinality.EXACTLY_ONE
                || roleDesc.getCardinality() == RoleCardinality.ZERO_OR_ONE)
                throw new IllegalArgumentException(relationName + "." + roleName + " has incompatible cardinality");

        // Adding never clears, so an existing element stays and a new one is appended.
        boolean success = addObjectByRelationInteranlly(roleDesc, source, object, false);
        if (success)
        {
                // The partner's side is written only when add reported a change. For a collection
                // that rejects duplicates, adding the same object twice leaves the partner and the
                // flag as they were.
                if (connRole.getCardinality() == RoleCardinality.EXACTLY_ONE
                    || connRole.getCardinality() == RoleCardinality.ZERO_OR_ONE)
                    setObjectByRelationInternally(connRole, object, source);
                else
                    addObjectByRelationInteranlly(connRole, object, source, false);
        }

        // As in removeObjectByRelation, a failed add writes the current flag back unchanged.
        boolean isChanged = isChanged(source);
        setChanged(source, success ? true : isChanged);

    }


    public static boolean addObjectByRelationInteranlly(IRoleDescriptor roleDesc,
    												    Object source, 
    												    Object object,
    												    boolean clearBeforeAdd)
    {
    	assertNotNull(source);
    	
    	boolean success = false;
        String roleName = roleDesc.getName();
        String relationName = roleDesc.getRelationDescriptor().getName();
        IRoleDescriptor connRole = roleDesc.getConnectedRole();

        if (!connRole.isVisibleInClass())
            return false;

        try
        {
            Field field = getClassField( roleName + "By" + relationName, source.getClass());
            Collection objects = (Collection)field.get(source);
            if (objects == null)
            {
            	// collection type depends on the cardinality of the opposite side
            	if(connRole.getCardinality() != RoleCardinality.EXACTLY_ONE && connRole.getCardinality() != RoleCardinality.ZERO_OR_ONE)
            	{
            		objects = new ManyToManyHashSet();
            	}
            	else
            	{
            		objects = new OneToManyHashSet();
            	}
                field.set(source, objects);
            }
            // setObjectByRelationInternally passes true so that a role A collection that stands
            // for a single partner holds only the newest element.
            if (clearBeforeAdd)
            {
            	objects.clear();
            }
            // The result is the collection's own add result, which callers use to decide whether
            // to update the other side.
            success = objects.add(object);
            return success;
        }
        catch (Exception e)
        {
        	
			throw new OmRuntimeException("Exception while adding object by relation", e);
		}

    }

    /**
     * Looks up a declared field in the class or its superclasses.
     */
    private static Field getClassField( String fieldName, Class clazz ) 
    	throws NoSuchFieldException
    {        
        try
        {
            Field field = clazz.getDeclaredField( fieldName );
            return field;
        }
        catch( NoSuchFieldException e )
        {	        	
           
        	// Each miss moves one class up until Object; a miss on Object rethrows that exception.
        	// The nearest declaration wins, so a subclass field hides a superclass field with the
        	// same name.
        	if( !clazz.equals( Object.class ) )
        		return getClassField( fieldName, clazz.getSuperclass() );
		
        	throw e;
        }
    }

    static void breakAllRelations(IRepositoryDescriptor repositoryDescriptor, Object source)
    {
    	assertNotNull(source);
    	
        // The class descriptor is found from the object's id rather than from its Java class.
        IClassDescriptor classDescriptor = repositoryDescriptor.getClassDescriptor(getId(source));
        IRoleDescriptor[] roles = classDescriptor.getOppositeRoles();
        for (int i = 0; i < roles.length; i++)
        {
            // Roles whose connected side is not visible are skipped, just as the add, set and
            // remove methods refuse them.
            if (!roles[i].getConnectedRole().isVisibleInClass())
                continue;

            // For each partner, source is removed or nulled on the partner's side. Source's own
            // relation fields and every change flag are left as they were.
            if (roles[i].getCardinality() != RoleCardinality.EXACTLY_ONE &&
                           roles[i].getCardinality() != RoleCardinality.ZERO_OR_ONE)
            {
                Collection oppositeObjects = getObjectsByRelation(roles[i], source);
                Iterator iter = oppositeObjects.iterator();
                while (iter.hasNext())
                {
                    Object element = iter.next();
                    if (element != null)
                        detachObjects(roles[i].getConnectedRole(), element, source);
                }
            }
            else
            {
                Object oppositeObject = getObjectByRelation(roles[i], source);
                if (oppositeObject != null)
                    detachObjects(roles[i].getConnectedRole(), oppositeObject, source);
            }

        }

    }

    private static void detachObjects(IRoleDescriptor roleDesc, Object source, Object target)
    {
        // Here roleDesc is the partner's role and source is the partner, so the visibility test is
        // on the role that points back to target.
        if (roleDesc.getConnectedRole().isVisibleInClass())
        {
            if (roleDesc.getCardinality() != RoleCardinality.EXACTLY_ONE &&
                roleDesc.getCardinality() != RoleCardinality.ZERO_OR_ONE)
            {
                removeObjectByRelationInternally(roleDesc, source, target);
            }
            else
                setObjectByRelationInternally(roleDesc, source, null);
        }

    }

    private static RuntimeException createSetValueException( String attrName, Exception nested ) 
    {
        // The exception gets a message key, the cause, and the field name as its only argument.
        return new OmRuntimeException("valueobject.setvalue.exception", nested, new Object[] { attrName });
    }

    private static RuntimeException createGetValueException( String attrName, Exception nested ) 
    {
        return new OmRuntimeException("valueobject.getvalue.exception", nested, new Object[] { attrName });
    }

    private static void assertNotNull(Object object)
    {
        // Null is reported as an IllegalArgumentException. Only the object passed in is checked,
        // not descriptors or partner objects.
        if ( object == null )
        	throw new IllegalArgumentException( "Object can not be null" );
    }
}
