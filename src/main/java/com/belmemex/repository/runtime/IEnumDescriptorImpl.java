package com.belmemex.repository.runtime;

import com.belmemex.repository.EnumDescriptor;
import com.belmemex.repository.EnumValueDescriptor;
import com.belmemex.repository.LanguageDescriptor;

/**
 * The implementation of the enum descriptor interface.
 */
class IEnumDescriptorImpl implements IEnumDescriptor { 
    
    private EnumDescriptor descriptor;

    /**
     * Wraps the descriptor as given.
     */
    public IEnumDescriptorImpl(EnumDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Returns an enum's name.
     * @return an enum's name.
     */
    public String getName() {
        return descriptor.getName();
    }

    /**
     * Returns an enum's description.
     * @return an enum's description.
     */
    public String getCaption() {
        return descriptor.getCaption();
    }


    /**
     * Returns the enum's caption for specified language.
     * @param language the language's descriptor.
     * @return the enums's caption.
     */
    public String getCaption(ILanguageDescriptor language) {
        // The language is looked up by name in the repository's language map. language must not be
        // null here.
        LanguageDescriptor langDesc = (LanguageDescriptor) descriptor.getRepositoryDescriptor().getLanguagesMap().get(language.getName());
        return descriptor.getDisplayedCaption(langDesc);
    }


    /**
     * Returns the set of this enum's values.
     * @return the enum's values.
     */
    public IEnumValueDescriptor[] getEnumValues() {
      // getEnumValues is called twice: once to size the array and once to fill it. The values come
      // out in the map's iteration order, and nothing here sorts them by getOrder.
      EnumValueDescriptor[] eValues = new EnumValueDescriptor[descriptor.getEnumValues().size()];
      descriptor.getEnumValues().values().toArray(eValues);
      
      return IEnumValueDescriptorImpl.convertArray(eValues);
    }


    /**
     * Returns the enum's value by name.
     * @param name the value's name.
     * @return the enum's value.
     */
    public IEnumValueDescriptor getEnumValueDescriptor(String name) {
        EnumValueDescriptor evDesc = descriptor.getEnumValueDescriptor(name);
        // Returns null when the enum has no value with that name.
        return evDesc != null ? 
            new IEnumValueDescriptorImpl(evDesc) :
            null;
    }


    /**
     * Returns the java class which corresponds to a current enum.
     * @return the java class.
     */
    public Class getJavaClass() {
        return descriptor.getJavaClass();
    }


    /**
     * Converts the array of EnumDescriptor
     * implementations to the array of IEnumDescriptor interfaces.
     * @param array the array which should be converted to another.
     * @return the converted array.
     */
    static IEnumDescriptor[] convertArray(EnumDescriptor[] array) {
        // One wrapper is made per element, in the same order. An empty array gives an empty array.
        IEnumDescriptor[] result = new IEnumDescriptor[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = new IEnumDescriptorImpl(array[i]);
        }
        return result;
    }


    /**
     * Checks two instances for equality.
     * @param obj instance for comparison.
     * @return result.
     */
    public boolean equals(Object obj) {
        if(obj instanceof IEnumDescriptorImpl) {
            // Two wrappers are equal when the wrapped enum descriptors are equal.
            return descriptor.equals(((IEnumDescriptorImpl)obj).descriptor);
        }
        return false;
    }

    public int hashCode() {
        // Agrees with equals: wrapped enum descriptors are equal by name.
        return descriptor.getName().hashCode();
    }

}
