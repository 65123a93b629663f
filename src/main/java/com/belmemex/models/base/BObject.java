/*
 * Adds deletion through the connection to the AObject wrapper, and folder lookup over the
 * ObjectsInFolder relation. It also extends the debug dump with the folder list.
 */
package com.belmemex.models.base;

import com.belmemex.core.log.Log;

import java.util.Collection;
import java.util.Iterator;

public class BObject extends AObject {

    public void delete(boolean isPermanently) {
        // Passes the permanence flag through unchanged.
        getConnection().delete(this, isPermanently);
    }

    public Collection getFolders() {
        return getObjectsByRelation("ObjectsInFolder", "folders");
    }

    public void dump(Log log) {
        if (log.isDebugEnabled()) {
            StringBuffer strBuffer = new StringBuffer();

            strBuffer.append("BObject properties/relatives:");
            strBuffer.append('\n');
            strBuffer.append("Name = " + this.toString());
            strBuffer.append('\n');
            strBuffer.append("Id = " + this.getId());
            strBuffer.append('\n');
            strBuffer.append("Folders :");
            strBuffer.append('\n');
            // Each related object is cast to Folder, so a related object of another type raises
            // ClassCastException when debug logging is on.
            for (Iterator iter = this.getFolders().iterator(); iter.hasNext(); ) {
                Folder element = (Folder) iter.next();
                strBuffer.append(element).append('\n');
            }
            log.debug(strBuffer.toString());
        }
    }
}
