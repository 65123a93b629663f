/*
 * Ann grants and revokes rights for herself and for the guest group, and bob, a guest member, gets
 * one right of his own. A new object manager is then opened on the same folder, and both users'
 * rights are checked as read back from the database. Rights are asked for by class and action, by
 * entity and action names, by the full "Entity.Action" name, or by descriptor.
 */
package com.belmemex.objectmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmemex.models.base.DynamicSpace;
import com.belmemex.models.base.Folder;
import com.belmemex.models.base.Sequence;
import com.belmemex.models.base.User;
import com.belmemex.models.base.UserGroup;
import com.belmemex.models.base.UserOption;
import com.belmemex.repository.runtime.IPermissionItemDescriptor;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Rights granted and revoked for users and user groups, kept in the database.
 */
public class PermissionTest extends ObjectManagerTestSupport {

    @Test
    public void grantRevokeAndPersist() throws Exception {
        File folder = temp.newFolder();
        IObjectManager om = objectManager(folder);
        DynamicSpace space = om.addDynamicSpace("work", null, null);
        space.addUser("ann", "secret");
        User bob = space.addUser("bob", "pw");
        // The default groups must exist before the guest group can be fetched; bob and the group
        // are each stored after being linked.
        space.createDefaultUserGroups();
        UserGroup guests = space.getGuestUserGroup();
        bob.addUserGroup(guests);
        bob.store();
        guests.store();

        IConnection conn = om.getConnection("ann", "secret", space);
        IPermissionManager pm = conn.getPermissionManager();
        User ann = conn.getUser();
        // Permission items are looked up by their "Entity.Action" name.
        IPermissionItemDescriptor invite = conn.getRepositoryDescriptor().getPermissionItem("DynamicSpace.InviteUser");
        assertFalse(pm.isPermitted(Sequence.class, "View"));
        pm.grant(ann, Sequence.class, "View");
        pm.grant(ann, invite);
        assertTrue(pm.isPermitted(Sequence.class, "View"));
        assertFalse(pm.isPermitted(UserOption.class, "View"));
        assertTrue(pm.isPermitted("DynamicSpace", "InviteUser"));
        // isAllPermitted holds only when every named item is permitted; the item's string form and
        // its plain name are both accepted, and an empty list gives true.
        assertTrue(pm.isAllPermitted(Arrays.asList(new String[] { invite.toString(), "DynamicSpace.InviteUser" })));
        assertTrue(pm.isAllPermitted(Collections.EMPTY_LIST));
        pm.revoke(ann, invite);
        assertFalse(pm.isPermitted(invite));
        assertFalse(pm.isAllPermitted(Collections.singleton(invite.toString())));

        UserGroup group = (UserGroup) conn.getByObjectId(guests.getId());
        pm.grant(group, Folder.class, "View");
        pm.grant(group, invite);
        IPermissionItemDescriptor taskView = conn.getRepositoryDescriptor().getPermissionItem("Task.View");
        // Task.View and Document.View are revoked for the group, then Task.View is granted to bob
        // himself.
        pm.revoke(group, taskView);
        pm.revoke(group, conn.getRepositoryDescriptor().getPermissionItem("Document.View"));
        pm.grant((User) conn.getByObjectId(bob.getId()), taskView);
        conn.close();

        IObjectManager again = objectManager(folder);
        DynamicSpace work = again.getDynamicSpace("work");
        IPermissionManager annRights = again.getConnection("ann", "secret", work).getPermissionManager();
        assertTrue(annRights.isPermitted(Sequence.class, "View"));
        // Ann keeps Sequence.View after the reopen, and her revoked InviteUser stays revoked.
        assertFalse(annRights.isPermitted("DynamicSpace.InviteUser"));
        IPermissionManager bobRights = again.getConnection("bob", "pw", work).getPermissionManager();
        assertTrue(bobRights.isPermitted(Folder.class, "View"));
        assertFalse(bobRights.isPermitted(Folder.class, "Create"));
        // Bob gets Folder.View and InviteUser through the guest group and Task.View through his
        // own grant despite the group's revoke. Document.View stays revoked, Discussion.View holds
        // though this test never grants it, and Sequence.View was granted to ann alone.
        assertTrue(bobRights.isPermitted("DynamicSpace", "InviteUser"));
        assertTrue(bobRights.isPermitted("Task", "View"));
        assertFalse(bobRights.isPermitted("Document", "View"));
        assertTrue(bobRights.isPermitted("Discussion", "View"));
        assertFalse(bobRights.isPermitted(Sequence.class, "View"));
    }
}
