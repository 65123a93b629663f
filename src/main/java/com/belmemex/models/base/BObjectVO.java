package com.belmemex.models.base;

/**
 * Flat value form of BObject: the folders that hold it.
 */
public class BObjectVO extends AObjectVO {
    public java.util.Collection foldersByObjectsInFolder;
}
