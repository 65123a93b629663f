package com.belmemex.objectmanager;

/**
 * Hears the objects of a class (and of its derived classes) being inserted, updated and deleted.
 */
public interface IObjectChangeListener {

    public void processBeforeChanging(ObjectBeforeChangeEvent event);

    public void processAfterChanged(ObjectAfterChangeEvent event);
}
