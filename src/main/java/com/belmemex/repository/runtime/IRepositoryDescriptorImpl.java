/*
 * Exposes a loaded repository model to the runtime by turning each query into a call on the
 * wrapped RepositoryDescriptor and wrapping the results as runtime descriptors. Most lookups by
 * id, name, object id or class scan a freshly built array, so each call is linear and returns new
 * wrapper objects. Permission lookups go through getPermissions, which lists declared permissions
 * before class-only ones. Resource strings fall back from the requested language to the default
 * language and then to dependent models.
 */
package com.belmemex.repository.runtime;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.repository.ClassDescriptor;
import com.belmemex.repository.LanguageDescriptor;
import com.belmemex.repository.ObjectId;
import com.belmemex.repository.RelationDescriptor;
import com.belmemex.repository.RepositoryDescriptor;
import com.belmemex.repository.RepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An implementation of @IRepositoryDescriptor.
 */
class IRepositoryDescriptorImpl implements IRepositoryDescriptor {
	
	/**
	 * Used only to report failed resource string lookups, at debug level.
	 */
	private static final Log log = LogService.getLog(IRepositoryDescriptorImpl.class);
	
	/**
	 * The Descriptor
	 */
	private RepositoryDescriptor descriptor;
	
	/**
	 * @param descriptor
	 */
	public IRepositoryDescriptorImpl(RepositoryDescriptor descriptor) {
		this.descriptor = descriptor;
	}
	
	public String getName() {
		return descriptor.getName();
	}

	public String getCaption() {
		return descriptor.getCaption();
	}
	
	public String getCaption(ILanguageDescriptor language) {
		LanguageDescriptor langDesc =
			(LanguageDescriptor)descriptor.getRepositoryDescriptor().getLanguagesMap().get(language.getName());
		return descriptor.getDisplayedCaption(langDesc);
	}

	public String getVersion() {
		return descriptor.getVersion();
	}

	public String getProvider() {
		return descriptor.getProvider();
	}

	public IClassDescriptor getClassDescriptor(String fullClassName) {
		// Lookups by name and by Class both go through getClassDescriptorAll, so both see the same
		// set of classes. A null result is returned as null rather than wrapped.
		ClassDescriptor clDesc = descriptor.getClassDescriptorAll(fullClassName);
		return clDesc != null ? new IClassDescriptorImpl(clDesc) : null;
	}

	public IClassDescriptor getClassDescriptor(Class clazz) {
		ClassDescriptor clDesc = descriptor.getClassDescriptorAll(clazz.getName());
		return clDesc != null ? new IClassDescriptorImpl(clDesc) : null;
	}
	
	public IClassDescriptor getClassDescriptorById(String id) 
	{			
		// Ids are compared ignoring case, and the first match in getClasses order wins. A null id
		// matches nothing, because equalsIgnoreCase returns false for null.
		IClassDescriptor classes[] = getClasses();
		for (int i=0; i<classes.length; i++)
			if (classes[i].getId().equalsIgnoreCase(id))
				return classes[i];
		return null;
	}

	public IClassDescriptor getClassDescriptor(ObjectId oid) {
		// An object id is resolved through the string form of its class id, using the same
		// case-insensitive scan.
		return getClassDescriptorById(oid.getClassIdStringValue());
	}

	public IClassDescriptor[] getClasses() {
		return IClassDescriptorImpl.convertArray(descriptor.getClassesAll());
	}

	public ILanguageDescriptor getDefaultLanguage() {
		return new ILanguageDescriptorImpl(descriptor.getDefaultLanguage());
	}

	public IEnumDescriptor getEnumDescriptor(Class clazz) throws RepositoryException {
		return new IEnumDescriptorImpl(descriptor.getEnumDescriptor(clazz));
	}

	public IEnumDescriptor getEnumDescriptor(String fullEnumName) {
		return new IEnumDescriptorImpl(descriptor.getEnumDescriptor(fullEnumName));
	}

	public IEnumDescriptor[] getEnums() {
		return IEnumDescriptorImpl.convertArray(descriptor.getEnumsAll());
	}

