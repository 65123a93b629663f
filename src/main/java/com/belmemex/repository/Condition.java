package com.belmemex.repository;

/**
 * The conditions a query may put on an attribute.
 */
public enum Condition {
    EQUAL, NOT_EQUAL, LIKE
}
