package com.belmemex.models.base;

/**
 * Flat value form of UserOption. The owning user is kept by id only.
 */
public class UserOptionVO extends AObjectVO {
    public String name;
    public String value;
    public String description;
    public com.belmemex.repository.ObjectId userByUserToUserOption__id;
}
