/*
 * Declares the read-only runtime view of a whole repository: its name, version, provider and
 * captions, and lookups of the class, enum, language, report, permission, relation and image-list
 * descriptors it holds. Most kinds offer both an array of all and a lookup of one by name, id,
 * Java class or object id. Image and image-list descriptors lead back here through
 * getRepositoryDescriptor.
 */
package com.belmemex.repository.runtime;

import com.belmemex.repository.ObjectId;
import com.belmemex.repository.RepositoryException;
import java.util.Map;

/**
 * The read-only runtime view of a Repository descriptor.
 */
public interface IRepositoryDescriptor {

    public String getName();

    public String getCaption();

    public String getCaption(ILanguageDescriptor language);

    public String getVersion();

    public String getProvider();

    public IClassDescriptor getClassDescriptor(String fullClassName);

    public IClassDescriptor getClassDescriptor(Class clazz);

    public IClassDescriptor getClassDescriptorById(String id);

    public IClassDescriptor getClassDescriptor(ObjectId oid);

    public IClassDescriptor[] getClasses();

    public ILanguageDescriptor getDefaultLanguage();

    /**
     * Unlike the lookup by full enum name, this lookup by Java class declares a checked
     * RepositoryException that callers must handle.
     */
    public IEnumDescriptor getEnumDescriptor(Class clazz) throws RepositoryException;

    public IEnumDescriptor getEnumDescriptor(String fullEnumName);

    public IEnumDescriptor[] getEnums();

    public ILanguageDescriptor[] getLanguages();

    public ILanguageDescriptor getLanguage(String name);

    public IReportDescriptor[] getReports();

    public IReportDescriptor getReport(String name);

    public IPermissionDescriptor[] getPermissions();

    public IPermissionDescriptor getPermission(IClassDescriptor classDesc);

    public IPermissionDescriptor getPermission(Class clazz);

    public IPermissionDescriptor getPermission(String name);

    public IPermissionItemDescriptor getPermissionItem(String name);

    public IImageListDescriptor getImageList();

    public IRelationDescriptor[] getRelations();

    public IRelationDescriptor getRelation(String relName);

    public IRelationDescriptor getRelationById(String id);

    /**
     * Resource strings come by key, either for a given language descriptor or through the overload
     * that takes no language.
     */
    public String getResourceString(String stringKey, ILanguageDescriptor lang);

    public String getResourceString(String stringKey);

    public IClassDescriptor[] getDerivedClasses(IClassDescriptor classDesc);

    public IClassDescriptor[] getDeepDerivedClasses(IClassDescriptor classDesc);

    public Object findObjectByClassDescriptor(Map map, IClassDescriptor classDesc);

    public ClassLoader getClassLoader();
}
