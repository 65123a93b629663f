package com.belmemex.objectmanager.version;

/**
 * Decides between the current and an incoming version of an object: a result &gt;= 0
 * accepts the incoming one, &lt; 0 rejects it.
 */
public interface IConflictResolver {

    public long resolve(IObjectVersion current, IObjectVersion incoming);

    public boolean add(IObjectVersion obj);

    public boolean remove(IObjectVersion obj);

    public boolean support(IObjectVersion obj);
}
