/*
 * Describes one side of a relation: the class that plays it, its cardinality, its owning relation,
 * and the role on the other side, which getConnectedRole returns.
 */
package com.belmemex.repository.runtime;

/**
 * The read-only runtime view of a Role descriptor.
 */
public interface IRoleDescriptor {

    public String getName();

    public String getCaption();

    public String getCaption(ILanguageDescriptor language);

    public int getCardinality();

    public IClassDescriptor getClassDescriptor();

    public IRelationDescriptor getRelationDescriptor();

    public IRoleDescriptor getConnectedRole();

    public boolean isVisibleInClass();

    public boolean isAutoDelete();
}
