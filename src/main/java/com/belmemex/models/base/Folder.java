/*
 * Models a persistent folder tree: name and contained class are stored as named properties, parent
 * and child folders are linked through the "SubFolders" relation, and BObjects through
 * "ObjectsInFolder". delete walks the tree depth-first, handling subfolders, then this folder's
 * objects, and finally removing the folder itself through the connection. getFullPath and
 * findFolderRecursivelyById walk the same relations up and down. generateUniqueName and
 * isNameUnique check a name against a caller-supplied collection of sibling Folders.
 */
package com.belmemex.models.base;

import com.belmemex.core.log.Log;
import com.belmemex.objectmanager.IConnection;
import com.belmemex.repository.ObjectId;
import com.belmemex.repository.runtime.IClassDescriptor;

public class Folder extends AObject {

    private java.util.Map removedUserRights = new java.util.HashMap();

    public static Folder newInstance( IConnection conn ) {
        return (Folder)conn.newObjectInstance( Folder.class );
    }

    public String getName() {
        return (String) getProperty("name");
    }

    public void setName( String name ) {
        setProperty( "name", name );
    }

    /**
     * Only the class's full name is stored; getContainedClass resolves it back through the
     * repository descriptor.
     */
    public void setContainedClass( IClassDescriptor classDesc ) {
        setProperty( "className", classDesc.getFullName() );
    }

    public IClassDescriptor getContainedClass() {
        String className = (String)getProperty("className" );
        IClassDescriptor result = getRepositoryDescriptor().getClassDescriptor( className );
        // fall back to the base object class when the stored class is unknown
        return result != null ? 
            result : getRepositoryDescriptor().getClassDescriptor( BObject.class );
    }

    public Folder getParent() {
        return (Folder)getObjectByRelation( "SubFolders", "parent" );
    }

    public void setParent( Folder folder ) {
        setObjectByRelation( "SubFolders", "parent", folder );
    }

    public java.util.Collection getChildren() {
        return getObjectsByRelation( "SubFolders", "children" );
    }

    public void addChild( Folder object ) {
        addObjectByRelation( "SubFolders", "children", object );
    }

    public void removeChild( Folder object ) {
        removeObjectByRelation( "SubFolders", "children", object );
    }

    public java.util.Collection getObjects() {
        return getObjectsByRelation( "ObjectsInFolder", "objects" );
    }

    public void addObject( BObject object ) {
        addObjectByRelation( "ObjectsInFolder", "objects", object );
    }

    public void removeObject( BObject object ) {
        removeObjectByRelation( "ObjectsInFolder", "objects", object );
    }

    /**
     * Subfolders go first, so each recursive call clears its own subtree and objects before this
     * folder is removed. With true, every object is deleted permanently. With false, an object is
     * unlinked from this folder and deleted only when no other folder holds it; for example, an
     * object filed in two folders keeps one link and survives.
     */
    public void delete( boolean isPermanentlyForChildBobjects ) {
        // first remove all children folders
        Folder element;
        for(java.util.Iterator iter = getChildren().iterator(); iter.hasNext(); ) {
            element = (Folder)iter.next();
            element.delete( isPermanentlyForChildBobjects );
        }
        // second delete all related objects
        BObject object;
        for(java.util.Iterator objectIter = getObjects().iterator(); objectIter.hasNext(); ) {
            object = (BObject)objectIter.next();
            // if permanently delete the objects
            if( isPermanentlyForChildBobjects ) {
                object.delete(true);
            } else {
                // if not permanently delete via folder remove
                // the object only when it's not in a folder anymore
                removeObject( object ); // first remove so the folder unreference is possible
                // The count is taken after the unlink, so an object that was only in this folder
                // reaches 0 here and is deleted.
                if( object.getFolders().size() == 0 ) {
                    object.delete(false);
                }
            }
        }
        // Runs last, after all subfolders and object links have been handled.
        getConnection().delete( this );
    }

    /**
     * Prepends each ancestor's name with a backslash until a folder without a parent is reached;
     * for a root A with child B, B's path is \A\B.
     */
    public String getFullPath() {
        Folder parent = getParent();
        String path = "\\" + getName();
        while( parent != null ) {
            path = "\\" + parent.getName() + path;
            parent = parent.getParent();
        }
        return path;
    }

    /**
     * Depth-first search over descendants only: this folder's own id is not checked, and null
     * means no descendant matched.
     */
    public Folder findFolderRecursivelyById( ObjectId id ) {
        Folder element;
        Folder subFolder;
        for(java.util.Iterator iter = getChildren().iterator(); iter.hasNext(); ) {
            element = (Folder)iter.next();
            if( element.getId().equals( id ) ) {
                return element;
            }
            subFolder = element.findFolderRecursivelyById( id );
            if( subFolder != null ) {
                return subFolder;
            }
        }
        return null;
    }

    /**
     * Starts from the localized default name and appends 1, 2, ... until no sibling has that
     * exact, case-sensitive name; with siblings named P and P1, where P is the default, the result
     * is P2. The names are sorted first because binarySearch needs a sorted list.
     */
    public String generateUniqueName( java.util.Collection neighbours ) {
        if( neighbours == null ) {
            throw new IllegalArgumentException();
        }
        String defaultName = getConnection().getResourceFactory().getString("FOLDER_DEFAULT_PREFIX_NAME");
        java.util.List searchIn = new java.util.ArrayList();
        for(java.util.Iterator iter = neighbours.iterator(); iter.hasNext(); ) {
            searchIn.add( ((Folder)iter.next()).getName() );
        }
        java.util.Collections.sort( searchIn );
        int i = 1;
        String result = defaultName;
        while( java.util.Collections.binarySearch( searchIn, result ) >= 0 ) {
            result = defaultName.concat( Integer.toString( i++ ) );
        }
        return result;
    }

    /**
     * Case-insensitive match against every sibling except this folder itself, so keeping a
     * folder's current name counts as unique.
     */
    public boolean isNameUnique( String name, java.util.Collection neighbours ) {
        for(java.util.Iterator iter = neighbours.iterator(); iter.hasNext(); ) {
            Folder folder = (Folder)iter.next();
            if( !this.equals( folder ) && folder.getName().equalsIgnoreCase( name ) ) {
                return false;
            }
        }
        return true;
    }

    /**
     * The text is only built when debug logging is enabled, so the getters and each child's
     * toString are not called otherwise.
     */
    public void dump( Log log ) {
        if( log.isDebugEnabled() ) {
            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append( "Folder properties/relatives:\n" );
            strBuffer.append( "Name = " + getName() ).append('\n');
            strBuffer.append( "Id = " + getId() ).append('\n');
            strBuffer.append( "Parent = " + getParent() ).append('\n');
            strBuffer.append( "Children :" ).append('\n');
            for(java.util.Iterator iter = getChildren().iterator(); iter.hasNext(); ) {
                Folder element = (Folder)iter.next();
                strBuffer.append( element ).append('\n');
            }
            log.debug( strBuffer.toString() );
        }
    }
}
