/*
 * Resolves by subtracting the stored version from the incoming one, so 130 against 100 gives 30,
 * and an older incoming copy gives a negative number; support accepts only objects whose
 * identifiers were passed to add.
 */
package com.belmemex.objectmanager.version;

import java.util.Vector;

/**
 * <p>Description: Default implementation for concurrency resolver</p>
 */
class DefaultConflictResolver implements IConflictResolver{

    public long resolve(IObjectVersion current, IObjectVersion incoming) {
        return (incoming.getVersion() - current.getVersion());
    }

    public boolean add(IObjectVersion obj) {
        return identifiers.add(obj.getObjectIdentifier());
    }

    public boolean remove(IObjectVersion obj) {
        return identifiers.remove(obj.getObjectIdentifier());
    }

    public boolean support(IObjectVersion obj) {
        return identifiers.contains(obj.getObjectIdentifier());
    }

    private Vector identifiers = new Vector(5);
}
