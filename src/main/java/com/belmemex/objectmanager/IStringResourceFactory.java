/*
 * Captions are asked for a class, given as a Java class or a class descriptor, or for one of that
 * class's attributes by name.
 */
package com.belmemex.objectmanager;

import com.belmemex.repository.runtime.IClassDescriptor;

/**
 * Resource strings and captions in the connection's language.
 */
public interface IStringResourceFactory {

    public String getString(String key);

    public String getCaption(Class clazz);

    public String getCaption(IClassDescriptor classDesc);

    public String getCaption(Class clazz, String attrName);

    public String getCaption(IClassDescriptor classDesc, String attrName);
}
