package com.belmemex.objectmanager;

/**
 * A value of a model enum; the enum class holds one public static field per value.
 */
public interface IEnumValue {

    /**
     * @return the value's name, as kept in the value object.
     */
    public String getName();
}
