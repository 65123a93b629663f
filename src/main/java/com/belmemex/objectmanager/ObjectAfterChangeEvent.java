package com.belmemex.objectmanager;

/**
 * ObjectAfterChangeEvent is a subclass of the {@link ObjectChangeEvent}
 * that carries the data object after it was changed.
 */
public class ObjectAfterChangeEvent extends ObjectChangeEvent {
    private IObject object;

    /**
     * The action and local-change flag go to the base event; this class adds the changed object.
     */
    public ObjectAfterChangeEvent(IConnection connection, IObject object, int action, boolean isLocallyChanged) {
        super(connection, action, isLocallyChanged);
        this.object = object;
    }

    public IObject getObject() {
        return object;
    }

}