	public ILanguageDescriptor[] getLanguages() {
		return ILanguageDescriptorImpl.convertArray(descriptor.getLanguages());
	}
	
	/* (non-Javadoc)
	 * @see com.belmemex.repository.runtime.IRepositoryDescriptor#getLanguage(java.lang.String)
	 */
	public ILanguageDescriptor getLanguage(String name)
	{
		// Names are matched exactly, and each match builds a new wrapper, so compare results with
		// equals rather than ==.
		LanguageDescriptor[] langs = descriptor.getLanguages();
		for (int i=0; i<langs.length; i++)
			if (langs[i].getName().equals(name))
				return new ILanguageDescriptorImpl(langs[i]);
		return null;
	}

	public IReportDescriptor[] getReports() {
		return IReportDescriptorImpl.convertArray(descriptor.getReportsAll());
	}
	
	/* (non-Javadoc)
	 * @see com.belmemex.repository.runtime.IRepositoryDescriptor#getReport(java.lang.String)
	 */
	public IReportDescriptor getReport(String name) {
		return new IReportDescriptorImpl(descriptor.getReport(name));
	}
	
	public IPermissionDescriptor[] getPermissions() {
		return IPermissionDescriptorImpl.convertArray(this,descriptor.getPermissionsAll());
	}

	public IPermissionDescriptor getPermission(IClassDescriptor classDesc) {
		// Only entries that carry a class can match. Because declared permissions come first, a
		// class that also has a same-named declared permission returns the declared entry.
		IPermissionDescriptor permissions[] = getPermissions();

		for(int i = 0; i < permissions.length; i++)
			if(permissions[i].getClassDescriptor() != null && permissions[i].getClassDescriptor().equals(classDesc))
				return permissions[i];
		return null;
	}

	public IPermissionDescriptor getPermission(Class clazz) {
		IClassDescriptor classDesc = getClassDescriptor(clazz);
		return classDesc != null ? getPermission(classDesc) : null;
	}

	public IPermissionDescriptor getPermission(String name) {
		IPermissionDescriptor permissions[] = getPermissions();

		for(int i = 0; i < permissions.length; i++)
			if(permissions[i].getName().equals(name))
				return permissions[i];
		return null;
	}

	public IPermissionItemDescriptor getPermissionItem(String name) {
		// The name is split at its first dot. For example, "Order.View" gives permission "Order"
		// and item "View", while "a.b.c" gives permission "a" and item "b.c". A name with no dot
		// is rejected, and a missing permission or item gives null.
		int dotIdx = name.indexOf('.');
		if(dotIdx < 0)
			throw new IllegalArgumentException("Invalid permission item. Expected permission item format: <permission>.<permissionItem>");
		IPermissionDescriptor permission = getPermission(name.substring(0, dotIdx));
		return permission != null ? permission.getPermissionItem(name.substring(dotIdx + 1)) : null;
	}

	public IImageListDescriptor getImageList() {
		return new IImageListDescriptorImpl(descriptor.getRepositoryImageListDescriptor());
	}

	/**
	 * Equality fuctionality
	 */
	public boolean equals (Object obj) {
		if (obj instanceof IRepositoryDescriptorImpl) {
			return descriptor.equals(((IRepositoryDescriptorImpl)obj).descriptor);
		} else {
			return false;
		}
	}

	public int hashCode() {
		// Agrees with equals: wrapped repository descriptors are equal by name.
		return descriptor.getName().hashCode();
	}
	
	public IRelationDescriptor[] getRelations() {
		return IRelationDescriptorImpl.convertArray(descriptor.getRelationsAll());
	}

	public IRelationDescriptor getRelation(String relName) {
		RelationDescriptor relations[] = descriptor.getRelationsAll();
		for(int i = 0; i < relations.length; i++)
			if(relations[i].getName().equals(relName))
				return new IRelationDescriptorImpl(relations[i]);
		return null;
	}

