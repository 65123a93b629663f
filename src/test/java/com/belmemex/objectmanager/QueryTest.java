/*
 * Builds two spaces with one user each: three folders in a (alpha, beta and one without a name)
 * and an alpha in b. Queries through ann's connection must see only space a. Queries are checked
 * as OQL with numbered parameters, as dataset queries with chosen columns, and through both
 * ConditionQuery implementations given the same conditions and expected sets. Object datasets
 * wrapped around fetched objects are checked too. A second test expects malformed where clauses to
 * throw OmRuntimeException.
 */
package com.belmemex.objectmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belmemex.models.base.DynamicSpace;
import com.belmemex.models.base.Folder;
import com.belmemex.objectmanager.ojb.ConditionQueryImpl;
import com.belmemex.repository.Condition;
import com.belmemex.repository.runtime.IAttributeDescriptor;
import com.belmemex.repository.runtime.IClassDescriptor;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.Test;

/**
 * OQL, dataset, condition queries and object datasets over folders of two spaces.
 */
public class QueryTest extends ObjectManagerTestSupport {

    @Test
    public void queriesSeeOnlyTheConnectionsSpace() throws Exception {
        IObjectManager om = objectManager(temp.newFolder());
        DynamicSpace a = om.addDynamicSpace("a", null, null);
        DynamicSpace b = om.addDynamicSpace("b", null, null);
        a.addUser("ann", "pw");
        b.addUser("bob", "pw");
        IConnection conn = om.getConnection("ann", "pw", a);
        IConnection other = om.getConnection("bob", "pw", b);
        Folder alpha = folder(conn, "alpha");
        folder(conn, "beta");
        // The unnamed folder shows that a null name is stored and returned, and the NOT_EQUAL
        // check below includes it.
        folder(conn, null);
        // This alpha lives in space b, so ann's name query still finds exactly one folder.
        folder(other, "alpha");
        IClassDescriptor cd = conn.getRepositoryDescriptor().getClassDescriptor(Folder.class);

        Collection found = conn.getCollectionByOql(Folder.class, "name = $1", new Object[] {"alpha"});
        assertEquals(1, found.size());
        assertEquals(alpha, found.iterator().next());
        assertEquals(set(new String[] {"alpha", "beta", null}),
                names(conn.getIteratorByOql(cd, null, null)));
        // $1 and $2 bind to the array's elements in order; "gamma" matches nothing, so only beta
        // is returned.
        OqlQuery oql = conn.createOqlQuery(cd, "name = $1 or name = $2");
        assertEquals(set(new String[] {"beta"}), names(oql.queryCollection(new Object[] {"beta", "gamma"}).iterator()));
        assertEquals(1, other.getCollectionByOql(cd, null, null).size());

        // Each row holds only the id and name columns, read by column name after next().
        DatasetQuery dq = conn.createDatasetQuery(cd, "name = $1", new String[] {"id", "name"});
        DatasetIterator rows = conn.getDatasetIteratorByOql(dq, new Object[] {"alpha"});
        assertTrue(rows.hasNext());
        rows.next();
        assertEquals(alpha.getId(), rows.getValue("id"));
        assertEquals("alpha", rows.getValue("name"));
        assertFalse(rows.hasNext());

        IAttributeDescriptor name = cd.getAttributeDescriptor("name");
        // The same condition is given to both implementations, and each must return the same set.
        ConditionQuery[] queries = {new ConditionQueryImpl(conn, cd), new LocalConditionQuery(conn, cd)};
        for (int i = 0; i < queries.length; i++) {
            queries[i].addCondition(Condition.EQUAL, name, "alpha");
            assertEquals(set(new Object[] {alpha}), new HashSet(queries[i].queryCollection()));
        }
        // Fresh queries are needed because conditions accumulate on a query.
        queries = new ConditionQuery[] {new ConditionQueryImpl(conn, cd), new LocalConditionQuery(conn, cd)};
        for (int i = 0; i < queries.length; i++) {
            queries[i].addCondition(Condition.NOT_EQUAL, name, "alpha");
            assertEquals(set(new String[] {"beta", null}), names(queries[i].queryIterator()));
            // Added to NOT_EQUAL, the LIKE "et" narrows {beta, null} to {beta}: "et" matches
            // inside "beta", and the unnamed folder drops out.
            queries[i].addCondition(Condition.LIKE, name, "et");
            assertEquals(set(new String[] {"beta"}), names(queries[i].queryIterator()));
        }

        // Each next() returns the object itself, and getValue reads its properties by name, "id"
        // included.
        ObjectDataset ds = new ObjectDataset(found);
        assertTrue(ds.hasNext());
        assertEquals(alpha, ds.next());
        assertEquals(alpha.getId(), ds.getValue("id"));
        assertEquals("alpha", ds.getValue("name"));
        assertFalse(ds.hasNext());
        // Flags pair with objects by index and are read back under SELECTION_FIELD_NAME.
        ObjectDatasetEx ex = new ObjectDatasetEx(new IObject[] {alpha}, new boolean[] {true});
        ex.next();
        assertEquals(Boolean.TRUE, ex.getValue(ObjectDatasetEx.SELECTION_FIELD_NAME));
        assertEquals("alpha", ex.getValue("name"));
    }

    @Test
    public void malformedOqlIsRefused() throws Exception {
        IConnection conn = newConnection();
        // One clause doubles the operator and the other leaves it out.
        String[] wheres = {"name = = \"alpha\"", "name \"alpha\""};
        for (int i = 0; i < wheres.length; i++) {
            try {
                conn.getCollectionByOql(Folder.class, wheres[i], null);
                fail(wheres[i]);
            } catch (OmRuntimeException expected) {
            }
        }
    }

    /**
     * Creates, names and stores a folder through the connection; the name may be null.
     */
    private static Folder folder(IConnection conn, String name) {
        Folder folder = Folder.newInstance(conn);
        folder.setName(name);
        conn.store(folder);
        return folder;
    }

    /**
     * Collects each object's "name" into a set, so order does not matter and any null names
     * collapse into one null element.
     */
    private static Set names(Iterator objects) {
        Set result = new HashSet();
        while (objects.hasNext()) {
            result.add(((IObject) objects.next()).getProperty("name"));
        }
        return result;
    }

    /**
     * Duplicate values collapse, so the set is compared regardless of order.
     */
    private static Set set(Object[] values) {
        Set result = new HashSet();
        for (int i = 0; i < values.length; i++) {
            result.add(values[i]);
        }
        return result;
    }
}
