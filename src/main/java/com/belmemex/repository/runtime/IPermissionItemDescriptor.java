package com.belmemex.repository.runtime;

/**
 * The read-only runtime view of a PermissionItem descriptor.
 */
public interface IPermissionItemDescriptor {

    public String getName();

    public String getCaption();

    /**
     * Standard items are not translated; every language gets the same name.
     */
    public String getCaption(ILanguageDescriptor language);

    public IPermissionDescriptor getPermissionDescriptor();
}
