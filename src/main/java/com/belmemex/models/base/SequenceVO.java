package com.belmemex.models.base;

/**
 * Flat value form of Sequence: a named counter.
 */
public class SequenceVO extends AObjectVO {
    public String name;
    public Integer lastIdValue;
}
