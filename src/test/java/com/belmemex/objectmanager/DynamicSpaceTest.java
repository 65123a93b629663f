/*
 * Exercises an object manager's spaces: adding them and looking them up by name and id, users per
 * space, default user groups, and connections. Connections must open, fail on a wrong password or
 * an unknown login, and refuse queries once closed. Dropping a space is checked as well. A second
 * test has a user of another space delete that space without the permanent flag; an account shared
 * into it must survive, left only in its first space.
 */
package com.belmemex.objectmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belmemex.models.base.DynamicSpace;
import com.belmemex.models.base.User;
import com.belmemex.models.base.UserGroup;
import com.belmemex.models.personal.Account;

import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

/**
 * Dynamic spaces, users, default user groups and connections.
 */
public class DynamicSpaceTest extends ObjectManagerTestSupport {

    @Test
    public void spacesUsersGroupsAndConnections() throws Exception {
        IObjectManager om = objectManager(temp.newFolder());
        DynamicSpace a = om.addDynamicSpace("a", "first", null);
        DynamicSpace b = om.addDynamicSpace("b", "second", null);
        assertEquals(2, om.getDynamicSpaces().size());
        assertEquals(a, om.getDynamicSpace("a"));
        assertEquals("second", om.getDynamicSpace(b.getId()).getDescription());
        // An unknown name gives null rather than an exception.
        assertNull(om.getDynamicSpace("none"));

        User ann = a.addUser("ann", "secret");
        b.addUser("bob", null);
        assertEquals(ann, a.getUserByLoginName("ann"));
        // Users belong to one space: bob was added to b, so a does not find him.
        assertNull(a.getUserByLoginName("bob"));
        a.createDefaultUserGroups();
        UserGroup managers = a.getManagerUserGroup();
        // The counts 23, 15 and 4 pin the number of rights createDefaultUserGroups gives the
        // manager, participant and guest groups; changing the default rights changes these
        // numbers.
        assertEquals(23, managers.getUserRights().size());
        assertEquals(15, a.getParticipantUserGroup().getUserRights().size());
        assertEquals(4, a.getGuestUserGroup().getUserRights().size());

        IConnection conn = om.getConnection("ann", "secret", a);
        assertEquals(ann, conn.getUser());
        assertEquals(a, conn.getDynamicSpace());
        assertTrue(conn.isOpened());
        // Bob was added with a null password and still connects with an empty string.
        assertNotNull(om.getConnection("bob", "", b).getUser());
        try {
            // A wrong password and an unknown login fail with different exception types and
            // messages.
            om.getConnection("ann", "wrong", a);
            fail();
        } catch (IncorrectPasswordException e) {
            assertEquals("Incorrect password", e.getMessage());
        }
        try {
            om.getConnection("nobody", null, a);
            fail();
        } catch (UserNotFoundException e) {
            assertEquals("User nobody is not found", e.getMessage());
        }

        conn.close();
        assertFalse(conn.isOpened());
        // Reaching the empty catch is the pass; any query on a closed connection must throw
        // ConnectionClosedException.
        try {
            conn.getCollectionByOql(User.class, null, null);
            fail();
        } catch (ConnectionClosedException e) {
        }

        om.dropDynamicSpace(b);
        assertNull(om.getDynamicSpace("b"));
        assertEquals(1, om.getDynamicSpaces().size());
        // Dropping b leaves a's users as they were: ann is still its only user.
        assertEquals(1, a.getUsers().size());
    }

    @Test
    public void spaceDeletedNotPermanentlyKeepsItsObjects() throws Exception {
        IConnection conn = newConnection();
        DynamicSpace b = conn.getObjectManager().addDynamicSpace("b", null, null);
        b.addUser("bob", null);
        Account account = Account.newAccountInstance(conn);
        // share puts the account into space b as well, so it belongs to two spaces before the
        // delete.
        account.share(b);
        account.store();

        IConnection inB = conn.getObjectManager().getConnection("bob", null, b);
        // With the false flag the space is deleted without a permanent purge. The account, read
        // through the first connection, must remain and list only that connection's space.
        inB.delete(inB.getDynamicSpace(), false);
        IObject kept = conn.getByObjectId(account.getId());
        assertNotNull(kept);
        assertEquals(Collections.singleton(conn.getDynamicSpace()), new HashSet(kept.getDynamicSpaces()));
    }
}
