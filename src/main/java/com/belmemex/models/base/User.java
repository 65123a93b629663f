/*
 * Persistent user account whose profile fields are named properties and whose groups, rights and
 * options are linked through the UserToUserGroup, UserToUserRight and UserToUserOption relations.
 * Options are looked up by name and created on first set. Rights are matched by permission item
 * text plus permitted flag. Removing one only unlinks it and parks it in removedUserRights; the
 * following store() persists the user and then deletes every parked right. Adding the same right
 * back before that store() reuses the parked object instead of creating another.
 */
package com.belmemex.models.base;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.objectmanager.IConnection;
import com.belmemex.repository.runtime.IPermissionItemDescriptor;

public class User extends AObject {
	
    /**
     * Rights unlinked since the last store(), keyed by permission item text, a dot and the flag;
     * for example, a denied item X gives X.false.
     */
    private java.util.Map removedUserRights = new java.util.HashMap();

    public static User newInstance( IConnection conn ) {
        return (User)conn.newObjectInstance( User.class );
    }

    public String getAccountId() {
        return (String) getProperty("accountId");
    }

    public String getDescription() {
        return (String) getProperty("description");
    }

    public String getFirstName() {
        return (String) getProperty("firstName");
    }

    public String getFullName() {
        return (String) getProperty("fullName");
    }

    public String getLastName() {
        return (String) getProperty("lastName");
    }

    public String getLastPeerId() {
        return (String) getProperty("lastPeerId");
    }

    public String getLoginName() {
        return (String) getProperty("loginName");
    }

    public String getPassword() {
        return (String) getProperty("password");
    }

    public void setAccountId( String accountid ) {
        setProperty( "accountId", accountid );
    }

    public void setDescription( String description ) {
        setProperty( "description", description );
    }

    public void setFirstName( String firstname ) {
        setProperty( "firstName", firstname );
    }

    public void setFullName( String fullname ) {
        setProperty( "fullName", fullname );
    }

    public void setLastName( String lastname ) {
        setProperty( "lastName", lastname );
    }

    public void setLastPeerId( String lastpeerid ) {
        setProperty( "lastPeerId", lastpeerid );
    }

    public void setLoginName( String loginname ) {
        setProperty( "loginName", loginname );
    }

    public void setPassword( String password ) {
        setProperty( "password", password );
    }

    public java.util.Collection getUserGroups() {
        return getObjectsByRelation( "UserToUserGroup", "userGroupList" );
    }

    /**
     * UserGroup.addUser links the other end of the same UserToUserGroup relation, from the group's
     * userList side.
     */
    public void addUserGroup( UserGroup object ) {
        addObjectByRelation( "UserToUserGroup", "userGroupList", object );
    }

    public void removeUserGroup( UserGroup object ) {
        removeObjectByRelation( "UserToUserGroup", "userGroupList", object );
    }

    public java.util.Collection getUserRights() {
        return getObjectsByRelation( "UserToUserRight", "userRightList" );
    }

    public java.util.Collection getUserOptions() {
        return getObjectsByRelation( "UserToUserOption", "userOptionList" );
    }

    /**
     * Linear scan returning the first option whose name equals the key exactly, or null when none
     * does.
     */
    public UserOption getUserOption( String optionKey ) {
        for(java.util.Iterator iter = getUserOptions().iterator(); iter.hasNext(); ) {
            UserOption element = (UserOption)iter.next();
            if( element.getName().equals( optionKey ) ) {
                return element;
            }
        }
        return null;
    }

    public String getUserOptionValue( String optionKey ) {
        UserOption option = getUserOption( optionKey );
        return option != null ? option.getValue() : null;
    }

    /**
     * An existing option is updated and stored; otherwise a new one is named, linked to this user
     * before its store(), and then stored.
     */
    public void setUserOption( String optionKey, String value ) {
        UserOption option = getUserOption( optionKey );
        if( option != null ) {
            option.setValue( value );
            option.store();
        } else {
            option = UserOption.newInstance( getConnection() );
            option.setName( optionKey );
            option.setValue( value );
            addUserOption( option );
            option.store();
        }
    }

    public void addUserOption( UserOption object ) {
        addObjectByRelation( "UserToUserOption", "userOptionList", object );
    }

    public void removeUserOption( UserOption object ) {
        removeObjectByRelation( "UserToUserOption", "userOptionList", object );
    }

    /**
     * Both the item text and the flag must match, so one item may have a permitted and a denied
     * right side by side.
     */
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
     * Does nothing when an identical right is already linked. A right removed since the last
     * store() is linked again; else a new right is shared with this user's dynamic spaces.
     */
    public void addUserRight( IPermissionItemDescriptor item, boolean isPermitted ) {
        if( getUserRight( item, isPermitted ) == null ) {
            // Re-adding a removed right cancels its pending deletion and links it again.
            UserRight right = (UserRight) removedUserRights.remove( item.toString() + "." + isPermitted );
            if( right == null ) {
                right = UserRight.newInstance( getConnection() );
                right.setIsPermitted( new Boolean( isPermitted ) );
                right.setPermissionItem( item.toString() );
                right.share( getDynamicSpaces() );
            }
            addObjectByRelation( "UserToUserRight", "userRightList", right );
        }
    }

    /**
     * Nothing happens when no matching right is linked; otherwise the right is kept until this
     * user's next store() deletes it.
     */
    public void removeUserRight( IPermissionItemDescriptor item, boolean isPermitted ) {
        UserRight right = getUserRight( item, isPermitted );
        if( right != null ) {
            removeObjectByRelation( "UserToUserRight", "userRightList", right );
            removedUserRights.put( item.toString() + "." + isPermitted, right );
        }
    }

    /**
     * The user is stored first, so the unlinked relations are persisted before the parked rights
     * are deleted. A failed delete is logged and the loop goes on; the map is cleared either way,
     * so such a right is not tried again.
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

    private static Log log = LogService.getLog( User.class );
}
