/*
 * Persistent pair of a name and an Integer lastIdValue, both read and written through the
 * inherited named-property accessors; instances are created by the connection's object factory.
 */
package com.belmemex.models.base;

import com.belmemex.objectmanager.IConnection;

public class Sequence extends AObject {

    public static Sequence newInstance( IConnection conn ) {
        return (Sequence)conn.newObjectInstance( Sequence.class );
    }

    public String getName() {
        return (String) getProperty("name");
    }

    public Integer getLastIdValue() {
        return (Integer) getProperty("lastIdValue");
    }

    public void setName( String name ) {
        setProperty( "name", name );
    }

    public void setLastIdValue( Integer value ) {
        setProperty( "lastIdValue", value );
    }
}
