/*
 * Each check or grant names a right in one of three ways: by item descriptor, by item name, or by
 * a class and an action name. Rights go to a user or to a user group.
 */
package com.belmemex.objectmanager;

import com.belmemex.models.base.User;
import com.belmemex.models.base.UserGroup;
import com.belmemex.repository.runtime.IPermissionItemDescriptor;

import java.util.Collection;

/**
 * Answers whether the connection's user may do something, and grants and revokes rights.
 */
public interface IPermissionManager {

    public boolean isPermitted(String permissionItem);

    public boolean isPermitted(IPermissionItemDescriptor item);

    /**
     * The class may be given as a Class here or by its name in the next overload.
     */
    public boolean isPermitted(Class clazz, String action);

    public boolean isPermitted(String clazz, String action);

    /**
     * The collection is raw, so this signature does not fix the type of its elements.
     */
    public boolean isAllPermitted(Collection permissionItemList);

    public void grant(User user, IPermissionItemDescriptor item);

    public void grant(User user, Class clazz, String action);

    public void grant(UserGroup group, IPermissionItemDescriptor item);

    public void grant(UserGroup group, Class clazz, String action);

    public void revoke(User user, IPermissionItemDescriptor item);

    public void revoke(UserGroup group, IPermissionItemDescriptor item);

    public void clearRights(User user, IPermissionItemDescriptor item);

    public void clearRights(UserGroup group, IPermissionItemDescriptor item);
}
