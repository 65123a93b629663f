/*
 * Persistent triple of name, value and description; User keeps these in its UserToUserOption
 * relation, finds one by exact name match, and creates it on the first setUserOption.
 */
package com.belmemex.models.base;

import com.belmemex.objectmanager.IConnection;

public class UserOption extends AObject {

    public static UserOption newInstance( IConnection conn ) {
        return (UserOption)conn.newObjectInstance( UserOption.class );
    }

    public String getDescription() {
        return (String) getProperty("description");
    }

    public String getName() {
        return (String) getProperty("name");
    }

    public String getValue() {
        return (String) getProperty("value");
    }

    public void setDescription( String description ) {
        setProperty( "description", description );
    }

    public void setName( String name ) {
        setProperty( "name", name );
    }

    /**
     * Values are plain strings; User.setUserOption calls store() after setting one.
     */
    public void setValue( String value ) {
        setProperty( "value", value );
    }

}
