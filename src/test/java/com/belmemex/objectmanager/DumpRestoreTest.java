/*
 * Links an account to a computer in the space from newConnection, dumps that connection to bytes,
 * and restores the bytes into a new space of a second, empty database. Through ann's connection to
 * the restored space, every object of the first space must be present. The account must keep its
 * full name, its creator and its computer relation, and the relation must be readable from both
 * ends.
 */
package com.belmemex.objectmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belmemex.models.base.AObject;
import com.belmemex.models.base.DynamicSpace;
import com.belmemex.models.personal.Account;
import com.belmemex.models.personal.Computer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Collections;

import org.junit.Test;

/**
 * A space's dump restored into an empty database of the same model.
 */
public class DumpRestoreTest extends ObjectManagerTestSupport {

    @Test
    public void dumpRestoresObjectsAndRelations() throws Exception {
        IConnection conn = newConnection();
        Account account = Account.newAccountInstance(conn);
        account.setFullName("Ann Smith");
        Computer pc = Computer.newComputerInstance(conn);
        pc.setName("pc");
        account.addComputerByAccountComputers(pc);
        account.store();
        pc.store();
        ByteArrayOutputStream dump = new ByteArrayOutputStream();
        // Dumped to memory, so that restore can read the same bytes back without a file.
        conn.dump(dump);

        IObjectManager om = objectManager(temp.newFolder());
        DynamicSpace restored = om.addDynamicSpace("restored", null, null);
        om.restore(restored, new ByteArrayInputStream(dump.toByteArray()));

        // Only "restored" was added to this database, yet a space named "work" now exists, so the
        // restore brings the source space's name along.
        assertNotNull(om.getDynamicSpace("work"));
        // Ann's login from the source space works on the restored one, so users travel with the
        // dump.
        IConnection back = om.getConnection("ann", "secret", restored);
        Collection all = conn.getCollectionByOql(AObject.class, null, null);
        // The count of 4 covers more than the account and computer made here; containsAll then
        // requires each of them in the restored space.
        assertEquals(4, all.size());
        assertTrue(back.getCollectionByOql(AObject.class, null, null).containsAll(all));
        Collection accounts = back.getCollectionByOql(Account.class, null, null);
        assertEquals(Collections.singleton(account), accounts);
        Account found = (Account) accounts.iterator().next();
        assertEquals("Ann Smith", found.getProperty("fullName"));
        // The restored account's creator equals the user of the restored connection, so the
        // creator link survives the restore.
        assertEquals(back.getUser(), found.getCreatedBy());
        assertEquals(Collections.singleton(pc), found.getComputerByAccountComputers());
        Computer foundPc = (Computer) back.getByObjectId(pc.getId());
        assertEquals("pc", foundPc.getName());
        assertEquals(found, foundPc.getAccountByAccountComputers());
    }
}
