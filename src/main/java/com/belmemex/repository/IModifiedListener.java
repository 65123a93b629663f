package com.belmemex.repository;

/**
 * Hears that a descriptor was modified.
 */
public interface IModifiedListener {

    /**
     * Called after a descriptor changed.
     * @param changed the changed descriptor.
     */
    public void modifiedHandler(NamedDescriptor changed);
}
