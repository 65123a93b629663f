/*
 * Stores an account, a computer and an invitation through one connection, then reads them back
 * through a second connection for ann in the same space, so the typed and by-name values are
 * checked as another connection sees them. The account is then reset, shared into a second space,
 * and deleted from each space in turn. The second test stores a memo under one model jar, shuts
 * down, and reopens the same database with the next jar. Looking the memo up there must throw
 * rather than return null.
 */
package com.belmemex.objectmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belmemex.gstest.Memo;
import com.belmemex.models.base.DynamicSpace;
import com.belmemex.models.personal.Account;
import com.belmemex.models.personal.Computer;
import com.belmemex.models.personal.Invitation;
import com.belmemex.repository.ObjectId;

import java.io.File;
import java.util.Date;

import org.junit.Test;

/**
 * Objects of several classes with typed properties are stored, found, reset, shared and
 * deleted.
 */
public class ObjectStoreTest extends ObjectManagerTestSupport {

    @Test
    public void storeFindResetShareAndDelete() throws Exception {
        IConnection conn = newConnection();
        IObjectManager om = conn.getObjectManager();
        Account account = Account.newAccountInstance(conn);
        account.setFullName("Ann Smith");
        account.setStatus(new Integer(7));
        account.setIsRegistered(Boolean.TRUE);
        // The object counts as persistent only after its first store.
        assertFalse(account.isPersistent());
        account.store();
        assertTrue(account.isPersistent());
        Computer computer = Computer.newComputerInstance(conn);
        computer.setIsCurrent(Boolean.FALSE);
        computer.store();
        Invitation invitation = (Invitation) conn.newObjectInstance(Invitation.class);
        invitation.setProperty("status", new Integer(2));
        invitation.store();
        // The creation time is taken after the store so it can be compared with the value the
        // second connection reads.
        Date created = account.getCreationTime();
        assertEquals(conn.getUser(), account.getCreatedBy());

        IConnection other = om.getConnection("ann", "secret", conn.getDynamicSpace());
        Account found = (Account) other.getByObjectId(account.getId());
        // The value set through setFullName is read back by its property name "fullName".
        assertEquals("Ann Smith", found.getProperty("fullName"));
        assertEquals(new Integer(7), found.getStatus());
        assertEquals(Boolean.TRUE, found.getIsRegistered());
        assertEquals(created, found.getCreationTime());
        assertEquals(Boolean.FALSE, ((Computer) other.getByObjectId(computer.getId())).getIsCurrent());
        assertEquals(new Integer(2), other.getByObjectId(invitation.getId()).getProperty("status"));

        found.setFullName("changed");
        // resetObject drops the unsaved change and restores the stored name.
        other.resetObject(found);
        assertEquals("Ann Smith", found.getProperty("fullName"));

        DynamicSpace second = om.addDynamicSpace("second", null, null);
        second.addUser("ann", "secret");
        // The account is stored again after sharing, before a connection in the second space looks
        // for it.
        account.share(second);
        account.store();
        IConnection inSecond = om.getConnection("ann", "secret", second);
        // Only the account was shared, so the second space sees exactly one account and no
        // computer.
        assertEquals(1, inSecond.getCollectionByOql(Account.class, null, null).size());
        assertNull(inSecond.getByObjectId(computer.getId()));

        // Deleting in the first space leaves the shared copy, which the second space still counts
        // as one account; only the delete through inSecond brings its count to 0.
        conn.delete(account, false);
        assertNull(conn.getByObjectId(account.getId()));
        assertEquals(1, inSecond.getCollectionByOql(Account.class, null, null).size());
        inSecond.delete(inSecond.getByObjectId(account.getId()));
        assertEquals(0, inSecond.getCollectionByOql(Account.class, null, null).size());
        // The id is taken before the delete so the lookup afterwards can use it.
        ObjectId id = computer.getId();
        conn.deleteByObjectId(id);
        assertNull(conn.getByObjectId(id));
    }

    @Test
    public void anObjectThatCannotBeReadIsNotTakenForMissing() throws Exception {
        // Both object managers below open this one database path.
        String db = new File(temp.newFolder(), "team").getPath();
        ClassLoader loader = getClass().getClassLoader();
        IObjectManager om = GlobalSpaceTest.jarObjectManager(db, GlobalSpaceTest.modelJar("1"), loader);
        om.addDynamicSpace("work", null, null).addUser("ann", "secret");
        IObject memo = om.getConnection("ann", "secret", om.getDynamicSpace("work")).newObjectInstance(Memo.class);
        memo.store();
        // Shut down before the same database is reopened with the model's next jar.
        om.shutdown();

        // the model's next version, opened before its database is updated, can't read the memo
        IObjectManager next = GlobalSpaceTest.jarObjectManager(db, GlobalSpaceTest.modelJar("2"), loader);
        IConnection conn = next.getConnection("ann", "secret", next.getDynamicSpace("work"));
        // The lookup must end in OmRuntimeException; fail() marks a return of any kind, null
        // included.
        try {
            conn.getByObjectId(memo.getId());
            fail();
        } catch (OmRuntimeException e) {
        }
    }
}
