package com.belmemex.repository.runtime;

import com.belmemex.repository.RepositoryException;

/**
 * The read-only runtime view of a Form descriptor.
 */
public interface IFormDescriptor {

    /**
     * Returns the form's name.
     * @return the form's name.
     */
    public String getName();

    /**
     * Returns the form's caption.
     * @return the form's caption.
     */
    public String getCaption();

    /**
     * Returns the form's caption for specified language.
     * @param language the language's descriptor.
     * @return the form's caption
     */
    public String getCaption(ILanguageDescriptor language);

    /**
     * Returns the form's class descriptor.
     * @return the form's class descriptor.
     */
    public IClassDescriptor getClassDescriptor();

    /**
     * Returns the form's body.
     * @return the form's body.
     * @exception RepositoryException if an error occurs.
     */
    public StringBuffer getBody() throws RepositoryException;

    /**
     * Returns the form class for that form.
     * @return the form class for that form.
     * @exception RepositoryRuntimeException if the form class was not found.
     */
    public Class getFormClass();
}
