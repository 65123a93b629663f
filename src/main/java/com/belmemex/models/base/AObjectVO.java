/*
 * Holds a plain copy of an object's state in public fields and exposes it as an IObjectVersion.
 * Its identifier is the id, and its version is the modification time in milliseconds. Equality and
 * hashing go by id, and equals also logs a warning when two distinct instances carry the same id.
 */
package com.belmemex.models.base;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.objectmanager.version.IObjectVersion;
import com.belmemex.repository.ObjectId;

import java.util.Collection;
import java.util.Date;

public class AObjectVO implements IObjectVersion {

    //---------------------------------------------------------------------------
    // Attributes
    //---------------------------------------------------------------------------
    // <editor-fold>

    public ObjectId id;
    public Collection dsListBySpaces;
    /**
     * A new value object counts as persistent and unchanged until these fields are set otherwise.
     */
    public boolean isPersistent = true;
    public boolean isChanged = false;
    public Date modificationTime;
    public ObjectId userByModifiedBy__id;
    public UserVO userByModifiedBy;
    public Date creationTime;
    public ObjectId userByCreatedBy__id;
    public UserVO userByCreatedBy;

    // </editor-fold>

    //---------------------------------------------------------------------------
    // Static Attributes
    //---------------------------------------------------------------------------
    // <editor-fold>

    private static Log log;

    // </editor-fold>

    //---------------------------------------------------------------------------
    // Methods
    //---------------------------------------------------------------------------
    // <editor-fold>

    public boolean equals(Object object) {
        // The duplicate check runs only when warn logging is enabled and never changes the result.
        // An instance compared with itself logs nothing.
        if (log.isWarnEnabled()) {
            if ((object instanceof AObjectVO) && (((AObjectVO) object).id.equals(this.id))) {
                if (object != this) {
                    log.warn("Two instances of value object with asme id has been detected");
                    log.warn("Id = " + this.id);
                    log.warn("Class of first = " + this.getClass());
                    log.warn("Class of second = " + object.getClass());
                }
            }
        }
        if (object instanceof AObjectVO) {
            return (((AObjectVO) object).id.equals(this.id));
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.id.hashCode();
    }


    /**
     * Returns a fixed 0, whatever the field values.
     */
    public long getBaseVersion() {
        return 0;
    }

    public java.lang.String getObjectIdentifier() {
        return id.toString();
    }

    /**
     * Example: a modificationTime one second after the epoch gives version 1000.
     */
    public long getVersion() {
        return modificationTime.getTime();
    }

    // </editor-fold>

    //---------------------------------------------------------------------------
    // Static Methods
    //---------------------------------------------------------------------------
    // <editor-fold>
    //---------------------------------------------------------------------------
    // Class initializer
    //---------------------------------------------------------------------------
    static {
        // Set once when the class loads, before any equals call can use it.
        log = LogService.getLog(AObjectVO.class);
    }

    // </editor-fold>

}
