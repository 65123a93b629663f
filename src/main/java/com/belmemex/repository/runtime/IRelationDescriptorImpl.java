/*
 * Wraps a repository relation descriptor for the runtime. Names, captions and direction are
 * forwarded, and a fresh role wrapper is created on each role request. Equality and hashing go
 * through the wrapped descriptor, so two wrappers around the same relation are equal.
 */
package com.belmemex.repository.runtime;

import com.belmemex.repository.LanguageDescriptor;
import com.belmemex.repository.RelationDescriptor;

/**
 * An implementation of @IRelationDescriptor
 * 
 */
public class IRelationDescriptorImpl implements IRelationDescriptor {
	
	/**
	 * The Descriptor
	 */
	private RelationDescriptor descriptor;
	
	/**
	 * Class constructor.
	 * @param descriptor
	 */
	public IRelationDescriptorImpl(RelationDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public String getId() {
		return descriptor.getId();
	}
	
	public String getName() {
		return descriptor.getName();
	}

	public String getCaption() {
		return descriptor.getCaption();
	}
	
	public String getCaption(ILanguageDescriptor language) {
		// The language is looked up by name in the relation's own repository language map. A
		// language missing from that map passes null to getDisplayedCaption.
		LanguageDescriptor langDesc = 
			(LanguageDescriptor)descriptor.getRepositoryDescriptor().getLanguagesMap().get(language.getName());
		return descriptor.getDisplayedCaption(langDesc);
	}

	public int getDirection() {
		return descriptor.getDirection();
	}

	public IRoleDescriptor getRoleA() {
		return new IRoleDescriptorImpl(descriptor.getRoleA());
	}

	public IRoleDescriptor getRoleB() {
		return new IRoleDescriptorImpl(descriptor.getRoleB());
	}

	public boolean equals(Object obj) {
		if (obj instanceof IRelationDescriptorImpl) {
			return descriptor.equals(((IRelationDescriptorImpl)obj).descriptor);
		} else {
			return false;
		}
	}

	public int hashCode() {
		// Agrees with equals, which goes by the wrapped relation descriptor.
		return descriptor.hashCode();
	}
	
	/**
	 * Returns an array of @IRelationDescriptor from an array of @RelationDescriptor.
	 * @param array
	 * @return
	 */
	static IRelationDescriptor[] convertArray(RelationDescriptor[] array) {
		IRelationDescriptor result[] = new IRelationDescriptor[array.length];
		for(int i = 0; i < array.length; i++)
			result[i] = new IRelationDescriptorImpl(array[i]);
		return result;
	}

	/**
	 * Role A is checked before role B, so if both roles share the name, role A is returned. A name
	 * matching neither role gives null.
	 */
	public IRoleDescriptor getRole(String name) {
		if(descriptor.getRoleA().getName().equals(name))
			return getRoleA();
		if (descriptor.getRoleB().getName().equals(name))
			return getRoleB();
		return null;
	}

}
