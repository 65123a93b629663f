/*
 * Builds an OJB criteria query for the value-object class of one class descriptor and runs it with
 * a broker borrowed from the connection. The constructor starts an empty Criteria, and each
 * addCondition ANDs one sub-criteria onto it, so a query run later sees every condition added so
 * far. Both query methods create a broker, run the query against the accumulated criteria and
 * release the broker in a finally block, even when the query throws.
 */
package com.belmemex.objectmanager.ojb;

import com.belmemex.objectmanager.ConditionQuery;
import com.belmemex.objectmanager.IConnection;
import com.belmemex.repository.Condition;
import com.belmemex.repository.runtime.IAttributeDescriptor;
import com.belmemex.repository.runtime.IClassDescriptor;

import java.util.Collection;
import java.util.Iterator;

import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.query.Criteria;
import org.apache.ojb.broker.query.QueryByCriteria;
import org.apache.ojb.broker.query.QueryFactory;

public class ConditionQueryImpl implements ConditionQuery
{
    private ConnectionImpl  connection;
    private IClassDescriptor targetClass;
    private Criteria criteria;

    public ConditionQueryImpl(IConnection connection, IClassDescriptor clDesc)
    {
        this.targetClass = clDesc;
        // Any IConnection that is not a ConnectionImpl fails here with a ClassCastException.
        this.connection = (ConnectionImpl)connection;
        this.connection.activateOjbRepository();

        criteria = new Criteria();

        // When the connection has a dynamic space, every query is limited to objects whose
        // dsListBySpaces holds that space's id.
        if(connection.getDynamicSpace() != null)
            addCondition(Condition.EQUAL, "dsListBySpaces.id", connection.getDynamicSpace().getId());
    }
    
    /* (non-Javadoc)
     * @see com.belmemex.objectmanager.ConditionQuery#queryCollection()
     */
    public Collection queryCollection()
    {
        Collection result = null;
        PersistenceBroker broker = connection.createBroker();
        try
        {
            QueryByCriteria query = QueryFactory.newQuery(targetClass.getJavaVoClass(), criteria);
            Collection objCollection = broker.getCollectionByQuery(query);
            result = OjbObject.wrapValueObjectCollection(connection, objCollection, true);
        }
        finally
        {
            connection.releaseBroker(broker);
        }
        return result;        
    }

    /* (non-Javadoc)
     * @see com.belmemex.objectmanager.ConditionQuery#queryIterator()
     */
    public Iterator queryIterator()
    {
        Iterator result = null;
        PersistenceBroker broker = connection.createBroker();
        try
        {
            QueryByCriteria query = QueryFactory.newQuery(targetClass.getJavaVoClass(), criteria);
            Iterator objCollection = broker.getIteratorByQuery(query);
            // IoIterator copies every row into a list in its constructor, so the broker can be
            // released below before the caller iterates; wrapping into objects still happens
            // lazily in next().
            result = new IoIterator(connection, targetClass, objCollection);
        }
        finally
        {
            connection.releaseBroker(broker);
        }
        return result;        
    }

    /* (non-Javadoc)
     * @see com.belmemex.objectmanager.ConditionQuery#addCondition(com.belmemex.repository.Condition, com.belmemex.repository.runtime.IAttributeDescriptor, java.lang.Object)
     */
    public void addCondition(Condition condition, IAttributeDescriptor attrDesc, Object value)
    {
        // The attribute's name is used directly as the criteria path.
        addCondition(condition, attrDesc.getName(), value);
    }

    /*
     * builds the criteria for the named attribute and ands it to the query
     */
    private void addCondition(Condition condition, String attrName, Object value)
    {
        Criteria thisCriteria = new Criteria();
        // Conditions are matched by identity; any condition other than EQUAL, NOT_EQUAL or LIKE
        // leaves thisCriteria empty before it is ANDed.
        if(condition == Condition.EQUAL)
        {
            // A null value becomes IS NULL because SQL "= NULL" matches no row.
            if(value == null)
                thisCriteria.addIsNull(attrName);
            else
                thisCriteria.addEqualTo(attrName,value);
        }
        else if(condition == Condition.NOT_EQUAL)
        {
            if(value == null)
                thisCriteria.addNotNull(attrName);
            else 
            {
                // Builds (attr <> value OR attr IS NULL), since in SQL a null column is never
                // unequal to a value; for value 5 and rows holding 3, null and 5, the rows with 3
                // and null match.
                thisCriteria.addNotEqualTo(attrName, value);
                Criteria orCriteria = new Criteria();
                orCriteria.addIsNull(attrName);
                thisCriteria.addOrCriteria(orCriteria);
            }
        }
        else if(condition == Condition.LIKE)
        {
            // Wraps the value for a substring match, so "ab" becomes "%ab%"; a null value is
            // concatenated as "%null%", and any % or _ inside the value acts as a wildcard.
            thisCriteria.addLike(attrName,"%"+value+"%");
        }
        criteria.addAndCriteria(thisCriteria);        
    }
}
