/*
 * Gives localized text, that is resource strings and class or attribute captions, from the
 * connection's repository descriptor in the connection's language descriptor.
 */
package com.belmemex.objectmanager.ojb;

import com.belmemex.objectmanager.IConnection;
import com.belmemex.objectmanager.IStringResourceFactory;
import com.belmemex.repository.runtime.IClassDescriptor;

public class ResourceFactory 
    implements IStringResourceFactory
{
    private IConnection connection;
    
    ResourceFactory(IConnection connection)
    {
        this.connection = connection;
    }
    
    public String getString(String key)
    {
        // The language descriptor is requested from the connection on every call rather than kept
        // in a field.
        return connection.getRepositoryDescriptor().getResourceString(key, connection.getLanguageDescriptor());
    }

    public String getCaption(Class clazz, String attrName)
    {
        // The Class overloads first find the class descriptor through the repository; the
        // IClassDescriptor overloads skip that lookup.
        IClassDescriptor cls = connection.getRepositoryDescriptor().getClassDescriptor(clazz);
        return cls.getAttributeDescriptor(attrName).getCaption(connection.getLanguageDescriptor());
    }

    public String getCaption(IClassDescriptor classDesc, String attrName)
    {
        return classDesc.getAttributeDescriptor(attrName).getCaption(connection.getLanguageDescriptor());
    }

    public String getCaption(Class clazz)
    {
        IClassDescriptor cls = connection.getRepositoryDescriptor().getClassDescriptor(clazz);
        return cls.getCaption(connection.getLanguageDescriptor());
    }

    public String getCaption(IClassDescriptor classDesc)
    {
        return classDesc.getCaption(connection.getLanguageDescriptor());
    }
}
