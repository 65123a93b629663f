/*
 * Creates a Derby database in a new temporary folder for the personal model, adds a space with one
 * user, and stores an account linked to two computers. The connection is then closed, and a second
 * connection finds the account by last name. It prints each computer together with the account it
 * points back to, then closes and shuts down.
 */
package com.belmemex.objectmanager.example;

import com.belmemex.models.base.DynamicSpace;
import com.belmemex.models.personal.Account;
import com.belmemex.models.personal.Computer;
import com.belmemex.objectmanager.IConnection;
import com.belmemex.objectmanager.IObjectManager;
import com.belmemex.objectmanager.ObjectManagerFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

/**
 * The object manager in short: a Derby database in a new folder for the personal model, a
 * space, a user and her connection; an account with its computers stored, then read back.
 */
public class LibraryExample {

    public static void main(String[] args) throws Exception {
        File folder = Files.createTempDirectory("library-example").toFile();
        // Set before the object manager is created, since Derby reads this property when it
        // starts.
        System.setProperty("derby.system.home", folder.getPath()); // derby.log goes there
        File db = new File(folder, "db");
        // Arguments are the model package, the database path, its user and password, the binaries
        // folder under the database, and the loader for the model classes.
        IObjectManager om = ObjectManagerFactory.getInstance().createObjectManager(
                "com.belmemex.models.personal", db.getPath(), "sa", "secret",
                new File(db, "binaries"), LibraryExample.class.getClassLoader());
        DynamicSpace space = om.addDynamicSpace("library", "An example space", null);
        space.addUser("ann", "pw");

        IConnection conn = om.getConnection("ann", "pw", space);
        Account account = Account.newAccountInstance(conn);
        account.setFirstName("Ann");
        account.setLastName("Smith");
        account.store();
        String[] names = { "desk", "laptop" };
        for (int i = 0; i < names.length; i++) {
            Computer computer = Computer.newComputerInstance(conn);
            computer.setName(names[i]);
            // Each computer is linked from its own side, and both then appear in the account's
            // list when read back.
            computer.setAccountByAccountComputers(account);
            computer.store();
        }
        conn.close();

        IConnection again = om.getConnection("ann", "pw", space);
        // $1 is bound to "Smith".
        for (Iterator it = again.getIteratorByOql(Account.class, "lastName = $1", new Object[] { "Smith" }); it.hasNext();) {
            Account found = (Account) it.next();
            System.out.println(found.getFullName() + " in space " + again.getDynamicSpace().getName() + " uses:");
            for (Iterator computers = found.getComputerByAccountComputers().iterator(); computers.hasNext();) {
                Computer computer = (Computer) computers.next();
                System.out.println("  " + computer.getName() + " (account " + computer.getAccountByAccountComputers().getFullName() + ")");
            }
        }
        again.close();
        // Shut down only after both connections are closed.
        om.shutdown();
        System.out.println("Database: " + db);
    }
}
