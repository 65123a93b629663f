package com.belmemex.objectmanager.ojb;

import com.belmemex.objectmanager.IEnumValue;
import com.belmemex.objectmanager.OmRuntimeException;
import com.belmemex.objectmanager.OqlQuery;
import com.belmemex.repository.runtime.IClassDescriptor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.query.BetweenCriteria;
import org.apache.ojb.broker.query.Criteria;
import org.apache.ojb.broker.query.Query;
import org.apache.ojb.broker.query.QueryByCriteria;
import org.apache.ojb.broker.query.QueryFactory;
import org.apache.ojb.broker.query.SelectionCriteria;
import org.apache.ojb.odmg.oql.OQLLexer;
import org.apache.ojb.odmg.oql.OQLParser;

import antlr.RecognitionException;

class OqlQueryImpl implements OqlQuery {
	protected IClassDescriptor targetClass;
    protected String whereClause;
    protected ConnectionImpl connImpl;
    protected Criteria ojbCriteria;
    protected List placeholders;

    public OqlQueryImpl(ConnectionImpl connImpl, IClassDescriptor targetClass, String whereClause) {
        this.targetClass = targetClass;
        this.whereClause = whereClause;
        this.connImpl = connImpl;
        this.connImpl.activateOjbRepository();
        // The OQL parser resolves the value object class by name, so the repository class loader
        // is installed while parsing and the caller's loader is restored in finally.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
	        Thread.currentThread().setContextClassLoader(connImpl.getRepositoryDescriptor().getClassLoader());
	    	// Gives "select objects from <VO class> where <clause>", and a null where clause adds
	    	// no where part.
	    	StringReader reader = new StringReader("select objects from " + getTargetClass().getJavaVoClass().getName() +
	    			(whereClause != null? " where " + whereClause: new String()));

	    	OQLLexer lex = new OQLLexer(reader);
	        OQLParser parser = new OQLParser(lex) {
	        	// The generated parser only reports a grammar error and recovers; it is thrown here
	        	// instead, so the catch below refuses the query.
	        	public void reportError(RecognitionException ex) {
	        		throw new IllegalArgumentException(ex.toString());
	        	}
	        };
	        Query q = parser.buildQuery();
	        ojbCriteria = q.getCriteria();
	        // Placeholders are collected before the dynamic-space condition is added, so they
	        // match only the where-clause parameters, in order.
	        placeholders = flatten(ojbCriteria, new ArrayList());
		    if (connImpl.getDynamicSpace() != null) {
		    	ojbCriteria.addEqualTo("dsListBySpaces.id", connImpl.getDynamicSpace().getId());
		    }
        }
        catch (Exception e) {
            throw new OmRuntimeException("Exception while quering objects", e);
        }
        finally {
            Thread.currentThread().setContextClassLoader(loader);
        }
    }

	/**
	 * Flattens a criterion tree into a list of <code>SelectionCriteria</code> elements (to
	 * determine how many parameters the criterion takes, and to be able
	 * to bind values to them). Those <code>SelectionCriteria</code>s which
	 * are already bound are excluded. This allows us to bind some but not all
	 * of the parameters.
	 * @param crit <code>Criteria</code> instance.
	 * @param acc list the unbound elements are added to.
	 */
	private List flatten(Criteria crit, List acc) {
		Enumeration e = crit.getElements();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			if (o instanceof Criteria) {
				Criteria pc = (Criteria)o;
				flatten(pc, acc);
			} else {
				SelectionCriteria c = (SelectionCriteria)o;
				if (!c.isBound()) {
					acc.add(c);
				}
			}
		}
		return acc;
	}

    protected IClassDescriptor getTargetClass() {
		return targetClass;
	}
    
	public Collection queryCollection(Object[] params) {
		Collection result = null;
		PersistenceBroker broker = connImpl.createBroker();
		try {
			if (params != null) {
				bindParameters(params);
			}
			QueryByCriteria q = QueryFactory.newQuery(targetClass.getJavaVoClass(), ojbCriteria);
			Collection collection = broker.getCollectionByQuery(q);
			// Belonging is not checked per object again, because the criteria already restrict to
			// the current dynamic space.
			result = OjbObject.wrapValueObjectCollection(connImpl, collection, true);
		}
		finally {
			connImpl.releaseBroker(broker);
		}
		return result;
	}

	public Iterator queryIterator(Object[] params) {
		Iterator result = null;
		PersistenceBroker broker = connImpl.createBroker();
		try {
			if (params != null) {
				bindParameters(params);
			}
			QueryByCriteria q = QueryFactory.newQuery(targetClass.getJavaVoClass(), ojbCriteria);
			result = new IoIterator(connImpl, targetClass, broker.getIteratorByQuery(q));
		}
		finally {
			connImpl.releaseBroker(broker);
		}
		return result;
	}
	
    /**
     * Binds into the shared criteria, so bindings persist between calls and a null params array
     * reuses the last values. More params than placeholders end in OmRuntimeException.
     */
    protected void bindParameters(Object[] params){
        try {
			ListIterator iter = placeholders.listIterator();
			for (int i=0; i<params.length; i++) {
				SelectionCriteria crit = (SelectionCriteria)iter.next();
				// Enum values are bound by name, matching how value objects hold them.
				if (!(params[i] instanceof IEnumValue)) {
					crit.bind(params[i]);
				} else {
					crit.bind(((IEnumValue)params[i]).getName());
				}
				// If between criteria and not bound, we need to bind one more time.
				if ((crit instanceof BetweenCriteria) && (! crit.isBound())) {
					iter.previous();
				}
			}
        }
        catch (Exception e) {
            throw new OmRuntimeException("Exception while bind parameters", e);
        }
    }

}
