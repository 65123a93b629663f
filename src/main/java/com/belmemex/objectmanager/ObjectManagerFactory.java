package com.belmemex.objectmanager;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.core.util.ClassProperties;
import com.belmemex.core.util.EncodeUtilities;
import com.belmemex.core.util.StringUtilities;
import com.belmemex.dbupdater.DbKind;
import com.belmemex.dbupdater.DbUpdater;
import com.belmemex.models.base.DynamicSpace;
import com.belmemex.models.personal.Account;
import com.belmemex.models.personal.Computer;
import com.belmemex.models.personal.GlobalSpaceInfo;
import com.belmemex.objectmanager.ojb.ObjectManagerImpl;
import com.belmemex.objectmanager.utils.FileUtils;
import com.belmemex.repository.runtime.IRepositoryDescriptor;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;

/**
 * A utility class to generate ObjectManager objects.
 */

public class ObjectManagerFactory {
    
    /** Used in logging. */
    private static Log log = LogService.getLog(ObjectManagerFactory.class);

    /** A constant for personal model. */
    private static final String PERSONAL_MODEL_NAME = "com.belmemex.models.personal";
    
    public static final String APP_RUNTIME_DIR = "app.runtime.dir";
    public static final String DB_PROPERTIES_PREFIX = "ObjectManagerFactory";
    
    // This name is used when creating the binaries folder.
    private static final String BINARIES_FOLDER = "binaries";
    
    // These are default values
    public static final String DB_DEFAULT_PERSPATH = "personal";
    public static final String DB_DEFAULT_PATH = "data";
    
    // The list of well-known properties
    public static final String DB_PROPERTIES_PLATFORM = "database.platform";
    public static final String DB_PROPERTIES_JDBCSUBPROTOCOL = "database.JDBCSubprotocol";
    public static final String DB_PROPERTIES_DRIVER = "database.driver";
    public static final String DB_PROPERTIES_PROTOCOL = "database.protocol";
    public static final String DB_PROPERTIES_OBJECTS_PASSWORD = "database.objects.password";
    public static final String DB_PROPERTIES_OBJECTS_USER = "database.objects.userName";
    public static final String DB_PROPERTIES_OBJECTS_LOCATION = "database.objects.location";
    public static final String DB_PROPERTIES_PERSONAL_PASSWORD = "database.personal.password";
    public static final String DB_PROPERTIES_PERSONAL_USER = "database.personal.userName";
    public static final String DB_PROPERTIES_PERSONAL_LOCATION = "database.personal.location";
    
    private static final String    PERSONAL_DS_NAME = "personal";
    
    // These are used to hold properties from file (taken from classloader)
    private static HashMap dbproperties= null;

