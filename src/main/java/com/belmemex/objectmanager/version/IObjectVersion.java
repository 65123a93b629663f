package com.belmemex.objectmanager.version;

/**
 * A versioned object: its identifier, its version (modification time in ms) and base version.
 */
public interface IObjectVersion {

    public long getBaseVersion();

    public String getObjectIdentifier();

    public long getVersion();
}
