package com.belmemex.repository.runtime;

import com.belmemex.repository.EnumValueDescriptor;
import com.belmemex.repository.LanguageDescriptor;

/**
 * The implementation of the enum value descriptor interface.
 */

public class IEnumValueDescriptorImpl implements IEnumValueDescriptor {

    private EnumValueDescriptor descriptor;


    /**
     * Constructor for enum value descriptor implementation.
     * @param descriptor the actual implementation.
     */
    public IEnumValueDescriptorImpl(EnumValueDescriptor descriptor) {
        // Wraps the descriptor as given. Other accessors build new wrappers on each call.
        this.descriptor = descriptor;
    }


    /**
     * Returns an enum's name value.
     * @return an enum's name value.
     */
    public String getName() {
        return descriptor.getName();
    }


    /**
     * Returns an enum's caption.
     * @return an enum's caption.
     */
    public String getCaption() {
        return descriptor.getCaption();
    }


    /**
     * Returns the enum's caption for specified language.
     * @param language the language's descriptor, may be null.
     * @return the enums's caption.
     */
    public String getCaption(ILanguageDescriptor language) {
        // A null language is allowed here and reaches getDisplayedCaption as a null
        // LanguageDescriptor. The repository is consulted only for a non-null language.
        LanguageDescriptor langDesc = null;
        if(language != null) {
            langDesc = (LanguageDescriptor) descriptor.getRepositoryDescriptor().getLanguagesMap().get(language.getName());
        }
        return descriptor.getDisplayedCaption(langDesc);
    }

   
    /**
     * Returns an enum's order value.
     * @return an enum's order value.
     */
    public int getOrder() {
        return descriptor.getOrder();
    }


    /**
     * Returns the enum's type as an enum descriptor.
     * @return the enum's type as an enum descriptor.
     */
    public IEnumDescriptor getEnumDescriptor() {
        // Always returns a new enum wrapper around the owning enum descriptor.
        return new IEnumDescriptorImpl(descriptor.getEnumDescriptor());
    }



    /**
     * Converts the array of EnumValueDescriptor
     * implementations to the array of IEnumValueDescriptor interfaces.
     * @param array the array which should be converted to another.
     * @return the converted array.
     */
    static IEnumValueDescriptor[] convertArray(EnumValueDescriptor[] array) {
        // One wrapper is made per element, in the same order. An empty array gives an empty array.
        IEnumValueDescriptor[] result = new IEnumValueDescriptor[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = new IEnumValueDescriptorImpl(array[i]);
        }
        return result;
    }
    
    
    /**
     * Checks two instances for equality.
     * @param obj instance for comparison.
     * @return result.
     */
    public boolean equals(Object obj) {
        if(obj instanceof IEnumValueDescriptorImpl) {
            // Two wrappers are equal when the wrapped value descriptors are equal.
            return descriptor.equals(((IEnumValueDescriptorImpl)obj).descriptor);
        }
        return false;
    }     

    public int hashCode() {
        // Agrees with equals: wrapped value descriptors are equal by name.
        return descriptor.getName().hashCode();
    }
    
}
