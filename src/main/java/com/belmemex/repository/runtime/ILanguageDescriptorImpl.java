package com.belmemex.repository.runtime;

import com.belmemex.repository.LanguageDescriptor;

/**
 * An implementation of @ILanguageDescriptor
 * 
 */
class ILanguageDescriptorImpl implements ILanguageDescriptor {
	
	/**
	 * The descriptor
	 */
	private LanguageDescriptor descriptor;
	
	/**
	 * Class constructor using a @LanguageDescriptor instance
	 * @param descriptor
	 */
	public ILanguageDescriptorImpl(LanguageDescriptor descriptor) {
		this.descriptor = descriptor;
	}
	
	public String getName() {
		return descriptor.getName();
	}

	public String getCaption() {
		return descriptor.getCaption();
	}
	
	/**
	 * The target language is looked up by name in the owning repository's language map; an unknown
	 * name passes null to getDisplayedCaption.
	 */
	public String getCaption(ILanguageDescriptor language) {
		LanguageDescriptor langDesc = (LanguageDescriptor)descriptor.getRepositoryDescriptor().getLanguagesMap().get(language.getName());
		return descriptor.getDisplayedCaption(langDesc);
	}

	/**
	 * Returns an array of @ILanguageDescriptor from an array of @LanguageDescriptor.
	 * @param array
	 * @return
	 */
	static ILanguageDescriptor[] convertArray(LanguageDescriptor[] array) {
		// Keeps the length and order of the input, with a new wrapper for each element.
		ILanguageDescriptor result[] = new ILanguageDescriptor[array.length];
		for(int i = 0; i < array.length; i++)
			result[i] = new ILanguageDescriptorImpl(array[i]);
		return result;
	}
	
	/**
	 * Two wrappers are equal when their wrapped descriptors are equal, even if they are different
	 * wrapper objects.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ILanguageDescriptorImpl) {
			return descriptor.equals(((ILanguageDescriptorImpl)obj).descriptor);
		} else {
			return false;
		}
	}

	public int hashCode() {
		// Agrees with equals: wrapped language descriptors are equal by name.
		return descriptor.getName().hashCode();
	}
}
