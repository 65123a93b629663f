package com.belmemex.objectmanager;

/**
 * An OQL query that returns chosen columns instead of objects.
 */
public interface DatasetQuery extends OqlQuery {

    public String[] getColumns();

    public DatasetIterator queryDatasetIterator(Object[] params);
}