    static {
            // Locations and credentials are resolved once at class load. Any exception thrown here
            // stops the class from initializing.
            Properties properties = null;
            String defaultInstancePath =  null;

            properties = ClassProperties.getClassProperties(ObjectManagerFactory.class,DB_PROPERTIES_PREFIX,true);
            // When nothing is found, loading is tried once more and the working directory becomes
            // the instance path. Otherwise app.runtime.dir from the properties is used.
            if(properties.isEmpty()){
                    //make a second try
                    properties = ClassProperties.getClassProperties(ObjectManagerFactory.class,DB_PROPERTIES_PREFIX,true);
                defaultInstancePath = System.getProperty("user.dir");
            }else {
                    defaultInstancePath = properties.getProperty(APP_RUNTIME_DIR);
            }
            // Falls back to the app.runtime.dir system property. With no instance path at all,
            // initialization fails.
            if(defaultInstancePath == null){
                    defaultInstancePath = System.getProperty(APP_RUNTIME_DIR);
            }
            if(defaultInstancePath == null){
                    throw new IllegalArgumentException("Argument " + "defaultInstancePath" + " is null!");
            }

            //BEGIN PERSONAL
            String dbPersUrl = properties.getProperty(DB_PROPERTIES_PERSONAL_LOCATION);
            // Both database locations are required; a missing or empty value aborts
            // initialization.
            if(dbPersUrl == null || "".equals(dbPersUrl)){
                    throw new IllegalArgumentException("Argument " + DB_PROPERTIES_PERSONAL_LOCATION + " can not be null or empty!");
            }
            if(dbPersUrl == null && dbPersUrl.equals("")) {
                dbPersUrl = defaultInstancePath + File.separator + DB_DEFAULT_PATH + File.separator + DB_DEFAULT_PERSPATH;
            } else if(dbPersUrl.charAt(0) == '/') {// leading '/' means relative to the instance path
                // Example: instance path "/app" with "/data/personal" gives "/app/data/personal".
                dbPersUrl = defaultInstancePath + dbPersUrl.replace('/', File.separatorChar);
            } else {// otherwise the path is used as given
                dbPersUrl = dbPersUrl.replace('/', File.separatorChar);
            }

            String dbUrl = properties.getProperty(DB_PROPERTIES_OBJECTS_LOCATION);
            if(dbUrl == null || "".equals(dbUrl)){
                    throw new IllegalArgumentException("Argument " + DB_PROPERTIES_OBJECTS_LOCATION + " can not be null or empty!");
            }
            if(dbUrl == null && dbUrl.equals("")) {
                dbUrl = defaultInstancePath + File.separator + DB_DEFAULT_PATH;
            } else if(dbUrl.charAt(0) == '/') {// leading '/' means relative to the instance path
                dbUrl = defaultInstancePath  + dbUrl.replace('/', File.separatorChar);
            } else {// otherwise the path is used as given
                dbUrl = dbUrl.replace('/', File.separatorChar);
            }

            // "//" is replaced with "/", as produced when the instance path ends in '/'.
            dbPersUrl = StringUtilities.replace(dbPersUrl,"//","/");
            dbUrl = StringUtilities.replace(dbUrl,"//","/");
        
            dbproperties = new HashMap();
            dbproperties.put(DB_PROPERTIES_PERSONAL_LOCATION,dbPersUrl);
            dbproperties.put(DB_PROPERTIES_PERSONAL_USER,properties.getProperty(DB_PROPERTIES_PERSONAL_USER));
            String pwd = properties.getProperty(DB_PROPERTIES_PERSONAL_PASSWORD);
            // Passwords are put into the map after EncodeUtilities.decode, so getDbProperties()
            // hands out decoded values.
            dbproperties.put(DB_PROPERTIES_PERSONAL_PASSWORD,EncodeUtilities.decode(pwd));
            
            dbproperties.put(DB_PROPERTIES_OBJECTS_LOCATION,dbUrl);
            dbproperties.put(DB_PROPERTIES_OBJECTS_USER,properties.getProperty(DB_PROPERTIES_OBJECTS_USER));
            pwd = properties.getProperty(DB_PROPERTIES_OBJECTS_PASSWORD);
            dbproperties.put(DB_PROPERTIES_OBJECTS_PASSWORD,EncodeUtilities.decode(pwd));
            dbproperties.put(DB_PROPERTIES_DRIVER,properties.getProperty(DB_PROPERTIES_DRIVER));
            dbproperties.put(DB_PROPERTIES_PROTOCOL,properties.getProperty(DB_PROPERTIES_PROTOCOL));
            dbproperties.put(DB_PROPERTIES_JDBCSUBPROTOCOL,properties.getProperty(DB_PROPERTIES_JDBCSUBPROTOCOL));
            dbproperties.put(DB_PROPERTIES_PLATFORM,properties.getProperty(DB_PROPERTIES_PLATFORM));
    }
    
    /**
     * Get DB properties
     * @return The properties containing user credentials, database location etc.
     */
    public static HashMap getDbProperties() {
            // Returns the shared map itself, so changes made by a caller are seen by every later
            // lookup.
            return dbproperties;
    }

    /** Private constructor; use {@link #getInstance()}. */
    private ObjectManagerFactory () {}
    
