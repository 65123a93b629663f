package com.belmemex.repository.runtime;

import com.belmemex.repository.TypeDescriptor;

/**
 * The read-only runtime view of an Attribute descriptor.
 */
public interface IAttributeDescriptor {

    /**
     * Returns the descriptor's id (a GUID string).
     * @return the descriptor's id.
     */
    public String getId();

    /**
     * Returns the descriptor's name.
     * @return the descriptor's name.
     */
    public String getName();

    /**
     * Returns the descriptor's caption.
     * @return the descriptor's caption.
     */
    public String getCaption();

    /**
     * Returns the descriptor's caption for specified language.
     * @param language the language's descriptor.
     * @return the descriptor's caption.
     */
    public String getCaption(ILanguageDescriptor language);

    /**
     * Returns the attribute enum descriptor.
     * @return the attribute enum descriptor.
     */
    public IEnumDescriptor getEnum();

    /**
     * Returns the attributes's class descriptor.
     * @return the attributes's class descriptor.
     */
    public IClassDescriptor getClassDescriptor();

    /**
     * Returns the attribute's length.
     * @return the attribute's length.
     */
    public int getLength();

    /**
     * Returns the attribute's type.
     * @return the attribute's type.
     */
    public TypeDescriptor getType();

    /**
     * Returns whether this attribute is required.
     * @return whether this attribute is required.
     */
    public boolean isRequired();
}
