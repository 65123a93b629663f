package com.belmemex.models.base;

/**
 * Flat value form of User, with its groups, rights and options.
 */
public class UserVO extends AObjectVO {
    public String accountId;
    public String description;
    public String firstName;
    public String fullName;
    public String lastName;
    public String lastPeerId;
    public String loginName;
    public String password;
    public java.util.Collection userGroupListByUserToUserGroup;
    public java.util.Collection userRightListByUserToUserRight;
    public java.util.Collection userOptionListByUserToUserOption;
}
