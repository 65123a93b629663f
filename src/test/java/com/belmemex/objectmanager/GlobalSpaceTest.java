/*
 * Builds model jars in memory from a versioned bm.xml and the Memo classes, and runs the
 * global-space model through them. The first test stores a GlobalSpaceInfo naming a database, with
 * the version 1 jar as its deployment package, and builds a manager from it. It then stores a
 * memo, analyzes and applies version 2, reopens with the new package to write and query the added
 * body attribute, and drops the database. The second test opens two managers on one database, each
 * through a BMClassLoader over its own jar with a parent that hides the model's classes. The
 * upgraded manager must read and write the objects the old one stored.
 */
package com.belmemex.objectmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmemex.gstest.Memo;
import com.belmemex.models.base.DynamicSpace;
import com.belmemex.models.personal.GlobalSpaceInfo;
import com.belmemex.repository.DeploymentPackageHelper;
import com.belmemex.repository.LongBinaryItem;
import com.belmemex.repository.runtime.IClassDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

/**
 * An object manager of a global space whose model comes from its deployment package,
 * upgraded to a new model jar, then dropped.
 */
public class GlobalSpaceTest extends ObjectManagerTestSupport {
    /**
     * Model name used in the manifest, in the jar entry paths and in the class descriptor lookups
     * by name.
     */
    static final String MODEL = "com.belmemex.gstest";

    /** A model jar holding the bm.xml of one version and the model's classes (also on the class path). */
    static byte[] modelJar(String version) throws IOException {
        // The manifest carries the model name and version under header keys defined by
        // DeploymentPackageHelper, which is how a package states its model and version.
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue(DeploymentPackageHelper.MANIFEST_HEADMODELNAME_TAG, MODEL);
        manifest.getMainAttributes().putValue(DeploymentPackageHelper.MANIFEST_HEADMODELVERSION_TAG, version);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarOutputStream jar = new JarOutputStream(bytes, manifest);
        // The bm.xml entry sits in the model's package folder; its content is read from
        // globalspace/v<version>.bm.xml, for example globalspace/v2.bm.xml for version "2".
        jar.putNextEntry(new JarEntry("com/belmemex/gstest/bm.xml"));
        jar.write(DeploymentPackageHelper.toBytes(GlobalSpaceTest.class.getResourceAsStream("globalspace/v" + version + ".bm.xml")));
        // Memo and MemoVO are copied from the class path so the jar holds the whole model; the
        // second test needs this because its parent loader hides these classes.
        String[] classes = { "Memo", "MemoVO" };
        for (int i = 0; i < classes.length; i++) {
            jar.putNextEntry(new JarEntry("com/belmemex/gstest/" + classes[i] + ".class"));
            jar.write(DeploymentPackageHelper.toBytes(Memo.class.getResourceAsStream(classes[i] + ".class")));
        }
        jar.close();
        return bytes.toByteArray();
    }