    /**
     * Gets an instance of the factory.
     * 
     * @return the factory
     */
    public static synchronized ObjectManagerFactory getInstance(){
    
        if(instance == null){
            instance = new ObjectManagerFactory();
        }
        
        return instance;
    }

    /**
     * Creates an ObjectManager based on parameters.
     * 
     * @param modelName the model name
     * @param dbUrl the database URL
     * @param dbUser the database user name
     * @param dbPassword the database password
     * @param binariesFolder the binaries folder
     * @param parentClassLoader the parent classloader
     * @return an ObjectManager object
     */
    public IObjectManager createObjectManager(
            String modelName, 
            String dbUrl, 
            String dbUser, 
            String dbPassword, 
            File binariesFolder, 
            ClassLoader parentClassLoader) {

        // Null user and password become empty strings for both the object manager and database
        // creation.
        if(dbUser == null) {
            dbUser = "";
        }

        if(dbPassword == null) {
            dbPassword = "";
        }

        IObjectManager om = ObjectManagerImpl.creatObjectManager(modelName, dbUrl, dbUser, 
                dbPassword, binariesFolder, parentClassLoader);

        // Create the database if its binaries folder doesn't exist yet
        if(!binariesFolder.exists()){
            // The binaries folder marks that the database exists. It is made only after a
            // successful update, so a failed creation is attempted again next time.
            createGlobalSpaceDatabase(om, dbUrl, dbUser, dbPassword);
        } 

        return om;
    }

    /**
     * Creates an ObjectManager based on an info object.
     * 
     * @param info the info object
     * @param parentClassLoader A parent classloader
     * 
     * @return an ObjectManager object
     */
    public IObjectManager createObjectManager(GlobalSpaceInfo info, ClassLoader parentClassLoader) {
        
        // Without a parent loader, a loader over the deployment package Jar is built, with the
        // thread context loader as its parent.
        if(parentClassLoader == null) {
            parentClassLoader = 
                new BMClassLoader(info.getDeploymentPackage(), Thread.currentThread().getContextClassLoader());
        }
        
        // The database name also serves as the database path; binaries go in its "binaries"
        // subfolder.
        return createObjectManager(
                info.getModelName(),
                info.getDatabaseName(), 
                info.getDatabaseUser(), 
                info.getDatabasePass(), 
                getBinariesFolder(info.getDatabaseName()),
                parentClassLoader);
    }

    /**
     * Returns the personal connection, creating the personal database,
     * dynamic space, user and initial data on first use.
     * 
     * @return the personal IConnection object.
     */
    public synchronized IConnection getPersonalConnection(){
        
        // The connection is built once and cached; the method is synchronized so concurrent first
        // calls do not build it twice.
        if(personalConnection == null) {
            HashMap dbProperties = getDbProperties();
            String dbPath = (String)dbProperties.get(DB_PROPERTIES_PERSONAL_LOCATION);
            String dbUser = (String)dbProperties.get(DB_PROPERTIES_PERSONAL_USER);
            String dbPassword = (String)dbProperties.get(DB_PROPERTIES_PERSONAL_PASSWORD);
    
            IObjectManager personalObjectManager =
                createObjectManager(PERSONAL_MODEL_NAME,
                    dbPath, 
                    dbUser, 
                    dbPassword, 
                    getBinariesFolder(dbPath), 
                    Thread.currentThread().getContextClassLoader());

            Collection spaces;

            try {
                // If the database can't be read, create it using dbupdater.
                spaces = personalObjectManager.getDynamicSpaces();
            } catch(Exception e) {
                // Creation failures are only logged, and the read below is not guarded, so it
                // throws to the caller if the database is still unreadable.
                createPersonalDb(personalObjectManager);
                spaces = personalObjectManager.getDynamicSpaces();
            }

            // Create a default dynamic space for a computer
            if(spaces.size() == 0) {
                // This name must match the lookup just below.
                personalObjectManager.addDynamicSpace(PERSONAL_DS_NAME, "", null);
            }

            DynamicSpace defaultDs = personalObjectManager.getDynamicSpace(PERSONAL_DS_NAME);

            try {
                // An unknown user marks a first run. Only then are the user, account and computer
                // created.
                personalConnection = personalObjectManager.getConnection(dbUser, dbPassword, defaultDs);
            } catch(UserNotFoundException unfe) {
                defaultDs.addUser(dbUser, dbPassword);
                personalConnection = personalObjectManager.getConnection(dbUser, dbPassword, defaultDs);

                // Now let's create initial data 
                Account account = Account.newAccountInstance(personalConnection);
                // The generated object ids are reused as the account id and the peer id.
                account.setAccountId(account.getId().toString());
                account.setFullName(System.getProperty("user.name"));
                
                Computer computer = Computer.newComputerInstance(personalConnection);
                computer.setIsCurrent(new Boolean(true));
                computer.setName("localhost");
                computer.setPeerId(computer.getId().toString());

                account.addComputerByAccountComputers(computer);
                
                account.store();
                computer.store();
            }
        }
        
        return personalConnection;
    }
    
