/*
 * Declares a read-only view of a permission belonging to a class descriptor, with named items and
 * captions, optionally per language.
 */
package com.belmemex.repository.runtime;

/**
 * The read-only runtime view of a Permission descriptor.
 */
public interface IPermissionDescriptor {

    public String getName();

    public String getCaption();

    public String getCaption(ILanguageDescriptor language);

    public IPermissionItemDescriptor[] getPermissionItems();

    public IPermissionItemDescriptor getPermissionItem(String name);

    public IClassDescriptor getClassDescriptor();
}
