package com.belmemex.objectmanager;

import java.io.ObjectInputStream;

/**
 * Applies a change packet read from the stream.
 */
public interface IChangesReceiver {

    public void processData(ObjectInputStream in);
}
