package com.belmemex.repository.runtime;

/**
 * The read-only runtime view of an EnumValue descriptor.
 */
public interface IEnumValueDescriptor {

    /**
     * Returns an enum's name value.
     * @return an enum's name value.
     */
    public String getName();

    /**
     * Returns an enum's caption.
     * @return an enum's caption.
     */
    public String getCaption();

    /**
     * Returns the enum's caption for specified language.
     * @param language the language's descriptor, may be null.
     * @return the enums's caption.
     */
    public String getCaption(ILanguageDescriptor language);

    /**
     * Returns an enum's order value.
     * @return an enum's order value.
     */
    public int getOrder();

    /**
     * Returns the enum's type as an enum descriptor.
     * @return the enum's type as an enum descriptor.
     */
    public IEnumDescriptor getEnumDescriptor();
}
