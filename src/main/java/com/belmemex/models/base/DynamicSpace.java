/*
 * Models a space with name and description properties, into which users, user groups and other
 * objects are shared. Static helpers create a space or find one by name or id. Instance helpers
 * add users and look up users and groups by querying for objects whose dsListBySpaces.id equals
 * this space's id. createDefaultUserGroups sets up Manager, Participant and Guest groups with
 * fixed rights, and the group getters find them again by those names. Deleting a space first
 * deletes every object the query finds shared with it.
 */
package com.belmemex.models.base;

import com.belmemex.objectmanager.IConnection;
import com.belmemex.objectmanager.IObject;
import com.belmemex.repository.ObjectId;
import com.belmemex.repository.runtime.IClassDescriptor;
import com.belmemex.repository.runtime.IRepositoryDescriptor;
import com.belmemex.repository.util.UUID;

import java.util.Collection;
import java.util.Iterator;

public class DynamicSpace extends AObject {

    //---------------------------------------------------------------------------
    // Constantes
    //---------------------------------------------------------------------------
    // <editor-fold>

    public static final String USER_GROUP_MANAGER = "Manager";
    public static final String USER_GROUP_PARTICIPANT = "Participant";
    public static final String USER_GROUP_GUEST = "Guest";

    // </editor-fold>

    //---------------------------------------------------------------------------
    // Methods
    //---------------------------------------------------------------------------
    // <editor-fold>

    public String getDescription() {
        // Reads the untyped property and casts it, so a non-String value raises
        // ClassCastException; getName below does the same.
        return (String) getProperty("description");
    }

    public String getName() {
        return (String) getProperty("name");
    }

    public void setDescription(String description) {
        setProperty("description", description);
    }

    public void setName(String name) {
        setProperty("name", name);
    }

    public static DynamicSpace newInstance(IConnection conn) {
        // The cast relies on the connection returning an instance of the requested class.
        DynamicSpace object = (DynamicSpace) conn.newObjectInstance(DynamicSpace.class);
        return object;
    }

    /**
     * Returns a new UUID in hex form on each call; nothing in this class stores it.
     */
    public static String generateDomainId() {
        return UUID.generateUUIDHex();
    }
    public static DynamicSpace getDynamicSpace(IConnection connection, java.lang.String dsName) {
        // The name is bound as parameter $1. When several spaces share a name, the first element
        // in the collection's array order is returned, and null when none match.
        Collection collection =
                connection.getCollectionByOql(DynamicSpace.class,
                        "name=$1", new Object[]{dsName});
        return collection.size() > 0 ? (DynamicSpace) collection.toArray()[0] : null;
    }

    public static DynamicSpace getDynamicSpace(IConnection connection, ObjectId id) {
        // Unlike the name lookup, the id is written into the query text inside double quotes
        // rather than bound, and no parameter array is passed.
        Collection collection =
                connection.getCollectionByOql(DynamicSpace.class,
                        "id = \"" + id.toString() + "\"", null);
        return collection.size() > 0 ? (DynamicSpace) collection.toArray()[0] : null;
    }

    public User addUser(String loginname, String password) {
        // Creates, links and stores in one call: the new user is shared with this space before
        // store is called, and the stored user is returned.
        User object = User.newInstance(getConnection());
        object.setLoginName(loginname);
        object.setPassword(password);
        object.share(this);
        object.store();

        return object;
    }

    public User getUserByAccountId(String accountId) {
        IRepositoryDescriptor repositoryDescriptor = getRepositoryDescriptor();
        IClassDescriptor userClassDesc = repositoryDescriptor.getClassDescriptor(User.class);

        // Both the account id and this space's id must match, so the same account id in another
        // space is not found. With several matches, the iterator's first element is returned.
        Collection col = getConnection().getCollectionByOql(userClassDesc,"accountId=$1 and dsListBySpaces.id=$2",new Object[]{accountId, getId().toString()});
        return col.size() > 0 ? (User) col.iterator().next() : null;
    }

    public User getUserByLoginName(String loginName) {
        IRepositoryDescriptor repositoryDescriptor = getRepositoryDescriptor();
        IClassDescriptor userClassDesc = repositoryDescriptor.getClassDescriptor(User.class);

        // Uses the same scoping as getUserByAccountId, keyed on the login name.
        Collection col = getConnection().getCollectionByOql(userClassDesc,"loginName=$1 and dsListBySpaces.id=$2",new Object[]{loginName, getId().toString()});
        return col.size() > 0 ? (User) col.iterator().next() : null;
    }

    public Collection getUsers() {
        IConnection connection = getConnection();
        // Returns the query result itself, which is empty when no user is shared with this space.
        return connection.getCollectionByOql(User.class, "dsListBySpaces.id=$1",  new Object[]{getId().toString()});
    }

    public UserGroup getManagerUserGroup() {
        IRepositoryDescriptor repositoryDescriptor = getRepositoryDescriptor();
        IClassDescriptor userGroupClassDesc = repositoryDescriptor.getClassDescriptor(UserGroup.class);

        Collection col = getConnection().getCollectionByOql(userGroupClassDesc,"name=$1 and dsListBySpaces.id=$2",new Object[]{USER_GROUP_MANAGER, getId().toString()});
        // Unlike the user lookups, this returns null when zero or more than one group of this name
        // is shared with the space.
        return col.size() == 1 ? (UserGroup) col.iterator().next() : null;
    }

