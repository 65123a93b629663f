/*
 * Wraps an enclosed IObject and forwards identity, property, relation, sharing and adapter calls
 * to it, so model classes can extend this class and add typed accessors over named properties and
 * relations. The enclosed object must be set through setEnclosedIObject before any forwarding
 * method runs, since each of them dereferences it. Storing goes through the connection with this
 * wrapper. doBeforeStore stamps creator, modifier and their timestamps from the connection's user
 * and a GMT clock. Equality and hashing rest on the object id alone.
 */
package com.belmemex.models.base;

import com.belmemex.core.log.Log;
import com.belmemex.objectmanager.IConnection;
import com.belmemex.objectmanager.IObject;
import com.belmemex.repository.ObjectId;
import com.belmemex.repository.runtime.IAttributeDescriptor;
import com.belmemex.repository.runtime.IClassDescriptor;
import com.belmemex.repository.runtime.IRepositoryDescriptor;
import com.belmemex.repository.runtime.IRoleDescriptor;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

public class AObject implements IObject {

    //---------------------------------------------------------------------------
    // Attributes
    //---------------------------------------------------------------------------
    // <editor-fold>

    private IObject io;

    // </editor-fold>

    public void setEnclosedIObject(IObject object) {
        // Replaces any earlier enclosed object; nothing else in this class assigns the field.
        this.io = object;
    }

    /**
     * Runs as a pre-store step. It computes one instant and writes it to modificationTime, and
     * also to creationTime when the object is not yet persistent.
     */
    public void doBeforeStore() {
        Calendar currentDateTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        // Make sure modification date goes "forward" and in fact changes.
        Date modificationTime = (Date) getProperty("modificationTime");
        if (modificationTime != null) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            c.setTime(modificationTime);

            // If the stored time lies ahead of the clock, the stored time plus 1 to 1000 random
            // milliseconds is used instead, so the new value still ends up later than the old one.
            // Example: stored 10:00:00.900, clock 10:00:00.400 and random 250 give 10:00:01.150.
            if (c.after(currentDateTime)) {
                // c and currentDateTime now refer to one Calendar, so the add on the next line
                // moves the chosen time too.
                currentDateTime = c;
                int msToAdvance = (int)(Math.random() * 1000) +1;
                c.add(Calendar.MILLISECOND, msToAdvance);
            }
        }

