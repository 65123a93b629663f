/*
 * Gives OJB object identifiers: instead of the numeric high/low sequence of the superclass, each
 * requested value is an ObjectId built from a class id and a freshly generated hex UUID.
 */
package com.belmemex.objectmanager;

import com.belmemex.dbupdater.DbMapping;
import com.belmemex.repository.ObjectId;
import com.belmemex.repository.util.UUID;

import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.metadata.FieldDescriptor;
import org.apache.ojb.broker.util.sequence.SequenceManagerException;
import org.apache.ojb.broker.util.sequence.SequenceManagerHighLowImpl;

/**
 * OID generator class.
 */
public class OidSequenceManager extends SequenceManagerHighLowImpl {

    public OidSequenceManager(PersistenceBroker broker) {
        super(broker);
    }

    /* (non-Javadoc)
     * @see org.apache.ojb.broker.util.sequence.SequenceManagerHighLowImpl#getUniqueValue(org.apache.ojb.broker.metadata.FieldDescriptor)
     */
    public Object getUniqueValue(FieldDescriptor field) throws SequenceManagerException {
        
        // The class id is looked up from the full table name of the class that owns the field, so
        // objects of one table get the same class id.
        String classId = DbMapping.getClassIdByClassTableName(field.getClassDescriptor().getFullTableName());
        String uuid = UUID.generateUUIDHex();
        
        return new ObjectId(classId, uuid);
    }
}
