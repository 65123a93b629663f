package com.belmemex.objectmanager;

/**
 * ObjectBeforeChangeEvent is a subclass of the {@link ObjectChangeEvent}
 * that carries the data object before it is changed.
 */
public class ObjectBeforeChangeEvent extends ObjectChangeEvent {
    private IObject object;

    /**
     * The action and local-change flag go to the base event; this class adds the object as it was
     * before the change.
     */
    public ObjectBeforeChangeEvent(IConnection connection, IObject object, int action, boolean isLocallyChanged) {
        super(connection, action, isLocallyChanged);
        this.object = object;
    }
    
    public IObject getObject() {
        return object;
    }
    
}
