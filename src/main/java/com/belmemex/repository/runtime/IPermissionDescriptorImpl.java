/*
 * Presents a permission to the runtime in one of two forms: a declared permission, linked to the
 * class whose full name matches it if there is one, or a bare class, whose name and captions are
 * then used. getPermissionItems merges the declared items with the four standard items View,
 * Create, Modify and Delete whenever a class is attached, and getPermissionItem searches that
 * merged list. convertArray builds what the repository exposes: the declared permissions first,
 * then one class-only entry per class.
 */
package com.belmemex.repository.runtime;

import com.belmemex.repository.LanguageDescriptor;
import com.belmemex.repository.PermissionDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Class IPermissionDescriptorImpl: An implementation of @IPermissionDescriptor 
 * 
 */
public class IPermissionDescriptorImpl implements IPermissionDescriptor {

	/**
	 * The descriptor
	 */
	private PermissionDescriptor descriptor;

	/**
	 * The class this permission belongs to. It is set when the declared permission's full name
	 * matches a class, or passed in directly. It stays null for a declared permission with no such
	 * class.
	 */
	private IClassDescriptor classDesc;

	/**
	 * The class lookup uses the permission's name in its model, so a declared permission named
	 * like a class also gets the class-based standard items.
	 */
	public IPermissionDescriptorImpl(IRepositoryDescriptor repository, PermissionDescriptor descriptor) {
		if (repository == null) {
			throw new IllegalArgumentException();
		}

		this.descriptor = descriptor;
		// The full name is built by the permission's own repository descriptor, but the class is
		// looked up through the runtime repository passed in. A name with no matching class leaves
		// classDesc null.
		this.classDesc = repository.getClassDescriptor(descriptor.getRepositoryDescriptor().createFullName(descriptor.getName()));
		if (descriptor == null && classDesc == null) {
			throw new IllegalStateException();
		}
	}

	public IPermissionDescriptorImpl(IClassDescriptor classDesc) {
		if (classDesc == null) {
			throw new IllegalArgumentException();
		}
		this.classDesc = classDesc;
	}
	
	public String getName() {
		return descriptor != null ? descriptor.getName() : classDesc.getName();
	}

	public String getCaption() {
		return descriptor != null ? descriptor.getCaption() : classDesc.getCaption();
	}

	public String getCaption(ILanguageDescriptor language) {
		if (descriptor == null) {
			return classDesc.getCaption(language);
		}
		LanguageDescriptor langDesc = (LanguageDescriptor)descriptor.getRepositoryDescriptor().getLanguagesMap().get(language.getName());
		return descriptor.getDisplayedCaption(langDesc);
	}

	public IPermissionItemDescriptor[] getPermissionItems() {
		List items = new ArrayList();
		if (descriptor != null) {
			items.addAll(IPermissionItemDescriptorImpl.convertCollection(this,descriptor.getPermissionItemsMap().values()));
		}
		// Class-based permissions always offer the standard object operations
		if (classDesc != null) {
			items.add(new IPermissionItemDescriptorImpl(this, "View"));
			items.add(new IPermissionItemDescriptorImpl(this, "Create"));
			items.add(new IPermissionItemDescriptorImpl(this, "Modify"));
			items.add(new IPermissionItemDescriptorImpl(this, "Delete"));
		}
		IPermissionItemDescriptor result[] = new IPermissionItemDescriptor[items.size()];
		return (IPermissionItemDescriptor[])items.toArray(result);
	}

	public IPermissionItemDescriptor getPermissionItem(String name) {
		// The whole item list is rebuilt on each call, so the lookup is linear. If two items share
		// a name, the first one wins, and declared items come before the standard ones.
		IPermissionItemDescriptor items[] = getPermissionItems();
		for(int i = 0; i < items.length; i++)
			if(items[i].getName().equals(name))
				return items[i];
		return null;
	}
	
	/**
	 * Converts an array of @PermissionDescriptor to an array of @IPermissionDescriptor.
	 * @param array
	 * @return
	 */
	static IPermissionDescriptor[] convertArray(IRepositoryDescriptor repository, PermissionDescriptor[] array) {
		List permissions = new ArrayList();
		for(int i = 0; i < array.length; i++)
			permissions.add(new IPermissionDescriptorImpl(repository, array[i]));
		// Every class gets its own class-only entry, even one already matched by a declared
		// permission. Such a class therefore appears twice under the same name, with the declared
		// entry first.
		IClassDescriptor[] classes = repository.getClasses();
		for (int i = 0; i < classes.length; i++ ) {
			permissions.add(new IPermissionDescriptorImpl(classes[i]));
		}
		IPermissionDescriptor result[] = new IPermissionDescriptor[permissions.size()];
		return (IPermissionDescriptor[])permissions.toArray(result);
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof IPermissionDescriptorImpl) {
			return descriptor != null 
				? descriptor.equals(((IPermissionDescriptorImpl)obj).descriptor) 
				: classDesc.equals(((IPermissionDescriptorImpl)obj).classDesc);
		} else {
			return false;
		}
	}

	public int hashCode() {
		// Agrees with equals: equal declared permissions share a name, and so do a class-only permission
		// and its class.
		return getName().hashCode();
	}
	
    public IClassDescriptor getClassDescriptor() {
        return classDesc;
    }

}