        Date now = currentDateTime.getTime();
        // Creation data is written only for an object that is not yet persistent, so later stores
        // through this method leave the creator and creation time unchanged.
        if (!isPersistent()) {
            setObjectByRelation("CreatedBy", "user",
                    getConnection().getUser());
            setProperty("creationTime", now);
        }
        setObjectByRelation("ModifiedBy", "user",
                getConnection().getUser());
        setProperty("modificationTime", now);
    }

    public void doBeforeDelete(boolean isPermanently) {
    }

    public ObjectId getId() {
        return io.getId();
    }

    public boolean isPersistent() {
        return io.isPersistent();
    }

    public boolean isChanged() {
        return io.isChanged();
    }

    public IRepositoryDescriptor getRepositoryDescriptor() {
        return io.getRepositoryDescriptor();
    }

    public IClassDescriptor getClassDescriptor() {
        return io.getClassDescriptor();
    }

    public IConnection getConnection() {
        return io.getConnection();
    }

    public Object getProperty(String attrName) {
        return io.getProperty(attrName);
    }

    public void setProperty(String attrName, Object value) {
        io.setProperty(attrName, value);
    }

    public IObject getObjectByRelation(String relationName, String roleName) {
        return io.getObjectByRelation(relationName, roleName);
    }

    public void setObjectByRelation(String relationName, String roleName, IObject object) {
        io.setObjectByRelation(relationName, roleName, object);
    }

    public Collection getObjectsByRelation(String relationName, String roleName) {
        return io.getObjectsByRelation(relationName, roleName);
    }

    public void addObjectByRelation(String relationName, String roleName, IObject object) {
        io.addObjectByRelation(relationName, roleName, object);
    }

    public void removeObjectByRelation(String relationName, String roleName, IObject object) {
        io.removeObjectByRelation(relationName, roleName, object);
    }

    public void removeAllObjectsByRelation(String relationName, String roleName) {
        io.removeAllObjectsByRelation(relationName, roleName);
    }

    public void share(DynamicSpace object) {
        io.share(object);
    }

    public void share(Collection col) {
        io.share(col);
    }

    /**
     * Hands this wrapper, not the enclosed object, to the connection.
     */
    public void store() {
        getConnection().store(this);
    }

    public Object getAdapter(Class clazz) {
        return io.getAdapter(clazz);
    }

    /**
     * Falls back in order: the stored modifier's full name, then the connection user's full name
     * for an object never stored, and otherwise the repository's BOBJECT_USER_UNDEFINED resource
     * string.
     */
    public  String getModifiedByUserName() {
        User user = getModifiedBy();
        if (user != null) {
            return user.getFullName();
        } else if (!isPersistent()) {
            return getConnection().getUser().getFullName();
        } else {
            return getConnection().getRepositoryDescriptor().getResourceString("BOBJECT_USER_UNDEFINED");
        }
    }

    /**
     * Uses the same fallback chain as getModifiedByUserName, applied to the CreatedBy relation.
     */
    public  String getCreatedByUserName() {
        User user = getCreatedBy();
        if (user != null) {
            return user.getFullName();
        } else if (!isPersistent()) {
            return getConnection().getUser().getFullName();
        } else {
            return getConnection().getRepositoryDescriptor().getResourceString("BOBJECT_USER_UNDEFINED");
        }
    }

    public Collection getDynamicSpaces() {
        return io.getDynamicSpaces();
    }

    public Object getProperty(IAttributeDescriptor attrDesc) {
        return io.getProperty(attrDesc);
    }

    public void setProperty(IAttributeDescriptor attrDesc, Object value) {
        io.setProperty(attrDesc, value);
    }

    public IObject getObjectByRelation(IRoleDescriptor roleDesc) {
        return io.getObjectByRelation(roleDesc);
    }

    public void setObjectByRelation(IRoleDescriptor roleDesc, IObject object) {
        io.setObjectByRelation(roleDesc, object);
    }

    public Collection getObjectsByRelation(IRoleDescriptor roleDesc) {
        return io.getObjectsByRelation(roleDesc);
    }

    public void addObjectByRelation(IRoleDescriptor roleDesc, IObject object) {
        io.addObjectByRelation(roleDesc, object);
    }

    public void removeObjectByRelation(IRoleDescriptor roleDesc, IObject object) {
        io.removeObjectByRelation(roleDesc, object);
    }

    public void removeAllObjectsByRelation(IRoleDescriptor roleDesc) {
        io.removeAllObjectsByRelation(roleDesc);
    }

    public Date getCreationTime() {
        return (Date) getProperty("creationTime");
    }

    public Date getModificationTime() {
        return (Date) getProperty("modificationTime");
    }

    public User getCreatedBy() {
        return (User) getObjectByRelation("CreatedBy", "user");
    }

    public User getModifiedBy() {
        return (User) getObjectByRelation("ModifiedBy", "user");
    }

    public String toString() {
        return io.toString();
    }

    /**
     * Equal only to another AObject with an equal id, so an instance of a different subclass with
     * the same id also counts as equal.
     */
    public boolean equals(Object object) {
        if (object instanceof AObject) {
            return (((AObject) object).getId().equals(this.getId()));
        } else {
            return false;
        }
    }

    /**
     * Uses the same id as equals, so equal objects hash alike.
     */
    public int hashCode() {
        return this.getId().hashCode();
    }

    /**
     * Builds the message only when debug logging is on; BObject overrides this to add its folders.
     */
    public void dump(Log log) {
        if (log.isDebugEnabled()) {
            StringBuffer strBuffer = new StringBuffer();

            strBuffer.append("IcebergObject properties:");
            strBuffer.append('\n');
            strBuffer.append("Name = " + this.toString());
            strBuffer.append('\n');
            strBuffer.append("Id = " + this.getId());
            strBuffer.append('\n');
            log.debug(strBuffer.toString());
        }
    }
}
