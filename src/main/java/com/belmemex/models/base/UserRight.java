/*
 * Persistent grant or denial: permissionItem holds the text of a permission item descriptor and
 * isPermitted holds the flag, the two fields User and UserGroup match on.
 */
package com.belmemex.models.base;

import com.belmemex.objectmanager.IConnection;

public class UserRight extends AObject {

    public Boolean getIsPermitted() {
        return (Boolean) getProperty("isPermitted");
    }

    public String getPermissionItem() {
        return (String) getProperty("permissionItem");
    }

    public void setIsPermitted( Boolean ispermitted ) {
        setProperty( "isPermitted", ispermitted );
    }

    /**
     * Receives item.toString() from the User and UserGroup code.
     */
    public void setPermissionItem( String permissionOperation ) {
        setProperty( "permissionItem", permissionOperation );
    }

    public static UserRight newInstance( IConnection conn ) {
        return (UserRight)conn.newObjectInstance( UserRight.class );
    }
}
