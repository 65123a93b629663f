/*
 * Links accounts to computers and users to groups from either side, then stores them. The links
 * are checked as a second connection reads them back, and after removals and re-linking. Folders
 * are built into a three-level tree holding one document, and deleting the root removes everything
 * under it. A box and its item from the test model are deleted together.
 */
package com.belmemex.objectmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmemex.models.base.BObject;
import com.belmemex.models.base.Folder;
import com.belmemex.models.base.User;
import com.belmemex.models.base.UserGroup;
import com.belmemex.models.personal.Account;
import com.belmemex.models.personal.Computer;
import com.belmemex.objectmanager.omtest.Box;
import com.belmemex.objectmanager.omtest.Item;

import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

/**
 * One-to-many and many-to-many relations both ways, auto-delete and the folder tree.
 */
public class RelationTest extends ObjectManagerTestSupport {

    @Test
    public void oneToManyBothWays() throws Exception {
        IConnection conn = newConnection();
        Account account = Account.newAccountInstance(conn);
        Computer pc = Computer.newComputerInstance(conn);
        Computer laptop = Computer.newComputerInstance(conn);
        // One computer is linked from the account's side and the other from its own side; both
        // must appear in the account's list once read back.
        account.addComputerByAccountComputers(pc);
        laptop.setAccountByAccountComputers(account);
        account.store();
        pc.store();
        laptop.store();

        IConnection other = conn.getObjectManager().getConnection("ann", "secret", conn.getDynamicSpace());
        Account found = (Account) other.getByObjectId(account.getId());
        assertEquals(2, found.getComputerByAccountComputers().size());
        assertEquals(found, ((Computer) other.getByObjectId(laptop.getId())).getAccountByAccountComputers());

        // The link is removed from the account's side only, then both ends are stored; afterwards
        // the computer's account reads null.
        found.removeComputerByAccountComputers((Computer) other.getByObjectId(pc.getId()));
        found.store();
        other.getByObjectId(pc.getId()).store();
        assertEquals(Collections.singleton(laptop), found.getComputerByAccountComputers());
        assertNull(((Computer) other.getByObjectId(pc.getId())).getAccountByAccountComputers());
    }

    @Test
    public void settingAnotherAccountUnlinksTheOldOne() throws Exception {
        IConnection conn = newConnection();
        Account x = Account.newAccountInstance(conn);
        Account y = Account.newAccountInstance(conn);
        Computer pc = Computer.newComputerInstance(conn);
        pc.setAccountByAccountComputers(x);
        x.store();
        y.store();
        pc.store();
        // Re-pointing pc at y empties x's list without x being changed directly.
        pc.setAccountByAccountComputers(y);
        pc.store();
        assertTrue(x.getComputerByAccountComputers().isEmpty());
        assertEquals(Collections.singleton(pc), y.getComputerByAccountComputers());
    }

    @Test
    public void manyToManyBothWays() throws Exception {
        IConnection conn = newConnection();
        User ann = conn.getUser();
        UserGroup staff = UserGroup.newInstance(conn);
        staff.setName("staff");
        UserGroup admins = UserGroup.newInstance(conn);
        admins.setName("admins");
        // Staff is joined from the user's side and admins from the group's side; both show on ann.
        ann.addUserGroup(staff);
        admins.addUser(ann);
        staff.store();
        admins.store();
        ann.store();

        IConnection other = conn.getObjectManager().getConnection("ann", "secret", conn.getDynamicSpace());
        User found = other.getUser();
        assertEquals(2, found.getUserGroups().size());
        UserGroup foundStaff = (UserGroup) other.getByObjectId(staff.getId());
        assertEquals(Collections.singleton(found), foundStaff.getUsers());

        // Removed from the group's side; the user then lists only admins and the group has no
        // users.
        foundStaff.removeUser(found);
        foundStaff.store();
        found.store();
        assertEquals(Collections.singleton(admins), found.getUserGroups());
        assertTrue(foundStaff.getUsers().isEmpty());
    }

    @Test
    public void newUserInNewGroupIsLinkedOnce() throws Exception {
        IConnection conn = newConnection();
        User bob = User.newInstance(conn);
        UserGroup staff = UserGroup.newInstance(conn);
        staff.addUser(bob);
        staff.store();
        bob.store();
        // The query follows the user-to-group relation by the group's id and must return bob and
        // no other user.
        assertEquals(Collections.singleton(bob), new HashSet(conn.getCollectionByOql(User.class,
                "userGroupListByUserToUserGroup.id = $1", new Object[] {staff.getId()})));
    }

    @Test
    public void folderTreeAndAutoDelete() throws Exception {
        IConnection conn = newConnection();
        Folder root = Folder.newInstance(conn);
        root.setName("root");
        Folder child = Folder.newInstance(conn);
        // The name is generated against root's children, which are still empty here; the path
        // check below uses whatever name results.
        child.setName(child.generateUniqueName(root.getChildren()));
        root.addChild(child);
        Folder grandChild = Folder.newInstance(conn);
        grandChild.setName("leaf");
        grandChild.setParent(child);
        BObject doc = (BObject) conn.newObjectInstance(BObject.class);
        doc.store();
        // The document is stored before it is added to the child folder, and all four objects are
        // stored after the links are made.
        child.addObject(doc);
        root.store();
        child.store();
        grandChild.store();
        doc.store();

        // The full path puts a backslash before each name from the root down: "\root\" + child
        // name + "\leaf".
        assertEquals("\\root\\" + child.getName() + "\\leaf", grandChild.getFullPath());
        assertEquals(grandChild, root.findFolderRecursivelyById(grandChild.getId()));
        // No child of root is named "other", so the name is unique.
        assertTrue(root.isNameUnique("other", root.getChildren()));
        assertEquals(Collections.singleton(child), doc.getFolders());

        // Deleting the root with false removes the child, the grandchild and the document in the
        // child, leaving no folders.
        root.delete(false);
        assertNull(conn.getByObjectId(grandChild.getId()));
        assertNull(conn.getByObjectId(doc.getId()));
        assertEquals(0, conn.getCollectionByOql(Folder.class, null, null).size());
    }

    @Test
    public void autoDeleteTakesTheItemsWithTheirBox() throws Exception {
        // The connection is opened for the omtest model package, which holds Box and Item.
        IConnection conn = newConnection("com.belmemex.objectmanager.omtest");
        IObject box = conn.newObjectInstance(Box.class);
        IObject item = conn.newObjectInstance(Item.class);
        // The link is made under relation "BoxItems" with role "items" and read back from the
        // item's side under role "box".
        box.addObjectByRelation("BoxItems", "items", item);
        box.store();
        item.store();
        assertEquals(box, conn.getByObjectId(item.getId()).getObjectByRelation("BoxItems", "box"));

        // Deleting the box deletes its item too.
        conn.delete(box);
        assertNull(conn.getByObjectId(box.getId()));
        assertNull(conn.getByObjectId(item.getId()));
    }
}
