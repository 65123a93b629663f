/*
 * Opens a second database whose work space takes the id of conn's space, and registers a Carrier
 * on each connection. Each store on conn yields a packet file whose bytes the outgoing carrier
 * keeps. deliverTo then feeds the oldest packet to the receiver of the carrier on conn2. Insert,
 * update (binary data included), a conflicting update settled by NewerWins, and delete are each
 * checked by querying the second database.
 */
package com.belmemex.objectmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmemex.models.base.DynamicSpace;
import com.belmemex.models.personal.NotificationData;
import com.belmemex.objectmanager.version.ConcurrentVersionsService;
import com.belmemex.objectmanager.version.IConflictResolver;
import com.belmemex.objectmanager.version.IObjectVersion;
import com.belmemex.repository.LongBinaryItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

/**
 * The packets a connection hands its connector are applied by a connection to another
 * database; an older update is refused by the registered conflict resolver.
 */
public class ReplicationTest extends ObjectManagerTestSupport {

    /** Keeps the packet files' content; hands packets to its receiver. */
    static class Carrier implements IChangesAwareConnector {
        /**
         * Set through setChangesReceiver; deliverTo uses the target carrier's receiver, so that
         * carrier must already be registered with a connection.
         */
        IChangesReceiver receiver;
        /**
         * Packets are byte arrays in the order sent; index 0 is the oldest.
         */
        List packets = new ArrayList();

        public void setChangesReceiver(IChangesReceiver receiver) {
            this.receiver = receiver;
        }

        public void sendData(File packetFile) {
            try {
                // The file's bytes are kept rather than the File itself.
                byte[] data = new byte[(int) packetFile.length()];
                FileInputStream in = new FileInputStream(packetFile);
                in.read(data);
                in.close();
                packets.add(data);
            } catch (Exception e) {
                // sendData declares no checked exceptions, so failures are rethrown unchecked.
                throw new RuntimeException(e);
            }
        }

        /** Applies the oldest packet not yet applied. */
        void deliverTo(Carrier other) throws Exception {
            // remove(0) takes the oldest packet, which is read as a Java serialization stream; an
            // empty list throws.
            other.receiver.processData(new ObjectInputStream(new ByteArrayInputStream((byte[]) packets.remove(0))));
        }
    }

    /** Refuses every incoming version older than the current one. */
    static class NewerWins implements IConflictResolver {
        int calls;

        public long resolve(IObjectVersion current, IObjectVersion incoming) {
            calls++;
            // Incoming minus current version: for example 4 - 5 = -1 for an older incoming
            // version, and 0 when they are equal.
            return incoming.getVersion() - current.getVersion();
        }

        /**
         * add and remove return false, support returns true, and every resolve call is counted.
         */
        public boolean add(IObjectVersion obj) {
            return false;
        }

        public boolean remove(IObjectVersion obj) {
            return false;
        }

        public boolean support(IObjectVersion obj) {
            return true;
        }
    }

    /** Reads the database: the one object of the key, or null. */
    static NotificationData find(IConnection conn, String key) {
        Collection found = conn.getCollectionByOql(NotificationData.class, "key = $1", new Object[] { key });
        // A key may match at most one object.
        assertTrue(found.size() < 2);
        return found.isEmpty() ? null : (NotificationData) found.iterator().next();
    }

    @Test
    public void packetsInsertUpdateAndDelete() throws Exception {
        IConnection conn = newConnection();
        IObjectManager om2 = objectManager(temp.newFolder());
        // The third argument gives this space the id of conn's space, so packets from conn apply
        // to it.
        DynamicSpace space2 = om2.addDynamicSpace("work", null, conn.getDynamicSpace().getId());
        space2.addUser("ann", "secret");
        IConnection conn2 = om2.getConnection("ann", "secret", space2);
        Carrier out = new Carrier();
        Carrier in = new Carrier();
        conn.registerChangesAwareConnector(out);
        conn2.registerChangesAwareConnector(in);

        NotificationData note = NotificationData.newNotificationDataInstance(conn);
        note.setKey("k1");
        note.setData(new LongBinaryItem("data", "first".getBytes()));
        note.store();
        // One store produces exactly one packet.
        assertEquals(1, out.packets.size());
        out.deliverTo(in);
        NotificationData copy = find(conn2, "k1");
        assertEquals(note, copy);
        assertEquals("first", new String(copy.getData().getData()));
        // The copy's binary data is written into the second database's binaries folder.
        assertEquals(om2.getBinariesFolder(), copy.getData().getFile().getParentFile());

        note.setKey("k2");
        note.setData(new LongBinaryItem("data", "second".getBytes()));
        note.store();
        out.deliverTo(in);
        copy = find(conn2, "k2");
        assertEquals(note, copy);
        assertEquals("second", new String(copy.getData().getData()));

        NewerWins resolver = new NewerWins();
        ConcurrentVersionsService.getInstance().register(resolver);
        try {
            // Both sides change and are stored, the copy after the note, so the note's packet
            // meets a newer copy. The resolver is called once and conn2 keeps "newer".
            note.setKey("old");
            note.store();
            copy.setKey("newer");
            copy.store();
            out.deliverTo(in);
            assertEquals(1, resolver.calls);
            assertEquals(copy, find(conn2, "newer"));
        } finally {
            // Unregistered in finally so the resolver does not stay with the shared service
            // instance.
            ConcurrentVersionsService.getInstance().unregister(resolver);
        }

        // The delete packet removes the copy even though its key was kept by the conflict.
        conn.delete(note);
        out.deliverTo(in);
        assertNull(find(conn2, "newer"));
        assertNull(conn2.getByObjectId(note.getId()));
    }
}
