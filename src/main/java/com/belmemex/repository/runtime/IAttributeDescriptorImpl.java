package com.belmemex.repository.runtime;

import com.belmemex.repository.AttributeDescriptor;
import com.belmemex.repository.LanguageDescriptor;
import com.belmemex.repository.TypeDescriptor;

/**
 * The implementation of the attribute descriptor interface.
 */
class IAttributeDescriptorImpl implements IAttributeDescriptor {
    /** Attribute descriptor. */
    private AttributeDescriptor descriptor;
    
     /**
     * Constructor for attribute descriptor implementation.
     * @param descriptor the actual implementation
     */
    public IAttributeDescriptorImpl(AttributeDescriptor descriptor) {
        // Thin wrapper. Accessors return new wrappers on each call, so compare wrappers with
        // equals rather than ==.
        this.descriptor = descriptor;
    }
    /**
     * Returns the descriptor's id (a GUID string).
     * @return the descriptor's id.
     */
    public String getId() {
        return descriptor.getId();
    }
    /**
     * Returns the descriptor's name.
     * @return the descriptor's name.
     */
    public String getName() {
        return descriptor.getName();
    }
    /**
     * Returns the descriptor's caption.
     * @return the descriptor's caption.
     */
    public String getCaption() {
        return descriptor.getCaption();
    }
    /**
     * Returns the descriptor's caption for specified language.
     * @param language the language's descriptor.
     * @return the descriptor's caption.
     */
    public String getCaption(ILanguageDescriptor language) {
        // The language is looked up by name in the owning repository's language map, and the
        // result is passed on as is. language must not be null here, unlike
        // IEnumValueDescriptorImpl.getCaption, which checks for null.
        LanguageDescriptor langDesc = (LanguageDescriptor) descriptor.getRepositoryDescriptor().getLanguagesMap().get(language.getName());
        return descriptor.getDisplayedCaption(langDesc);
    }
    /**
     * Returns the attribute enum descriptor.
     * @return the attribute enum descriptor.
     */
    public IEnumDescriptor getEnum() {
        // Always returns a new wrapper, even when the attribute's getEnum result is null.
        return new IEnumDescriptorImpl(descriptor.getEnum());
    }
    /**
     * Returns the attributes's class descriptor.
     * @return the attributes's class descriptor.
     */
    public IClassDescriptor getClassDescriptor() {
        // Always returns a new wrapper around the attribute's class descriptor.
        return new IClassDescriptorImpl(descriptor.getClassDescriptor());
    }
    /**
     * Returns the attribute's length. 
     * @return the attribute's length.
     */
    public int getLength() {
        return descriptor.getLength();
    }
    /**
     * Returns the attribute's type.
     * @return the attribute's type.     
     */
    public TypeDescriptor getType() {
        return descriptor.getType();
    }
    /**
     * Returns whether this attribute is required.
     * @return whether this attribute is required.
     */
    public boolean isRequired() {
        return descriptor.isRequired();
    }
    /**
     * Converts the array of AttributeDescriptor
     * implementations to the array of IAttributeDescriptor interfaces.
     * @param array the array which should be converted to another.
     * @return the converted array.
     */
    static IAttributeDescriptor[] convertArray(AttributeDescriptor[] array) {
        // One wrapper is made per element, in the same order. An empty array gives an empty array,
        // and the argument must not be null.
        IAttributeDescriptor[] result = new IAttributeDescriptor[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = new IAttributeDescriptorImpl(array[i]);
        }
        return result;
    }
    /**
     * Checks two instances for equality.
     * @param obj instance for comparison.
     * @return result.
     */    
    public boolean equals(Object obj) {
        if(obj instanceof IAttributeDescriptorImpl) {
            // Two wrappers are equal when the wrapped descriptors are equal, so separate wrappers
            // of one attribute compare as equal.
            return descriptor.equals(((IAttributeDescriptorImpl)obj).descriptor);
        }
        return false;
    }

    public int hashCode() {
        // Agrees with equals: both go by the wrapped descriptor, so separate wrappers of one
        // attribute are one hash key.
        return descriptor.hashCode();
    }

}