	public IRelationDescriptor getRelationById(String id) {
		// Unlike class ids, relation ids are matched case-sensitively.
		RelationDescriptor relations[] = descriptor.getRelationsAll();
		for(int i = 0; i < relations.length; i++)
			if(relations[i].getId().equals(id))
				return new IRelationDescriptorImpl(relations[i]);
		return null;
	}

	public String getResourceString(String stringKey, ILanguageDescriptor lang) {
		LanguageDescriptor langDesc =
			(LanguageDescriptor)descriptor.getLanguagesMap().get(lang.getName());
		// A language this repository does not list returns the key itself before any resource is
		// read.
		if (langDesc == null)
			return stringKey;
		try {
			String result = descriptor.getStringResource(langDesc).getString(stringKey);
			// An empty string in the requested language counts as missing and falls back to the
			// default language. The default-language result is not itself checked for emptiness.
			if (result == null || result.length() == 0)
				result = descriptor.getStringResource(descriptor.getDefaultLanguage()).getString(stringKey);
			// Fall back to the models this repository depends on
			if (result == null) {
					// Dependent models are asked in the requested language only. Null array
					// entries are skipped, and the first non-null answer is kept, even if it is
					// empty.
					RepositoryDescriptor[] repositoryDescriptors = descriptor.getDependModels();
					for (int i = 0; i < repositoryDescriptors.length; i++) {
						if (repositoryDescriptors[i] != null) {
							result = repositoryDescriptors[i].getStringResource(langDesc).getString(stringKey);
							if (result != null)
								break;
						}
					}
			}
			// When no source has the key, the key itself is returned, so the caller gets
			// displayable text instead of null.
			if (result == null)
				result = stringKey;
			return result;
		} catch (RepositoryException e) {
			// A RepositoryException at any stage ends the lookup with the key instead of trying
			// the remaining sources.
			if (log.isDebugEnabled()) {
				log.debug("Get resource string failed. The key of string resource should be returned.", e);
			}
            return stringKey;
		}
	}

	public String getResourceString(String stringKey) {
		return getResourceString(stringKey, getDefaultLanguage());
	}

    /**
     * A null argument asks for the root classes, those with no parent. Otherwise the result holds
     * the direct children, whose parent equals classDesc. A HashSet collects them, so the order of
     * the returned array is not defined.
     */
    public IClassDescriptor[] getDerivedClasses(IClassDescriptor classDesc) {
        IClassDescriptor[] allClasses = getClasses();
        Set set = new HashSet();

        for (int i = 0; i < allClasses.length; i++) {
            if (
                    (classDesc == null && allClasses[i].getParent() == null)
                    || (classDesc != null && allClasses[i].getParent() != null && (classDesc.equals(allClasses[i].getParent())))) {
                set.add(allClasses[i]);
            }
        }

        IClassDescriptor[] result = new IClassDescriptor[set.size()];
        return (IClassDescriptor[])set.toArray(result);
    }
    
    public IClassDescriptor[] getDeepDerivedClasses(IClassDescriptor classDesc) {
        // This is a depth-first recursion in which each direct child is followed by all of its
        // descendants. For example, if A has children B and C, B has child D, and B comes before
        // C, the result for A is B, D, C. Passing null lists every class that descends from a
        // root.
        IClassDescriptor[] classes = getDerivedClasses(classDesc);
        List result = new ArrayList();
        IClassDescriptor[] resultArray;
        for (int i = 0; i < classes.length; i++) {
            result.add(classes[i]);
            result.addAll(Arrays.asList(getDeepDerivedClasses(classes[i])));
        }
        
        resultArray = new IClassDescriptor[result.size()];
        return (IClassDescriptor[])result.toArray(resultArray);
    }

    public Object findObjectByClassDescriptor(Map map, IClassDescriptor classDesc) {

        Object result = null;

        // Walk up the class hierarchy until a mapped entry is found
        while ((result = map.get(classDesc)) == null && classDesc != null) {
            classDesc = classDesc.getParent();
        }

        return result;
    }

    public ClassLoader getClassLoader() {
        return descriptor.getClassLoader();
    }
}
