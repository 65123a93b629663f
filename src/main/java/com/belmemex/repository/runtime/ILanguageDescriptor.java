package com.belmemex.repository.runtime;

/**
 * The read-only runtime view of a Language descriptor.
 */
public interface ILanguageDescriptor {

    public String getName();

    public String getCaption();

    /**
     * The target language is looked up by name in the owning repository's language map; an unknown
     * name passes null to getDisplayedCaption.
     */
    public String getCaption(ILanguageDescriptor language);
}
