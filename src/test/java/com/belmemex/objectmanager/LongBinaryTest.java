/*
 * Stores long binary attributes of a GlobalSpaceInfo and a DynamicSpaceOption, then reopens a
 * connection. Name and bytes must come back from a file in the manager's binaries folder. Setting
 * a loaded item again must keep its bytes, and deleting the owning object must remove only that
 * object's file. Further tests check that a binaries folder given by the caller is used, and that
 * a store throws a RuntimeException once the folder is gone.
 */
package com.belmemex.objectmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belmemex.models.base.DynamicSpace;
import com.belmemex.models.personal.DynamicSpaceOption;
import com.belmemex.models.personal.GlobalSpaceInfo;
import com.belmemex.repository.LongBinaryItem;

import java.io.File;

import org.junit.Test;

/**
 * Long binary attributes keep their content in the binaries folder.
 */
public class LongBinaryTest extends ObjectManagerTestSupport {

    @Test
    public void storesReadsAndDeletesTheContent() throws Exception {
        IConnection conn = newConnection();
        IObjectManager om = conn.getObjectManager();
        DynamicSpace space = conn.getDynamicSpace();
        // Any bytes would do; they are only compared after being read back.
        byte[] jar = {'P', 'K', 3, 4, 0, 1, 2};
        GlobalSpaceInfo info = GlobalSpaceInfo.newGlobalSpaceInfoInstance(conn);
        info.setName("global");
        info.setDeploymentPackage(new LongBinaryItem("model.jar", jar));
        conn.store(info);
        DynamicSpaceOption option = DynamicSpaceOption.newDynamicSpaceOptionInstance(conn);
        option.setKey("colour");
        option.setValue(new LongBinaryItem("colour", new byte[] {7, 8}));
        conn.store(option);
        // Closing and reconnecting means the reads below go through a new connection rather than
        // the one that stored the objects.
        conn.close();

        conn = om.getConnection("ann", "secret", space);
        info = (GlobalSpaceInfo) conn.getByObjectId(info.getId());
        LongBinaryItem item = info.getDeploymentPackage();
        assertEquals("model.jar", item.getName());
        assertArrayEquals(jar, item.getData());
        File file = item.getFile();
        // Both sides are made absolute so a relative binaries path does not spoil the comparison
        // of the file's parent with the folder.
        assertEquals(om.getBinariesFolder().getAbsoluteFile(), file.getAbsoluteFile().getParentFile());
        option = (DynamicSpaceOption) conn.getByObjectId(option.getId());
        assertArrayEquals(new byte[] {7, 8}, option.getValue().getData());

        // a loaded item set again (as forms do on save) keeps its content
        info.setDeploymentPackage(item);
        conn.store(info);
        // resetObject reloads the info, so the check reads the content as stored after the item
        // was set again.
        conn.resetObject(info);
        assertArrayEquals(jar, info.getDeploymentPackage().getData());

        conn.delete(info);
        // Deleting the info removes its file while the option's file stays, so each item has a
        // separate file.
        assertFalse(file.exists());
        assertTrue(option.getValue().getFile().exists());
    }

    @Test
    public void keepsTheContentInTheCallersBinariesFolder() throws Exception {
        File folder = temp.newFolder();
        File binaries = new File(folder, "files");
        // binaries is a sibling of the db folder here, not inside it as in the support class's
        // objectManager.
        IObjectManager om = ObjectManagerFactory.getInstance().createObjectManager(PERSONAL_MODEL,
                new File(folder, "db").getPath(), "sa", "pw", binaries, getClass().getClassLoader());
        om.addDynamicSpace("work", null, null).addUser("ann", "secret");
        IConnection conn = om.getConnection("ann", "secret", om.getDynamicSpace("work"));
        DynamicSpaceOption option = DynamicSpaceOption.newDynamicSpaceOptionInstance(conn);
        option.setValue(new LongBinaryItem("colour", new byte[] {7, 8}));
        conn.store(option);
        conn.resetObject(option);
        assertArrayEquals(new byte[] {7, 8}, option.getValue().getData());
        // The content's file lies directly in the folder passed to createObjectManager.
        assertEquals(binaries, option.getValue().getFile().getParentFile());
    }

    @Test
    public void aStoreThatCannotWriteTheContentFails() throws Exception {
        IConnection conn = newConnection();
        // File.delete removes only an empty directory, so true here also shows nothing had been
        // written yet; afterwards the content has nowhere to go.
        assertTrue(conn.getObjectManager().getBinariesFolder().delete());
        DynamicSpaceOption option = DynamicSpaceOption.newDynamicSpaceOptionInstance(conn);
        option.setValue(new LongBinaryItem("colour", new byte[] {7, 8}));
        // Any RuntimeException passes; the exception type is not narrowed further.
        try {
            conn.store(option);
            fail();
        } catch (RuntimeException e) {
        }
    }
}
