/*
 * Computes which permission items the connection's user may use, answers permission checks from
 * that cached set, and writes grant, revoke and clear records onto users and groups. The
 * constructor fills the set once through initGrantedOperations, which reloads the user through the
 * connection and folds group rights and then the user's own rights into it. The isPermitted
 * overloads turn their argument into a permission item and test membership: they use it directly,
 * use a descriptor's toString, or look the item up by class and action in the repository. The
 * grant, revoke and clearRights methods only change and store the User or UserGroup; the cached
 * set changes only when initGrantedOperations runs again.
 */
package com.belmemex.objectmanager.ojb;

import com.belmemex.models.base.User;
import com.belmemex.models.base.UserGroup;
import com.belmemex.models.base.UserRight;
import com.belmemex.objectmanager.IConnection;
import com.belmemex.objectmanager.IPermissionManager;
import com.belmemex.repository.runtime.IPermissionDescriptor;
import com.belmemex.repository.runtime.IPermissionItemDescriptor;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class PermissionManagerImpl
    implements IPermissionManager
{
    private IConnection connection;
    private Set granted = new HashSet();

    public PermissionManagerImpl(IConnection connection)
    {
        this.connection = connection;
        this.initGrantedOperations();
    }

    void initGrantedOperations()
    {
        User user = connection.getUser();
        // The user is fetched again by its id, and the rights below are read from that fetched
        // object. If the lookup gives null, the method returns before clearing, so the set keeps
        // its previous contents.
        user = (User) connection.getByObjectId(user.getId());
        if (user == null)
            return;

        granted.clear();

        // group rights first, then the user's own rights override them
        Iterator groups = user.getUserGroups().iterator();
        // For one item, a later right overrides an earlier one, in the iteration order of the
        // group collection. If one group permits X and a group iterated after it denies X, X ends
        // up absent; a permitting right on the user itself then puts X back.
        while (groups.hasNext())
        {
            UserGroup group = (UserGroup)groups.next();
            Iterator it = group.getUserRights().iterator();
            while (it.hasNext())
            {
                UserRight element = (UserRight)it.next();
                if (element.getIsPermitted())
                {
                    granted.add(element.getPermissionItem());
                }
                else
                {
                    granted.remove(element.getPermissionItem());
                }
            }
        }

        Iterator it = user.getUserRights().iterator();
        while (it.hasNext())
        {
            UserRight element = (UserRight)it.next();
            if (element.getIsPermitted())
            {
                granted.add(element.getPermissionItem());
            }
            else
            {
                granted.remove(element.getPermissionItem());
            }
        }
    }

    private IPermissionItemDescriptor getItemDescriptor(Class clazz, String action)
    {
        IPermissionItemDescriptor result = null;
        IPermissionDescriptor permission = connection.getRepositoryDescriptor().getPermission(clazz);
        if (permission != null)
            result = permission.getPermissionItem(action);
        return result;
    }

    public boolean isPermitted(String permissionItem)
    {
        return granted.contains(permissionItem);
    }

    public boolean isPermitted(IPermissionItemDescriptor item)
    {
        boolean result = false;
        if (item!=null)
            result = granted.contains(item.toString());
        return result;
    }

    public boolean isPermitted(Class clazz, String action)
    {
        boolean result = false;
        // A class with no permission descriptor, or with no item for the action, counts as not
        // permitted.
        IPermissionItemDescriptor item = getItemDescriptor(clazz, action);
        if (item != null)
            result = isPermitted(item);
        return result;
    }

    public boolean isPermitted(String clazz, String action)
    {
        boolean result = false;
        IPermissionDescriptor permission = connection.getRepositoryDescriptor().getPermission(clazz);
        if (permission != null)
        {
            IPermissionItemDescriptor item = permission.getPermissionItem(action);
            // getPermissionItem may give null here; isPermitted(IPermissionItemDescriptor) then
            // returns false.
            result = isPermitted(item);
        }
        return result;
    }

    public boolean isAllPermitted(Collection permissionItemList)
    {
        boolean result = false;
        if (permissionItemList != null)
            result = granted.containsAll(permissionItemList);
        return result;
    }

    public void grant(User user, IPermissionItemDescriptor item)
    {
        // Any denying record for the item is removed before the permitting one is added, so no
        // denying record is left beside it. store persists the user, but the cached set is not
        // updated.
        user.removeUserRight(item, false);
        user.addUserRight(item, true);
        user.store();
    }

    public void grant(User user, Class clazz, String action)
    {
        IPermissionItemDescriptor item = getItemDescriptor(clazz, action);
        grant(user, item);
    }

    public void grant(UserGroup group, IPermissionItemDescriptor item)
    {
        group.removeUserRight(item, false);
        group.addUserRight(item, true);
        group.store();
    }

    public void grant(UserGroup group, Class clazz, String action)
    {
        IPermissionItemDescriptor item = getItemDescriptor(clazz, action);
        grant(group, item);
    }

    public void revoke(User user, IPermissionItemDescriptor item)
    {
        // This mirrors grant: the permitting record is dropped and a denying one is added, so the
        // user's own denial overrides any group permission when the set is rebuilt.
        user.removeUserRight(item, true);
        user.addUserRight(item, false);
        user.store();
    }

    public void revoke(UserGroup group, IPermissionItemDescriptor item)
    {
        group.removeUserRight(item, true);
        group.addUserRight(item, false);
        group.store();
    }

    public void clearRights(User user, IPermissionItemDescriptor item)
    {
        // With both records gone, the user has no right of its own for the item, so
        // initGrantedOperations leaves the outcome to the group rights.
        user.removeUserRight(item, true);
        user.removeUserRight(item, false);
        user.store();
    }

    public void clearRights(UserGroup group, IPermissionItemDescriptor item)
    {
        // With both records gone, this group no longer adds or removes the item when a member's
        // set is built.
        group.removeUserRight(item, true);
        group.removeUserRight(item, false);
        group.store();
    }
}
