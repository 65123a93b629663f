package com.belmemex.objectmanager;

import com.belmemex.models.base.DynamicSpace;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Object managers of the personal model on fresh Derby folders.
 */
public abstract class ObjectManagerTestSupport {
    protected static final String PERSONAL_MODEL = "com.belmemex.models.personal";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Creates (or opens) the object manager of the personal model on the database in a folder.
     */
    protected static IObjectManager objectManager(File folder) {
        return objectManager(PERSONAL_MODEL, folder);
    }

    protected static IObjectManager objectManager(String model, File folder) {
        String db = new File(folder, "db").getPath();
        return ObjectManagerFactory.getInstance().createObjectManager(model, db, "sa", "pw",
                new File(db, "binaries"), ObjectManagerTestSupport.class.getClassLoader());
    }

    /**
     * A new object manager of the personal model with a space "work" and its user "ann"
     * (password "secret"); returns her connection.
     */
    protected IConnection newConnection() throws IOException {
        return newConnection(PERSONAL_MODEL);
    }

    protected IConnection newConnection(String model) throws IOException {
        IObjectManager om = objectManager(model, temp.newFolder());
        DynamicSpace space = om.addDynamicSpace("work", null, null);
        space.addUser("ann", "secret");
        return om.getConnection("ann", "secret", space);
    }
}