    /**
     * Gets a binaries folder for a specified database.
     * 
     * @param dbPath the database path
     * 
     * @return a binaries folder (File object)
     */
    private File getBinariesFolder(String dbPath) {
        // Example: "/app/data/personal" gives "/app/data/personal/binaries".
        File db = new File(dbPath);
        File binaries = new File(db, BINARIES_FOLDER);
        
        return binaries;
    }
    
    /**
     * Creates the personal database using db updater.
     * 
     * @param personalObjectManager the personal object manager
     */
    private void createPersonalDb(IObjectManager personalObjectManager) {
        
        IRepositoryDescriptor rd = personalObjectManager.getRepositoryDescriptor();
        String dbPath = (String)getDbProperties().get(DB_PROPERTIES_PERSONAL_LOCATION);
        String dbUser = (String)getDbProperties().get(DB_PROPERTIES_PERSONAL_USER);
        String dbPassword = (String)getDbProperties().get(DB_PROPERTIES_PERSONAL_PASSWORD);
        String dbKind = (String) getDbProperties().get(DB_PROPERTIES_PLATFORM);
        
        try {
            // Created as the user OJB connects as: on Derby the user name is the schema.
            DbUpdater updater  = new DbUpdater(DbKind.getKindConstant(dbKind), "", dbPath, dbUser, dbPassword);
            updater.analyze(rd);
            updater.update();
            // Made only after a successful update; its existence marks the database as created.
            getBinariesFolder(dbPath).mkdir();
        } catch(Exception e) {
            log.error("Unable to create personal database", e);
        }
    }
    
    /**
     * Creates the database using db updater.
     * 
     * @param om the om
     * @param dbName the db name
     * @param dbUser the db user
     * @param dbPassword the db password
     */
    public void createGlobalSpaceDatabase(
            IObjectManager    om, 
            String            dbName, 
            String            dbUser, 
            String            dbPassword) {
        
        IRepositoryDescriptor rd = om.getRepositoryDescriptor();
        String dbKind = (String) getDbProperties().get(DB_PROPERTIES_PLATFORM);

        try {
            DbUpdater updater = 
                new DbUpdater(
                    DbKind.getKindConstant(dbKind), 
                    "", 
                    dbName, 
                    dbUser, 
                    dbPassword);
            updater.analyze(rd);
            updater.update();
            // Made only after a successful update, so createObjectManager retries creation while
            // it is absent.
            om.getBinariesFolder().mkdirs();
        } catch(Exception e) {
            log.error("Unable to create database: " + dbName, e);
            throw new OmRuntimeException("Unable to create database: " + dbName, e);
        }
    }
    

    public void dropDatabase(GlobalSpaceInfo info) {
        File dbFolder = new File(info.getDatabaseName());
        
        if(dbFolder.exists()) {
            // Removes the whole database folder, including its binaries subfolder.
            FileUtils.deleteDirs(dbFolder);
        }
    }

    private IConnection personalConnection;
    
    /** The instance of the factory. */
    private static ObjectManagerFactory instance;
}
