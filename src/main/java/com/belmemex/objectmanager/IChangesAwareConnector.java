package com.belmemex.objectmanager;

import java.io.File;

/**
 * Carries the changes of a connection to other peers: each store and delete hands it a
 * packet file; the changes coming back go to the receiver.
 */
public interface IChangesAwareConnector {

    public void setChangesReceiver(IChangesReceiver receiver);

    public void sendData(File packetFile);
}
