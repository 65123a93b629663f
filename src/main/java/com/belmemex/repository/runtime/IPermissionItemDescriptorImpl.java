package com.belmemex.repository.runtime;

import com.belmemex.repository.LanguageDescriptor;
import com.belmemex.repository.PermissionItemDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Class @IPermissionItemDescriptorImpl: An implementation of @IPermissionItemDescriptor.
 * 
 */
public class IPermissionItemDescriptorImpl implements IPermissionItemDescriptor {
	
	/**
	 * The descriptor
	 */
	private PermissionItemDescriptor descriptor;

	private IPermissionDescriptor container;
	
	/**
	 * The caption if the item is without descriptor
	 */
	private String itemName;
	
	/**
	 * @param container
	 * @param descriptor
	 */
	public IPermissionItemDescriptorImpl(IPermissionDescriptor container, PermissionItemDescriptor descriptor) {
		// Declared item: both the container and the descriptor are required.
		if (descriptor == null || container == null) {
			throw new IllegalArgumentException();
		}
		this.descriptor = descriptor;
		this.container = container;
	}
	
	/**
	 * @param container
	 * @param name
	 */
	public IPermissionItemDescriptorImpl(IPermissionDescriptor container, String name) {
		// Standard item: the name must contain non-blank text, because it serves as both name and
		// caption.
		if (container == null || name == null || name.trim().length() == 0) {
			throw new IllegalArgumentException();
		}
		this.itemName = name;
		this.container = container;
	}
	
	public String getName() {
		return descriptor != null ? descriptor.getName() : itemName;
	}

	public String getCaption() {
		return descriptor != null ? descriptor.getCaption() : itemName;
	}

	/**
	 * Standard items are not translated; every language gets the same name.
	 */
	public String getCaption(ILanguageDescriptor language) {
		if (descriptor == null) {
			return itemName;
		}
		LanguageDescriptor langDesc = (LanguageDescriptor)descriptor.getRepositoryDescriptor().getLanguagesMap().get(language.getName());
		return descriptor.getDisplayedCaption(langDesc);
	}
	
	/**
	 * Converts a collection of @PermissionItemDescriptors to a collection
	 * of @IPermissionItemDescriptors.
	 * @param container
	 * @param operations
	 * @return
	 */
	static List convertCollection(IPermissionDescriptor container, Collection operations) {
		// Advances the iterator once per counted element, so the collection must not change during
		// the call. Every element must be a PermissionItemDescriptor, or the cast fails.
		List result = new ArrayList(operations.size());
		Iterator iter = operations.iterator();
		for(int i = 0; i < operations.size(); i++)
			result.add(new IPermissionItemDescriptorImpl(container,(PermissionItemDescriptor)iter.next()));
		return result;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof IPermissionItemDescriptorImpl)) {
			return false;
		}
		
		IPermissionItemDescriptorImpl item = (IPermissionItemDescriptorImpl)obj;
		
		// Standard items compare by name only and the container is ignored, so "View" of one class
		// equals "View" of another.
		return descriptor != null ?
					descriptor.equals(item.descriptor)
				: itemName.equals(item.itemName);
	}

	public int hashCode() {
		// Agrees with equals, which compares declared items by name and standard items by item name.
		return getName().hashCode();
	}
	
	/**
	 * Items print as "<permission>.<item>", the form split by the repository's
	 * getPermissionItem(String); for standard items the permission is the class's.
	 */
	public String toString() {
		return descriptor != null ?
			new StringBuffer().append(descriptor.getPermissionDescriptor().getName()).append(".").append(getName()).toString()
				: new StringBuffer().append(container.getName()).append(".").append(itemName).toString();
	}
	
    public IPermissionDescriptor getPermissionDescriptor() {
        return container;
    }

}
