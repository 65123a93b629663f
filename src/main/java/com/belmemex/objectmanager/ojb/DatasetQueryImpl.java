package com.belmemex.objectmanager.ojb;

import com.belmemex.objectmanager.DatasetIterator;
import com.belmemex.objectmanager.DatasetQuery;
import com.belmemex.objectmanager.OmRuntimeException;
import com.belmemex.repository.runtime.IAttributeDescriptor;
import com.belmemex.repository.runtime.IClassDescriptor;

import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.query.QueryFactory;
import org.apache.ojb.broker.query.ReportQueryByCriteria;

/**
 * query that returns only the selected columns of the target class.
 */
class DatasetQueryImpl extends OqlQueryImpl implements DatasetQuery
{
    private String[] columns;
    
    /**
     * constructor
     * @param conn        connection to work with
     * @param targetClass the only class to work with
     * @param sql         clause to retrieve data
     * @param columns    array of column names
     */
    public DatasetQueryImpl(ConnectionImpl conn, IClassDescriptor targetClass, String sql, String[] columns)
    {
        super(conn, targetClass, sql);
        
        this.columns = columns;
    }
    
    /**
     * @return columns of interest
     */
    public String[] getColumns()
    {
        return columns;
    }
    
    /**
     * @param params
     * @return iterator over the retrieved rows
     */
    public DatasetIterator queryDatasetIterator(Object[] params)
    {
        // The OJB repository is activated before the query is built.
        connImpl.activateOjbRepository();
        
        try
        {
            if (null != params)
            {
                /* setup query parameters */
                bindParameters(params);
            }
            
            ReportQueryByCriteria repQuery = QueryFactory.newReportQuery(getTargetClass().getJavaVoClass(), ojbCriteria);
            
            String[] cols;
            
            // With no columns given, all attribute names of the target class are selected, in
            // descriptor order.
            if (null == getColumns())
            {
                /* retrieve all columns */
                IAttributeDescriptor[] attributes = getTargetClass().getAttributes();
                
                cols = new String[attributes.length];
                for (int i = 0; i < attributes.length; i++)
                {
                    cols[i] = attributes[i].getName();
                }
            }
            else
            {
                cols = getColumns();
            }
            
            repQuery.setColumns(cols);
            
            /* retrieve data */
            DatasetIterator result = null;
            PersistenceBroker broker = connImpl.createBroker();
            try
            {
                // The names come from repQuery.getColumns() so they match the row positions.
                // Dataset copies every row in its constructor, so the broker can be released
                // afterwards.
                result = new Dataset(broker.getReportQueryIteratorByQuery(repQuery), repQuery.getColumns());
            } 
            finally
            {
                connImpl.releaseBroker(broker);
            }
            
            return result;
        }
        catch (Exception e)
        {
            // Any failure is wrapped in OmRuntimeException, including one from parameter binding.
            throw new OmRuntimeException("Exception while quering objects", e);
        }
    }
}
