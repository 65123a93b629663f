package com.belmemex.repository.runtime;

import com.belmemex.repository.FormDescriptor;
import com.belmemex.repository.LanguageDescriptor;
import com.belmemex.repository.RepositoryException;

/**
 * The implementation of the form descriptor interface.
 */
class IFormDescriptorImpl implements IFormDescriptor {

    private FormDescriptor descriptor;

    public IFormDescriptorImpl(FormDescriptor descriptor) {
        // Wraps the descriptor as given.
        this.descriptor = descriptor;
    }

    /**
     * Returns the form's name.
     * @return the form's name.
     */
    public String getName() {
        return descriptor.getName();
    }

    /**
     * Returns the form's caption.
     * @return the form's caption.
     */
    public String getCaption() {
        return descriptor.getCaption();
    }

    /**
     * Returns the form's caption for specified language.
     * @param language the language's descriptor.
     * @return the form's caption
     */
    public String getCaption(ILanguageDescriptor language) {
        // The language is looked up by name in the repository's language map. language must not be
        // null here.
        LanguageDescriptor langDesc = (LanguageDescriptor) descriptor.getRepositoryDescriptor().getLanguagesMap().get(language.getName());
        return descriptor.getDisplayedCaption(langDesc);
    }


    /**
     * Returns the form's class descriptor.
     * @return the form's class descriptor.
     */
    public IClassDescriptor getClassDescriptor() {
        // Always returns a new wrapper around the form's class descriptor.
        return new IClassDescriptorImpl(descriptor.getClassDescriptor());
    }


    /**
     * Returns the form's body.
     * @return the form's body.
     * @exception RepositoryException if an error occurs.
     */
    public StringBuffer getBody() throws RepositoryException {
        return descriptor.getBody();
    }

    /**
     * Converts the array of FormDescriptor implementations to the array of
     * IFormDescriptor interfaces.
     * @param array the array which should be converted to another.
     * @return the converted array.
     */
    static IFormDescriptor[] convertArray(FormDescriptor[] array) {
        // One wrapper is made per element, in the same order. An empty array gives an empty array.
        IFormDescriptor[] result = new IFormDescriptor[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = new IFormDescriptorImpl(array[i]);
        }
        return result;
    }

    /**
     * Checks two instances for equality.
     * @param obj instance for comparison.
     * @return result.
     */
    public boolean equals(Object obj) {
        if(obj instanceof IFormDescriptorImpl) {
            // Two wrappers are equal when the wrapped form descriptors are equal.
            return descriptor.equals(((IFormDescriptorImpl)obj).descriptor);
        }
        return false;
    }

    public int hashCode() {
        // Agrees with equals, which goes by the wrapped form descriptor.
        return descriptor.hashCode();
    }
    
    
    /**
     * Returns the form class for that form.
     * @return the form class for that form.
     * @exception RepositoryRuntimeException if the form class was not found.
     */
    public Class getFormClass() {
        Class result = descriptor.getFormClass();
        // Unlike the other getters, a missing form class is an error rather than null. The message
        // reads "Form class was not found. Class:" followed by the full class name, then ", form:"
        // and the form name.
        if (result == null) {
            throw new RepositoryRuntimeException(new StringBuffer("Form class was not found. Class:").
                    append(this.getClassDescriptor().getFullName()).
                    append(", form:").append(getName()).toString());
        } else {
            return result;
        }
    }
}
