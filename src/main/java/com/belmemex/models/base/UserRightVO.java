package com.belmemex.models.base;

/**
 * Flat value form of UserRight. The owning user or group is kept by id only.
 */
public class UserRightVO extends AObjectVO {
    public Boolean isPermitted;
    public String permissionItem;
    public com.belmemex.repository.ObjectId userByUserToUserRight__id;
    public com.belmemex.repository.ObjectId userGroupByUserGroupToUserRight__id;
}
