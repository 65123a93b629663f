package com.belmemex.models.base;

/**
 * Flat value form of UserGroup, with its users and rights.
 */
public class UserGroupVO extends AObjectVO {
    public String name;
    public String description;
    public java.util.Collection userListByUserToUserGroup;
    public java.util.Collection userRightListByUserGroupToUserRight;
}