    public UserGroup getParticipantUserGroup() {
        IRepositoryDescriptor repositoryDescriptor = getRepositoryDescriptor();
        IClassDescriptor userGroupClassDesc = repositoryDescriptor.getClassDescriptor(UserGroup.class);

        Collection col = getConnection().getCollectionByOql(userGroupClassDesc,"name=$1 and dsListBySpaces.id=$2",new Object[]{USER_GROUP_PARTICIPANT, getId().toString()});
        // Follows the same exactly-one rule as getManagerUserGroup.
        return col.size() == 1 ? (UserGroup) col.iterator().next() : null;
    }

    public UserGroup getGuestUserGroup() {
        IRepositoryDescriptor repositoryDescriptor = getRepositoryDescriptor();
        IClassDescriptor userGroupClassDesc = repositoryDescriptor.getClassDescriptor(UserGroup.class);

        Collection col = getConnection().getCollectionByOql(userGroupClassDesc,"name=$1 and dsListBySpaces.id=$2",new Object[]{USER_GROUP_GUEST, getId().toString()});
        // Follows the same exactly-one rule as getManagerUserGroup.
        return col.size() == 1 ? (UserGroup) col.iterator().next() : null;
    }

    public void createDefaultUserGroups() {
        // Builds three groups, each shared with this space before its own store. Manager gets
        // View, Create, Modify and Delete on DynamicSpace, Folder, Task, Discussion and Document,
        // plus ChangeRights, InviteUser and UninviteUser on DynamicSpace.
        UserGroup object = UserGroup.newInstance(getConnection());
        object.setName(USER_GROUP_MANAGER);
        object.share(this);

        object.addUserRight("DynamicSpace", "ChangeRights");
        object.addUserRight("DynamicSpace",  "InviteUser");
        object.addUserRight("DynamicSpace",  "UninviteUser");
        object.addUserRight("DynamicSpace",  "View");
        object.addUserRight("DynamicSpace",  "Create");
        object.addUserRight("DynamicSpace",  "Modify");
        object.addUserRight("DynamicSpace",  "Delete");

        object.addUserRight("Folder", "View");
        object.addUserRight("Folder", "Create");
        object.addUserRight("Folder", "Modify");
        object.addUserRight("Folder", "Delete");

        object.addUserRight("Task", "View");
        object.addUserRight("Task", "Create");
        object.addUserRight("Task", "Modify");
        object.addUserRight("Task", "Delete");

        object.addUserRight("Discussion", "View");
        object.addUserRight("Discussion", "Create");
        object.addUserRight("Discussion", "Modify");
        object.addUserRight("Discussion", "Delete");

        object.addUserRight("Document", "View");
        object.addUserRight("Document", "Create");
        object.addUserRight("Document", "Modify");
        object.addUserRight("Document", "Delete");

        object.store();

        // Participant has no Delete rights. On DynamicSpace it keeps only InviteUser, View and
        // Create.
        object = UserGroup.newInstance(getConnection());
        object.setName(USER_GROUP_PARTICIPANT);
        object.share(this);

        object.addUserRight("DynamicSpace",  "InviteUser");
        object.addUserRight("DynamicSpace",  "View");
        object.addUserRight("DynamicSpace",  "Create");

        object.addUserRight("Folder", "View");
        object.addUserRight("Folder", "Create");
        object.addUserRight("Folder", "Modify");

        object.addUserRight("Task", "View");
        object.addUserRight("Task", "Create");
        object.addUserRight("Task", "Modify");

        object.addUserRight("Discussion", "View");
        object.addUserRight("Discussion", "Create");
        object.addUserRight("Discussion", "Modify");

        object.addUserRight("Document", "View");
        object.addUserRight("Document", "Create");
        object.addUserRight("Document", "Modify");

        object.store();

        // Guest gets only the View right, on DynamicSpace, Task, Discussion and Document but not
        // on Folder.
        object = UserGroup.newInstance(getConnection());
        object.setName(USER_GROUP_GUEST);
        object.share(this);

        object.addUserRight("DynamicSpace",  "View");
        object.addUserRight("Task", "View");
        object.addUserRight("Discussion", "View");
        object.addUserRight("Document", "View");

        object.store();
    }

    // </editor-fold>

    //---------------------------------------------------------------------------
    // CallBack
    //---------------------------------------------------------------------------
    // <editor-fold>

    public void doBeforeDelete(boolean isPermanently) {
        // AObject's own doBeforeDelete does nothing, so the cascade below is the whole effect.
        super.doBeforeDelete(isPermanently);
        try {
            IConnection connection = getConnection();
            // Deletes every object shared with this space the way the space itself is deleted.
            // The equals check skips the space itself if the query returns it.
            Iterator allObjects = connection.getIteratorByOql(AObject.class, "dsListBySpaces.id=$1", new Object[]{getId().toString()});
            // The iterator comes straight from the query, so objects are deleted one by one as
            // they are read.
            for (Iterator it = allObjects; it.hasNext();) {
                final IObject object = (IObject) it.next();
                if (!equals(object)) {
                    getConnection().delete(object, isPermanently);
                }
            }
        } catch (Exception e) {
            // Checked exceptions are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    // </editor-fold>

}
