/*
 * Owns one model's objects in its database. It looks up, adds and drops dynamic spaces, opens
 * IConnection sessions for a user, a password and a space, and hands out sequence values and
 * runtime enum values. It also restores a space from a stream, and analyzes and applies a new
 * model binary to the database.
 */
package com.belmemex.objectmanager;

import com.belmemex.models.base.DynamicSpace;
import com.belmemex.repository.ObjectId;
import com.belmemex.repository.runtime.IEnumDescriptor;
import com.belmemex.repository.runtime.IRepositoryDescriptor;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

/**
 * Keeps the objects of one model in one database: its dynamic spaces, connections,
 * sequences and binaries.
 */
public interface IObjectManager {

    public IRepositoryDescriptor getRepositoryDescriptor();

    public Collection getDynamicSpaces();

    public DynamicSpace getDynamicSpace(String dsName);

    public DynamicSpace getDynamicSpace(ObjectId spaceId);

    public DynamicSpace addDynamicSpace(String name, String description, ObjectId domainId);

    public void dropDynamicSpace(DynamicSpace dspace);

    public IConnection getConnection(String userName, String password, DynamicSpace dynamicSpace);

    public IConnection getConnection(String userName, String password, DynamicSpace dynamicSpace, String lang);

    public Integer getSequenceValue(String sequenceName);

    public Map getRuntimeEnumValues(IEnumDescriptor enumDesc);

    public void restore(DynamicSpace ds, InputStream in);

    public File getBinariesFolder();

    /**
     * Takes the same model binary as updateDatabase and returns its findings as text, so it can be
     * called first to inspect the changes.
     */
    public StringBuffer analyzeDatabaseBeforeUpdate(byte[] newModelBinary);

    public void updateDatabase(byte[] newModelBinary);

    public void shutdown();
}
