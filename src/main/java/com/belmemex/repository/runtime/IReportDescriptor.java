package com.belmemex.repository.runtime;

import com.belmemex.repository.RepositoryException;

/**
 * The read-only runtime view of a Report descriptor.
 */
public interface IReportDescriptor {

    public String getName();

    public String getCaption();

    /**
     * Language resolved by name in the owning repository; an unknown name passes null on.
     */
    public String getCaption(ILanguageDescriptor language);

    /**
     * RepositoryException from the wrapped descriptor reaches the caller unchanged.
     */
    public StringBuffer getSource() throws RepositoryException;

    public String getFullName();
}
