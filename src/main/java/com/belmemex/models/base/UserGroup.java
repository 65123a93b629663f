/*
 * Persistent user group with a name and description, holding rights through UserGroupToUserRight
 * and members through the user side of UserToUserGroup. Rights follow the same pending-removal
 * scheme as User: removeUserRight unlinks a right and parks it, addUserRight reuses a parked one,
 * and store() deletes whatever is still parked after storing the group.
 */
package com.belmemex.models.base;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.objectmanager.IConnection;
import com.belmemex.repository.runtime.IPermissionDescriptor;
import com.belmemex.repository.runtime.IPermissionItemDescriptor;

public class UserGroup extends AObject {
    /**
     * Pending deletions keyed by permission item text plus a dot plus the flag, emptied by
     * store().
     */
    private java.util.Map removedUserRights = new java.util.HashMap();

    public String getDescription() {
        return (String) getProperty("description");
    }

    public String getName() {
        return (String) getProperty("name");
    }

    public void setDescription( String description ) {
        setProperty( "description", description );
    }

    public void setName( String name ) {
        setProperty( "name", name );
    }

    public static UserGroup newInstance( IConnection conn ) {
        return (UserGroup)conn.newObjectInstance( UserGroup.class );
    }

    public java.util.Collection getUserRights() {
        return getObjectsByRelation( "UserGroupToUserRight", "userRightList" );
    }

    public UserRight getUserRight( IPermissionItemDescriptor item, boolean isPermitted ) {
        for(java.util.Iterator iter = getUserRights().iterator(); iter.hasNext(); ) {
            UserRight element = (UserRight)iter.next();
            if(     element.getPermissionItem().equals( item.toString() )
                 && element.getIsPermitted().booleanValue() == isPermitted ) {
                return element;
            }
        }
        return null;
    }

    /**
     * Does nothing when a matching right is already linked. Otherwise a parked right is linked
     * again, or a new one is created and shared with this group's dynamic spaces.
     */
    public void addUserRight( IPermissionItemDescriptor item, boolean isPermitted ) {
        if( getUserRight( item, isPermitted ) == null ) {
            UserRight right = (UserRight) removedUserRights.remove( item.toString() + "." + isPermitted );
            if( right == null ) {
                right = UserRight.newInstance( getConnection() );
                right.setIsPermitted( new Boolean( isPermitted ) );
                right.setPermissionItem( item.toString() );
                right.share( getDynamicSpaces() );
            }
            addObjectByRelation( "UserGroupToUserRight", "userRightList", right );
        }
    }

    /**
     * Resolves the class's permission and then the action's item; if either lookup returns null,
     * nothing is added. The right is always added as permitted.
     */
    public void addUserRight( Class clazz, String action ) {
        IPermissionDescriptor  perm = getConnection().getRepositoryDescriptor().getPermission( clazz );
        if( perm != null ) {
            IPermissionItemDescriptor item = perm.getPermissionItem( action );
            if( item != null ) {
                addUserRight( item, true );
            }
        }
    }

    /**
     * Same as the Class overload, but the permission is looked up by its name.
     */
    public void addUserRight( String permission, String action ) {
        IPermissionDescriptor  perm = getConnection().getRepositoryDescriptor().getPermission( permission );
        if( perm != null ) {
            IPermissionItemDescriptor item = perm.getPermissionItem( action );
            if( item != null ) {
                addUserRight( item, true );
            }
        }
    }

    public void removeUserRight( IPermissionItemDescriptor item, boolean isPermitted ) {
        UserRight right = getUserRight( item, isPermitted );
        if( right != null ) {
            removeObjectByRelation( "UserGroupToUserRight", "userRightList", right );
            removedUserRights.put( item.toString() + "." + isPermitted, right );
        }
    }

    public java.util.Collection getUsers() {
        return getObjectsByRelation( "UserToUserGroup", "userList" );
    }

    public void addUser( User object ) {
        addObjectByRelation( "UserToUserGroup", "userList", object );
    }

    public void removeUser( User object ) {
        removeObjectByRelation( "UserToUserGroup", "userList", object );
    }

    /**
     * Deletes parked rights only after super.store(); each failure is logged without stopping the
     * loop, and the map is cleared regardless.
     */
    public void store() {
        super.store();
        // delete the removed rights
        UserRight userRight;
        for(java.util.Iterator iter = removedUserRights.values().iterator(); iter.hasNext(); ) {
            userRight = (UserRight)iter.next();
            try {
                getConnection().delete( userRight );
            } catch(Exception e) {
                log.error( "store()", e );
            }
        }
        removedUserRights.clear();
    }

    /**
     * The name property serves as display text; it is null when no name has been set.
     */
    public String toString() {
        return getName();
    }

    private static Log log = LogService.getLog( UserGroup.class );
}
