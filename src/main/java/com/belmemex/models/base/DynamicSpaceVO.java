package com.belmemex.models.base;

/**
 * Flat value form of DynamicSpace. Spaces are reached from their members only
 * (dsListBySpaces in AObjectVO).
 */
public class DynamicSpaceVO extends AObjectVO {
    public String name;
    public String description;
}
