/*
 * Wraps a repository role descriptor for the runtime. Besides forwarding the role's own
 * properties, it navigates the owning relation to return the source class, the relation itself and
 * the opposite role, each as a new wrapper.
 */
package com.belmemex.repository.runtime;

import com.belmemex.repository.LanguageDescriptor;
import com.belmemex.repository.RelationDirection;
import com.belmemex.repository.RoleDescriptor;

/**
 * An implementation of @IRoleDescriptor
 * 
 */
class IRoleDescriptorImpl implements IRoleDescriptor {
	
	/**
	 * The descriptor
	 */
	private RoleDescriptor descriptor;
	
	/**
	 * Class constructor using a @RoleDescriptor
	 * @param descriptor
	 */
	public IRoleDescriptorImpl(RoleDescriptor descriptor) {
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

	public int getCardinality() {
		return descriptor.getCardinality();
	}

	public IClassDescriptor getClassDescriptor() {
		return new IClassDescriptorImpl(descriptor.getSourceClass());
	}

	public IRelationDescriptor getRelationDescriptor() {
		return new IRelationDescriptorImpl(descriptor.getRelationDescriptor());
	}

	public IRoleDescriptor getConnectedRole() {
		// If this role equals role A of its relation, role B is returned; otherwise role A is
		// returned.
		return new IRoleDescriptorImpl(descriptor.getRelationDescriptor().getRoleA().equals(descriptor) ? descriptor.getRelationDescriptor().getRoleB() : descriptor.getRelationDescriptor().getRoleA());
	}

	public boolean isVisibleInClass() {
		// A role is hidden from its class only when it is role B of a unidirectional relation.
		// Every role A is visible, and so is role B in any other direction.
		return !descriptor.equals(descriptor.getRelationDescriptor().getRoleB()) ||
			(descriptor.getRelationDescriptor().getDirection() != RelationDirection.UNI_DIRECTIONAL);
	}

	public boolean isAutoDelete() {
		return descriptor.isAutoDelete();
	}

	public boolean equals(Object obj) {
		if (obj instanceof IRoleDescriptorImpl) {
			return descriptor.equals(((IRoleDescriptorImpl)obj).descriptor);
		} else {
			return false;
		}
	}

	public int hashCode() {
		// Agrees with equals: wrapped role descriptors are equal by name.
		return descriptor.getName().hashCode();
	}
}
