/*
 * Points the factory's personal location at a fresh folder, then asks for the personal connection
 * twice, clearing the factory's kept connection before each request. Each run must see one space,
 * the configured user, one account and one local computer named "localhost". On the second run the
 * same counts show the first run's data was found rather than created again. The previous location
 * setting is put back afterwards.
 */
package com.belmemex.objectmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belmemex.models.personal.Account;
import com.belmemex.models.personal.Computer;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The personal connection creates the personal database, its space, user, account and
 * computer on first use; a second run in the same folder finds them.
 */
public class PersonalConnectionTest extends ObjectManagerTestSupport {

    @Test
    public void createsThePersonalDataOnceThenFindsIt() throws Exception {
        File location = new File(temp.newFolder(), "personal");
        // put returns the earlier location, which is kept so the finally block can restore it.
        Object configured = ObjectManagerFactory.getDbProperties().put(ObjectManagerFactory.DB_PROPERTIES_PERSONAL_LOCATION, location.getPath());
        // The expected login name is whatever the personal user property holds.
        String user = (String) ObjectManagerFactory.getDbProperties().get(ObjectManagerFactory.DB_PROPERTIES_PERSONAL_USER);

        try {
            // Run 0 creates the personal data; run 1 must find exactly the same single space,
            // account and computer.
            for (int run = 0; run < 2; run++) {
                forgetPersonalConnection();
                IConnection conn = ObjectManagerFactory.getInstance().getPersonalConnection();
                assertTrue(new File(location, "binaries").isDirectory());
                assertEquals("personal", conn.getDynamicSpace().getName());
                assertEquals(user, conn.getUser().getLoginName());
                assertEquals(1, conn.getObjectManager().getDynamicSpaces().size());
                assertEquals(1, conn.getCollectionByOql(Account.class, null, null).size());
                assertEquals(1, conn.getCollectionByOql(Computer.class, null, null).size());
                Computer computer = Account.getLocalAccount(conn).getLocalComputer();
                assertNotNull(computer);
                assertEquals("localhost", computer.getName());
            }
        } finally {
            ObjectManagerFactory.getDbProperties().put(ObjectManagerFactory.DB_PROPERTIES_PERSONAL_LOCATION, configured);
            // Cleared again so later code does not get a connection into this test's folder.
            forgetPersonalConnection();
        }
    }

    /** As a new run of the program: the factory keeps its personal connection once made. */
    private static void forgetPersonalConnection() throws Exception {
        Field field = ObjectManagerFactory.class.getDeclaredField("personalConnection");
        // setAccessible lets the field be written whatever its declared access.
        field.setAccessible(true);
        field.set(ObjectManagerFactory.getInstance(), null);
    }
}
