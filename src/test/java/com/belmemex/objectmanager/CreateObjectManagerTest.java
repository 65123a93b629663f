/*
 * Opens the personal-model object manager on an empty folder and checks that the same instance
 * comes back, that a binaries folder exists and that there are no spaces yet. It then adds a space
 * and shuts down, and a new manager on that folder must find that one space.
 */
package com.belmemex.objectmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The object manager of a model on an empty Derby folder creates the schema, later ones open it.
 */
public class CreateObjectManagerTest extends ObjectManagerTestSupport {

    @Test(timeout = 120000)
    public void createsTheSchemaOnceThenOpensIt() throws Exception {
        File folder = temp.newFolder();
        IObjectManager om = objectManager(folder);
        // For the same database the factory returns the manager already open, not a new one.
        assertSame(om, objectManager(folder));
        assertTrue(new File(folder, "db/binaries").isDirectory());
        assertEquals(0, om.getDynamicSpaces().size());
        om.addDynamicSpace("kept", "stays", null);
        // After shutdown, the next objectManager call must reopen the stored database and see the
        // added space.
        om.shutdown();

        IObjectManager again = objectManager(folder);
        assertEquals(1, again.getDynamicSpaces().size());
        assertNotNull(again.getDynamicSpace("kept"));
    }
}
