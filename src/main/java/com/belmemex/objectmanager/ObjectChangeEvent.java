package com.belmemex.objectmanager;

/**
 * An object's change: its action (INSERT, UPDATE or DELETE), the connection it went through,
 * and whether it was made locally or came from another peer.
 */
public class ObjectChangeEvent {
    public static final int INSERT = 0;
    public static final int UPDATE = 1;
    public static final int DELETE = 2;

    private IConnection connection;
    private int action;
    private boolean isLocallyChanged;

    public ObjectChangeEvent(IConnection connection, int action, boolean isLocallyChanged) {
        this.connection = connection;
        this.action = action;
        this.isLocallyChanged = isLocallyChanged;
    }

    public IConnection getConnection() {
        return connection;
    }

    public int getAction() {
        return action;
    }

    public boolean isLocallyChanged() {
        return isLocallyChanged;
    }
}
