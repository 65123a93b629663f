/*
 * Declares a read-only view of a relation with an id, a name, captions, an int direction and two
 * roles, A and B.
 */
package com.belmemex.repository.runtime;

/**
 * The read-only runtime view of a Relation descriptor.
 */
public interface IRelationDescriptor {

    public String getId();

    public String getName();

    public String getCaption();

    public String getCaption(ILanguageDescriptor language);

    public int getDirection();

    public IRoleDescriptor getRoleA();

    public IRoleDescriptor getRoleB();

    public IRoleDescriptor getRole(String name);
}
