/*
 * Each name keeps its own counter starting at 1, and after shutdown a new object manager on the
 * same folder continues it: invoice goes on at 4 and order at 2, while the new name receipt starts
 * at 1.
 */
package com.belmemex.objectmanager;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * Sequences count up per name and keep counting in a new object manager.
 */
public class SequenceTest extends ObjectManagerTestSupport {

    @Test
    public void countsUpPerName() throws Exception {
        File folder = temp.newFolder();
        IObjectManager om = objectManager(folder);
        assertEquals(Integer.valueOf(1), om.getSequenceValue("invoice"));
        assertEquals(Integer.valueOf(2), om.getSequenceValue("invoice"));
        assertEquals(Integer.valueOf(3), om.getSequenceValue("invoice"));
        assertEquals(Integer.valueOf(1), om.getSequenceValue("order"));
        // Shut down before the same folder is opened again.
        om.shutdown();

        IObjectManager again = objectManager(folder);
        assertEquals(Integer.valueOf(4), again.getSequenceValue("invoice"));
        assertEquals(Integer.valueOf(2), again.getSequenceValue("order"));
        assertEquals(Integer.valueOf(1), again.getSequenceValue("receipt"));
    }
}
