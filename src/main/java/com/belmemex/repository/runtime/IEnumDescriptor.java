package com.belmemex.repository.runtime;

/**
 * The read-only runtime view of an Enum descriptor.
 */
public interface IEnumDescriptor {

    /**
     * Returns an enum's name.
     * @return an enum's name.
     */
    public String getName();

    /**
     * Returns an enum's description.
     * @return an enum's description.
     */
    public String getCaption();

    /**
     * Returns the enum's caption for specified language.
     * @param language the language's descriptor.
     * @return the enums's caption.
     */
    public String getCaption(ILanguageDescriptor language);

    /**
     * Returns the set of this enum's values.
     * @return the enum's values.
     */
    public IEnumValueDescriptor[] getEnumValues();

    /**
     * Returns the enum's value by name.
     * @param name the value's name.
     * @return the enum's value.
     */
    public IEnumValueDescriptor getEnumValueDescriptor(String name);

    /**
     * Returns the java class which corresponds to a current enum.
     * @return the java class.
     */
    public Class getJavaClass();
}