    @Test
    public void modelJarSpaceUpgradedAndDropped() throws Exception {
        File db = new File(temp.newFolder(), "team");
        GlobalSpaceInfo info = GlobalSpaceInfo.newGlobalSpaceInfoInstance(newConnection());
        info.setName("team");
        info.setModelName(MODEL);
        info.setDatabaseName(db.getPath());
        info.setDatabaseUser("team");
        info.setDatabasePass("pw");
        info.setDeploymentPackage(new LongBinaryItem("team.jar", modelJar("1")));
        info.store();

        // The manager is built from the info alone, and its repository's class loader is a
        // BMClassLoader, so the model comes from the deployment package.
        IObjectManager om = ObjectManagerFactory.getInstance().createObjectManager(info, null);
        assertTrue(om.getRepositoryDescriptor().getClassLoader() instanceof BMClassLoader);
        DynamicSpace space = om.addDynamicSpace("work", null, null);
        space.addUser("ann", "secret");
        IConnection conn = om.getConnection("ann", "secret", space);
        IObject memo = conn.newObjectInstance(Memo.class);
        memo.setProperty("title", "hello");
        memo.store();

        byte[] next = modelJar("2");
        // The analysis of version 2 against the stored schema is read as text. The assertion looks
        // for the line announcing the body column and passes the whole text as the failure
        // message.
        String changes = om.analyzeDatabaseBeforeUpdate(next).toString();
        assertTrue(changes, changes.indexOf("attribute \"body\": column \"ia_c0de0000000000000000000000000003\" will be created") > 0);
        om.updateDatabase(next);
        // Analyzing the same jar again after the update reports nothing, so the schema now matches
        // version 2.
        assertEquals("", om.analyzeDatabaseBeforeUpdate(next).toString());
        // The connection opened under version 1 still reads the memo's title after the schema
        // change.
        assertEquals("hello", conn.getByObjectId(memo.getId()).getProperty("title"));

        info.setDeploymentPackage(new LongBinaryItem("team.jar", next));
        info.store();
        // A manager built from the updated info has the body attribute, and through it the memo
        // stored under version 1 is found and written.
        IObjectManager upgraded = ObjectManagerFactory.getInstance().createObjectManager(info, null);
        IConnection conn2 = upgraded.getConnection("ann", "secret", upgraded.getDynamicSpace("work"));
        IObject found = conn2.getByObjectId(memo.getId());
        assertEquals("hello", found.getProperty("title"));
        found.setProperty("body", "text");
        found.store();
        // $1 is filled from the parameter array, so this query finds the memo by the value just
        // stored in body.
        assertEquals(1, conn2.getCollectionByOql(Memo.class, "body = $1", new Object[] { "text" }).size());

        // Dropping the database removes the folder named in the info, as the exists check shows.
        ObjectManagerFactory.getInstance().dropDatabase(info);
        assertFalse(db.exists());
    }

    /** An object manager of the model whose classes are loaded from a jar. */
    static IObjectManager jarObjectManager(String db, byte[] jar, ClassLoader parent) {
        // Binaries go in a folder inside the database path, and the model's classes come from the
        // jar bytes through the BMClassLoader.
        return ObjectManagerFactory.getInstance().createObjectManager(MODEL, db, "team", "pw",
                new File(db, "binaries"), new BMClassLoader(new LongBinaryItem("team.jar", jar), parent));
    }

    @Test
    public void upgradedManagerBesideAnOpenOldOneGetsObjectsOfItsClasses() throws Exception {
        // the model's classes come from each jar alone: the parent does not see them
        ClassLoader parent = new ClassLoader(getClass().getClassLoader()) {
            // Refusing the model's package makes each BMClassLoader take Memo from its own jar, so
            // the two managers hold different Memo classes.
            protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith(MODEL + ".")) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name, resolve);
            }
        };
        String db = new File(temp.newFolder(), "team").getPath();
        IObjectManager om = jarObjectManager(db, modelJar("1"), parent);
        om.addDynamicSpace("work", null, null).addUser("ann", "secret");
        IConnection conn = om.getConnection("ann", "secret", om.getDynamicSpace("work"));
        // The class is looked up by name through the descriptor, since the jar's Memo is not the
        // Memo.class on the test class path.
        IObject memo = conn.newObjectInstance(conn.getRepositoryDescriptor().getClassDescriptor(MODEL + ".Memo"));
        memo.setProperty("title", "hello");
        memo.store();
        // The old manager upgrades the schema to version 2 while its connection stays open.
        om.updateDatabase(modelJar("2"));

        IObjectManager upgraded = jarObjectManager(db, modelJar("2"), parent);
        IConnection conn2 = upgraded.getConnection("ann", "secret", upgraded.getDynamicSpace("work"));
        IClassDescriptor memo2 = conn2.getRepositoryDescriptor().getClassDescriptor(MODEL + ".Memo");
        // Queries go through the new manager's descriptor, so the objects returned belong to that
        // manager's Memo class.
        assertEquals(1, conn2.getCollectionByOql(memo2, null, null).size());
        IObject found = (IObject) conn2.getIteratorByOql(memo2, null, null).next();
        found.setProperty("body", "text");
        found.store();
        // The old connection, still open beside the new manager, reads the title after the new
        // manager stored body.
        assertEquals("hello", conn.getByObjectId(memo.getId()).getProperty("title"));
    }
}
