/*
 * Public-field value object mirroring Folder's stored properties and relations, holding the parent
 * both by id and as an object.
 */
package com.belmemex.models.base;

public class FolderVO extends AObjectVO {
    public String name;
    public String className;
    public java.util.Collection childrenBySubFolders;
    public com.belmemex.repository.ObjectId parentBySubFolders__id;
    public FolderVO parentBySubFolders;
    public java.util.Collection objectsByObjectsInFolder;
}
