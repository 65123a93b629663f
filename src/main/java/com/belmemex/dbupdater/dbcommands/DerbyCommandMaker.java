/*
 * Builds Derby SQL text for creating, filling, copying, renaming and dropping tables, and reads
 * Derby's system catalog to list tables and columns. It holds one embedded connection, opened by
 * createConnection, whose user name also serves as the schema name and as the only user with full
 * access. getDBTypeString maps model type descriptors to Derby column types and feeds both
 * createTable and castColumn, while getDBType, checkLength and getOjbColumnType go from type names
 * or Java types to JDBC codes, capped lengths and lower-case type names. The statement builders
 * only return strings for the caller to run; only the connection, commit, rollback and catalog
 * methods talk to the database.
 */
package com.belmemex.dbupdater.dbcommands;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.repository.LongBinaryItem;
import com.belmemex.repository.ObjectId;
import com.belmemex.repository.TypeDescriptor;
import com.belmemex.repository.util.UUID;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Derby/JavaDB Driver
 */
public class DerbyCommandMaker implements ICommandMaker {

    /**
     * SQLState that getTablesInDB checks after a failed SET SCHEMA; on this state it creates the
     * schema instead of giving up.
     */
    private static final String SCHEMA_DOES_NOT_EXIST = "42Y07";

    /**
     * Shared by all instances; it records catalog errors that getTablesInDB and getColumns
     * swallow.
     */
    private static final Log log = LogService.getLog(DerbyCommandMaker.class);

    private Driver driver;
    /**
     * Set by createConnection; commitUpdate, rollbackUpdate and getConnection work on it, so
     * createConnection must run before any of them.
     */
    private Connection connection;

    /**
     * Kept from createConnection; getTablesInDB and getColumns use it as the schema name (APP when
     * empty), and setDatabaseProperties registers it as the database user.
     */
    private String username;
    private String password;

    /**
     * Opens nothing: the work between this call and commitUpdate or rollbackUpdate runs on the
     * connection as it is.
     */
    public void beginUpdate() throws SQLException {
    }

    public void commitUpdate() throws SQLException {
        connection.commit();
    }

    public void rollbackUpdate() throws SQLException {
        connection.rollback();
    }

    /**
     * @param host
     * @param dbName
     * @param userName
     * @param password
     * @return A Connection instance to a database stored at 'dbName' file
     * @throws java.lang.Exception
     * @see com.belmemex.dbupdater.dbcommands.ICommandMaker#createConnection(String,
     *String, String, String)
     */
    public Connection createConnection(String host, String dbName,
            String userName, String password) throws Exception {
        // Stored before connecting so that the later schema and property calls see the same
        // credentials even if the connection fails here.
        this.username = userName;
        this.password = password;

        // Loading the embedded driver class lets DriverManager find it for the jdbc:derby: URL
        // below; host is not used, since the database is local.
        driver = (Driver) Class.forName(
                "org.apache.derby.jdbc.EmbeddedDriver").newInstance();
        Properties props = new Properties();
        // With create=true Derby makes the database at dbName if it does not exist yet.
        props.setProperty("create", "true");
        // User and password go in only when non-empty, so a blank login opens the database without
        // credentials.
        if (userName != null && !userName.equals("")) {
            props.setProperty("user", userName);
        }
        if (password != null && !password.equals("")) {
            props.setProperty("password", password);
        }

        // dbName is taken as the database path, e.g. "data/db" gives "jdbc:derby:data/db".
        String dbUrl = new StringBuffer("jdbc:derby:").append(dbName).toString();

        connection = DriverManager.getConnection(dbUrl, props);
        return connection;
    }

    public Connection getConnection() {
        return connection;
    }
    
    
    /**
     * Returns one CREATE TABLE statement followed by one CREATE INDEX statement per indexed
     * column, or null when tableName is null. Each non-null column becomes "name TYPE" on its own
     * line; null entries are skipped. When isRelation is true every non-null column joins a
     * composite primary key.
     */
    public String[] createTable(String tableName,
            DbColumn[] columns, boolean isRelation) {

        String SQL = "";
        String strCommand = "";
        String[] commands = null;
        StringBuffer strIndexCommand = new StringBuffer();
        StringBuffer keys = new StringBuffer();
        if (tableName != null) {
            strCommand = new StringBuffer().append(
                    "CREATE TABLE ").append(tableName).toString();

            if (columns != null) {
                strCommand = new StringBuffer().append(strCommand).append(
                        " (").toString();

                for (int cntColumn = 0; cntColumn < columns.length; cntColumn++)
                {
                    if (columns[cntColumn] != null) {
                        strCommand = new StringBuffer().append(strCommand).append(
                                "\n").toString();

                        // The text ends with "(\n" only before the first column written, so only
                        // that column gets no leading comma; this holds even when null entries
                        // come first.
                        if (strCommand.endsWith("(\n")) {
                            strCommand = new StringBuffer().append(strCommand).append(
                                    columns[cntColumn].getName()).toString();
                        } else {
                            strCommand = new StringBuffer().append(strCommand).append(
                                    new StringBuffer().append(",").append(columns[cntColumn].getName()).toString()).toString();
                        }

                        strCommand = new StringBuffer().append(strCommand).append(
                                ' ').toString();
                        strCommand = new StringBuffer().append(strCommand).append(
                                getDBTypeString(columns[cntColumn].getType(), columns[cntColumn].getLength())).toString();

                        if (columns[cntColumn].isIndexed()) {
                            // Index statements are collected with a leading and trailing ';' so
                            // the tokenizer below can cut them off the table statement. The random
                            // hex suffix keeps index names distinct.
                            strIndexCommand.append(";CREATE INDEX IDX_").append(UUID.generateUUIDHex()).append(" ON ").append(tableName).append('(').append(columns[cntColumn].getName()).append(");");
                        }
                    }
                    if (isRelation && columns[cntColumn] != null) {
                        if (keys.length() == 0) {
                            keys.append(columns[cntColumn].getName());
                        } else {
                            keys.append(new StringBuffer().append(",").append(columns[cntColumn].getName()).toString());
                        }
                    }
                }
                // For columns A and B with isRelation true this closes as "..., PRIMARY KEY
                // (A,B))"; with no key the list is closed by a plain ")".
                if (keys.length() > 0) {
                    strCommand = new StringBuffer().append(strCommand).append(
                            new StringBuffer().append(", PRIMARY KEY (").append(keys.toString()).append("))").toString()).toString();
                } else {
                    strCommand = strCommand + ")";
                }
                if (strIndexCommand.length() > 0) {
                    strCommand = strCommand + strIndexCommand.toString();
                }

            }

            SQL = new StringBuffer().append(SQL).append(strCommand).toString();

            // Split the table and index statements into separate commands
            StringTokenizer stk = new StringTokenizer(SQL, ";");
            if (stk.countTokens() > 0) {
                commands = new String[stk.countTokens()];
                int cnt = 0;
                while (stk.hasMoreTokens()) {
                    commands[cnt] = stk.nextToken();
                    cnt++;
                }
                return commands;
            } else {
                // Reached only when the tokenizer finds nothing; since the text always starts with
                // "CREATE TABLE ", the array above is what is returned.
                commands = new String[]{SQL};
            }
        }
        return commands;
    }

    /**
     * Returns null for a null name; nothing is run here.
     */
    public String dropTable(String tableName) {
        String strCommand = null;
        if (tableName != null) {
            strCommand = new StringBuffer().append(
                    "DROP TABLE ").append(
                    tableName).toString();
        }
        return strCommand;
    }

    /**
     * Returns null when either name is null; Derby's RENAME TABLE syntax is used.
     */
    public String renameTable(String sourceTableName, String targetTableName) {

        String strCommand = null;

        if (sourceTableName != null && targetTableName != null) {
            strCommand = new StringBuffer().append(
                    "RENAME TABLE ").append(
                    sourceTableName).append(
                    " TO ").append(targetTableName).toString();
        }
        return strCommand;
    }

    /**
     * Derby does not support SELECT ... INTO; always throws.
     *
     * @param sourceTableName
     * @param targetTableName
     * @param newColumns
     * @return never returns normally
     */
    public String selectInto(String sourceTableName,
            String targetTableName, DbColumn[] newColumns) {
        throw new RuntimeException("Derby does not support SELECT FROM INTO statement."
                + "Please rearrange your statement to CREATE/SELECT statement.");
    }

    /**
     * @param sourceTableName
     * @param targetTableName
     * @param newColumns
     * @param isRelation
     * @return the INSERT ... SELECT statement
     */
    public String insertInto(String sourceTableName,
            String targetTableName, DbColumn[] newColumns, boolean isRelation) {
        // Column names come from fillAttrs, so a null or empty newColumns gives an empty list and
        // an empty SELECT list.
        String strCommand = null;
        String attrs = fillAttrs(newColumns, isRelation);
        // The same column names are used on both sides, so the columns must exist under identical
        // names in both tables. A column that carries its database type is selected cast, as
        // selectCast probed it.
        String selects = "";
        for (int i = 0; newColumns != null && i < newColumns.length; i++) {
            // A column whose database type is Types.NULL is copied as is; any other goes through
            // castColumn, e.g. an INTEGER column with a STRING model of length 20 becomes
            // "CAST(TRIM(CHAR(X)) AS  VARCHAR(20))".
            selects = new StringBuffer().append(selects).append(i == 0 ? "" : ", ").append(
                    newColumns[i].getDbType() == Types.NULL ? newColumns[i].getName() : castColumn(newColumns[i])).toString();
        }
        strCommand = new StringBuffer().append("INSERT INTO ").append(targetTableName).append(" (").
                append(attrs).append(") \nSELECT ").append(selects).append(" \nFROM ").append(sourceTableName).toString();
        return strCommand;
    }

    /**
     * @param sourceTableName
     * @param targetTableName
     * @param targetColumns
     * @param sourceColumns
     * @param isRelation
     * @return the INSERT ... SELECT statement
     */
    public String insertInto(String sourceTableName,
            String targetTableName, DbColumn[] targetColumns, DbColumn[] sourceColumns, boolean isRelation) {
        String strCommand = null;
        // The target and source lists are paired by position, so both arrays must have the same
        // length and order; nothing is cast here.
        String insertattrs = fillAttrs(targetColumns, isRelation);
        String selectattrs = fillAttrs(sourceColumns, isRelation);
        strCommand = new StringBuffer().append("INSERT INTO ").append(targetTableName).append(" (").
                append(insertattrs).append(") SELECT ").append(selectattrs).append(" \nFROM ").append(sourceTableName).toString();
        return strCommand;
    }
    
    /**
     * Create a query based on a cast of the column given as arugment.
     *
     */
    public String selectCast(String tableName, DbColumn[] sourceColumns) {
        String strCommand = null;
        // A null table name gives null; no columns gives "SELECT * FROM table"; otherwise each
        // column is cast to its model type, in array order.
        if (tableName != null) {
            if (sourceColumns == null || sourceColumns.length == 0) {
                return new StringBuffer().append("SELECT * \nFROM ").append(tableName).toString();
            } else {
                strCommand = "SELECT ";
                for (int i = 0; i < sourceColumns.length; i++) {
                    if (i != 0) {
                        strCommand = new StringBuffer().append(strCommand).append(", ").toString();
                    }
                    strCommand = new StringBuffer().append(strCommand).append(
                            castColumn(sourceColumns[i])).toString();
                }
                strCommand = new StringBuffer().append(strCommand).append(
                        "\nFROM ").append(tableName).toString();
                return strCommand;
            }
        } else {
            return null;
        }
    }

    /**
     * The column cast to its model type. Derby casts no number to VARCHAR, LONG VARCHAR or CLOB,
     * so a number goes through the CHAR function, whose blank padding is trimmed.
     */
    private String castColumn(DbColumn column) {
        // The cast target comes from the model type and length, not from the column's current
        // database type.
        String type = getDBTypeString(column.getType(), column.getLength());
        String name = column.getName();
        // Only integer and float columns headed for a CHAR-based or CLOB type take the CHAR step;
        // all other columns are cast directly.
        if ((column.getDbType() == Types.INTEGER || column.getDbType() == Types.FLOAT)
                && (type.indexOf("CHAR") >= 0 || type.equals("CLOB"))) {
            name = new StringBuffer().append("TRIM(CHAR(").append(name).append("))").toString();
        }
        // Example: a FLOAT column Y with a LONGTEXT model gives "CAST(TRIM(CHAR(Y)) AS  LONG
        // VARCHAR)".
        return new StringBuffer().append("CAST(").append(name).append(" AS  ").append(type).append(")").toString();
    }

    /**
     * @param tableName
     * @param columns
     * @param excludeRows if true, the query returns no rows
     * @return the SELECT statement
     */
    public String selectQuery(String tableName, DbColumn[] columns, boolean excludeRows) {
        String strCommand = "";
        // Without columns the query selects every column; otherwise the names are joined with ", "
        // in array order.
        if (columns == null || columns.length == 0) {
            strCommand = new StringBuffer().append("SELECT * \nFROM ").append(tableName).toString();
        } else {
            strCommand = "SELECT ";
            for (int i = 0; i < columns.length; i++) {
                if (i != 0) {
                    strCommand = new StringBuffer().append(strCommand).append(", ").toString();
                }
                strCommand = new StringBuffer().append(strCommand).append(columns[i].getName()).toString();
            }
            strCommand = new StringBuffer().append(strCommand).append(" \nFROM ").append(tableName).toString();
        }
        if (excludeRows) {
            // WHERE 1=2 is never true, so the query gives the column layout with no rows.
            strCommand = new StringBuffer().append(strCommand).append(" \nWHERE 1=2").toString();
        }
        return strCommand;
    }

    /**
     * @param dbType
     * @param length
     * @return the Derby column type for the given type descriptor
     */
    public String getDBTypeString(TypeDescriptor dbType, int length) {
        // Descriptors are matched by name, so dbType must not be null. Length is used only by the
        // VARCHAR types, e.g. STRING with 80 gives "VARCHAR(80)". BOOLEAN is stored as INTEGER,
        // and a descriptor matching no branch gives "".
        if (dbType.getName().equals(TypeDescriptor.BOOLEAN.getName())) {
            return "INTEGER";
        } else if (dbType.getName().equals(TypeDescriptor.DATE.getName())) {
            return "DATE";
        } else if (dbType.getName().equals(TypeDescriptor.DATETIME.getName())) {
            return "TIMESTAMP";
        } else if (dbType.getName().equals(TypeDescriptor.EMAIL.getName())) {
            return new StringBuffer().append("VARCHAR(").append(new Integer(
                    length).toString()).append(")").toString();
        } else if (dbType.getName().equals(TypeDescriptor.ENUM.getName())) {
            return "VARCHAR(255)";
        } else if (dbType.getName().equals(TypeDescriptor.FLOAT.getName())) {
            return "FLOAT";
        } else if (dbType.getName().equals(TypeDescriptor.IMAGE.getName())) {
            // CLOB, as getOjbColumnType gives "clob" for IMAGE: the column holds the item's
            // descriptor string, as for LONGBINARY.
            return "CLOB";
        } else if (dbType.getName().equals(TypeDescriptor.INTEGER.getName())) {
            return "INTEGER";
        } else if (dbType.getName().equals(TypeDescriptor.LONGBINARY.getName())) {
            // LONGBINARY columns hold a text reference of at most 2048 characters, not the binary
            // data itself.
            return "VARCHAR(2048)";
        } else if (dbType.getName().equals(TypeDescriptor.LONGTEXT.getName())) {
            return "LONG VARCHAR";
        } else if (dbType.getName().equals(TypeDescriptor.STRING.getName())) {
            return new StringBuffer().append("VARCHAR(").append(new Integer(
                    length).toString()).append(")").toString();
        } else if (dbType.getName().equals(TypeDescriptor.URL.getName())) {
            return new StringBuffer().append("VARCHAR(").append(new Integer(
                    length).toString()).append(")").toString();
        } else if (dbType.getName().equals(TypeDescriptor.OBJECTID.getName())) {
            return new StringBuffer().append("VARCHAR(").append(new Integer(
                    length).toString()).append(")").toString();
        } else if (dbType.getName().equals(TypeDescriptor.STRING.getName())) {
            return new StringBuffer().append("VARCHAR(").append(new Integer(
                    length).toString()).append(")").toString();
        } else if (dbType.getName().equals(TypeDescriptor.USERNAME.getName())) {
            return new StringBuffer().append("VARCHAR(").append(new Integer(
                    length).toString()).append(")").toString();
        }
        return "";
    }

    /**
     * Maps a type name to a java.sql.Types code and is case- and space-insensitive: "Long Varchar"
     * becomes "longvarchar" and gives LONGVARCHAR. A name with a size such as "varchar(20)", or
     * any other unlisted name, gives Types.NULL. dataType must not be null.
     */
    public int getDBType(String dataType) {
        dataType = dataType.toLowerCase();
        dataType = dataType.trim();

        // Remove all spaces
        StringBuffer sb = new StringBuffer();
        for (int y = 0; y < dataType.length(); y++) {
            if (dataType.charAt(y) != ' ') {
                sb.append(dataType.charAt(y));
            }
        }
        dataType = sb.toString();

        // Check for the type
        if (dataType.equals("integer") || dataType.equals("int")) {
            return (Types.INTEGER);
        } else if (dataType.equals("float") || dataType.equals("real") || dataType.equals("double")) {
            return (Types.FLOAT);
        } else if (dataType.equals("char")) {
            return (Types.CHAR);
        } else if (dataType.equals("varchar")) {
            return (Types.VARCHAR);
        } else if (dataType.equals("timestamp")) {
            return (Types.TIMESTAMP);
        } else if (dataType.equals("longvarchar")) {
            return (Types.LONGVARCHAR);
        } else if (dataType.equals("longvarbinary")) {
            return (Types.LONGVARBINARY);
        } else if (dataType.equals("date")) {
            return (Types.DATE);
        } else if (dataType.equals("blob")) {
            return (Types.BLOB);
        } else if (dataType.equals("clob")) {
            return (Types.CLOB);
        }
        return Types.NULL;
    }

    /**
     * Caps a length at the limit of its type: VARCHAR at 32672, LONG VARCHAR at 32700 and FLOAT at
     * 53, so checkLength("VARCHAR", 40000) gives 32672. The other listed types keep the length
     * unchanged, and an unlisted type gives 0. The type must be spelled with no inner spaces, as
     * in "longvarchar".
     */
    public int checkLength(String type, int length) {
        int retLength = 0;
        type = type.toLowerCase();
        type = type.trim();

        if (type.equals("integer")) {
            retLength = (length < Integer.MAX_VALUE) ? length : Integer.MAX_VALUE;
        } else if (type.equals("float")) {
            retLength = (length < 53) ? length : 53;
        } else if (type.equals("varchar")) {
            retLength = (length < 32672) ? length : 32672;
        } else if (type.equals("char")) {
            retLength = (length < Integer.MAX_VALUE) ? length : Integer.MAX_VALUE;
        } else if (type.equals("timestamp")) {
            retLength = (length < Integer.MAX_VALUE) ? length : Integer.MAX_VALUE;
        } else if (type.equals("longvarchar")) {
            retLength = (length < 32700) ? length : 32700;
        } else if (type.equals("clob")) {
            retLength = (length < Integer.MAX_VALUE) ? length : Integer.MAX_VALUE;
        } else if (type.equals("blob")) {
            retLength = (length < Integer.MAX_VALUE) ? length : Integer.MAX_VALUE;
        } else if (type.equals("date")) {
            retLength = (length < Integer.MAX_VALUE) ? length : Integer.MAX_VALUE;
        } else {
            retLength = 0;
        }
        return (retLength);
    }

    /**
     * The composite primary key allows one row for each table-and-field pair.
     */
    public String createSequenceTable() {
        return "CREATE TABLE OJB_HL_SEQ(" + "TABLENAME VARCHAR(175) NOT NULL," + "FIELDNAME VARCHAR(70) NOT NULL," + "MAX_KEY INTEGER," + "GRAB_SIZE INTEGER," + "VERSION INTEGER," + "CONSTRAINT OJB_HL_SEQ_PK PRIMARY KEY(TABLENAME,FIELDNAME)" + ")";
    }

    /**
     * Returns a lower-case column type name, or null when nothing matches. The descriptor checks
     * come before the Java type checks, so IMAGE gives "clob" whatever its Java type.
     */
    public String getOjbColumnType(TypeDescriptor typeDesc) {
        Class type = typeDesc.getJavaType();
        String result = null;

        // DATE's "date" stays only if none of the branches below match its Java type.
        if (typeDesc.equals(TypeDescriptor.DATE)) {
            result = "date";
        }

        if (typeDesc.equals(TypeDescriptor.IMAGE)) {
            result = "clob";
        } else if (typeDesc.equals(TypeDescriptor.DATETIME)) {
            result = "timestamp";
        } else if (typeDesc.equals(TypeDescriptor.LONGTEXT)) {
            result = "longvarchar";
        } else if (type.equals(ObjectId.class)) {
            result = "varchar";
        } else if (type.equals(LongBinaryItem.class)) {
            result = "varchar";
        } else if (type.equals(Character.class)) {
            result = "char";
        } else if (type.equals(Short.class)) {
            result = "smallint";
        } else if (type.equals(Integer.class)) {
            result = "integer";
        } else if (type.equals(Long.class)) {
            result = "bigint";
        } else if (type.equals(Byte.class)) {
            result = "smallint";
        } else if (type.equals(Float.class)) {
            result = "float";
        } else if (type.equals(Double.class)) {
            result = "float";
        } else if (type.equals(String.class)) {
            result = "varchar";
        } else if (type.equals(BigDecimal.class)) {
            result = "decimal";
        } else if (type.equals(Boolean.class)) {
            // Booleans are stored as integers here, in line with getDBTypeString.
            result = "integer";
        } else if (type.equals(Character.class)) {
            result = "char";
        } else if (typeDesc.equals(TypeDescriptor.STRING)) {
            result = "varchar";
        }
        return result;
    }

    // Fill the Atributtes...
    private String fillAttrs(DbColumn[] Columns, boolean isRelation) {
        // Joins the names with ", " in array order and gives "" for a null or empty array;
        // isRelation does not change the result.
        String attrs = "";
        if (Columns != null && Columns.length != 0) {
            for (int i = 0; i < Columns.length; i++) {
                if (i != 0) {
                    attrs = new StringBuffer().append(attrs).append(", ").toString();
                }
                attrs = new StringBuffer().append(attrs).append(Columns[i].getName()).toString();
            }
            return attrs;
        } else {
            return attrs;
        }
    }

    /**
     * Returns the open result of a query listing the user tables (TABLETYPE 'T') ordered by name,
     * with columns TABLEID, TABLETYPE and TABLENAME. The caller reads and closes it. On an
     * SQLException the error is logged and rs is returned as it stands: null if the query had not
     * run.
     */
    public ResultSet getTablesInDB(Connection con) {
        ResultSet rs = null;
        try {
            String schema = this.getUsername();
            if (schema == null || schema.trim().equals("")) {
                schema = "APP";
            }

            try {
                // Setting the schema first is a test of whether it exists; any failure other than
                // a missing schema is rethrown to the outer catch.
                con.createStatement().execute(new StringBuffer().append("SET SCHEMA ").append(schema).toString());
            } catch (SQLException ex) {
                // Get the error code for the try statement above.
                String error = ex.getSQLState();
                // If the schema doesn't exist, we create it
                if (error.equals(SCHEMA_DOES_NOT_EXIST)) {
                    // Schema doesn't exists, create one.
                    con.createStatement().execute(new StringBuffer().append("CREATE SCHEMA ").append(schema).toString());
                    // After the new schema is committed, SYS is made current and the
                    // authentication properties are written. This happens only on the run that
                    // creates the schema.
                    con.commit();
                    con.createStatement().execute("SET SCHEMA SYS");
                    setDatabaseProperties(con);
                } else throw ex; // Propagates to parent's catch
            }
            // SYSTABLES lives in the SYS schema, so that schema is made current for the query.
            con.createStatement().execute("SET SCHEMA SYS");
            Statement stables = con.createStatement();
            String tablesQuery = "SELECT TABLEID,TABLETYPE,TABLENAME FROM SYSTABLES WHERE TABLETYPE='T' ORDER BY TABLENAME";

            rs = stables.executeQuery(tablesQuery);
            // The user schema is restored after the query has run, so later statements on this
            // connection see the user's tables.
            con.createStatement().execute(new StringBuffer().append("SET SCHEMA ").append(schema).toString());

        } catch (SQLException e) {
            log.error("getTablesInDB", e);
        }
        return rs;
    }

    /**
     * Writes the database properties in turn through one prepared statement, rebinding both
     * parameters before each execute. Together they make only stored properties count, require a
     * login, check logins against users stored in the database, register the current user and
     * password, give that user full access, and deny all other users. The result is committed once
     * at the end.
     */
    private void setDatabaseProperties(Connection con) throws SQLException {
        PreparedStatement stmt = con.prepareStatement(
                "CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY(?,?)");
        stmt.setString(1, "derby.database.propertiesOnly");
        stmt.setString(2, "true");
        stmt.execute();

        stmt.setString(1, "derby.connection.requireAuthentication");
        stmt.setString(2, "true");
        stmt.execute();

        stmt.setString(1, "derby.authentication.provider");
        stmt.setString(2, "BUILTIN");
        stmt.execute();

        // The property name carries the user name, e.g. user app gives "derby.user.app", with the
        // password as its value.
        stmt.setString(1, new StringBuffer().append("derby.user.").append(getUsername()).toString());
        stmt.setString(2, getPassword());
        stmt.execute();

        stmt.setString(1, "derby.database.fullAccessUsers");
        stmt.setString(2, getUsername());
        stmt.execute();

        // With noAccess as the default, only the users listed in fullAccessUsers above can
        // connect.
        stmt.setString(1,"derby.database.defaultConnectionMode");
		stmt.setString(2, "noAccess");
		stmt.execute();

        stmt.close();
        con.commit();
    }

    /**
     * Returns one four-element list per column of the named table: name, JDBC type code as
     * Integer, type name, and length as Integer. On an SQLException the error is logged and the
     * rows gathered so far are returned.
     */
    public ArrayList getColumns(Connection con, String tableName) {
        ArrayList columns = new ArrayList();
        ArrayList column = null;
        ResultSet rs = null;
        int type = 0;
        int length = 0;
        String typeName = "";
        int descrDigFound = -1; //kilo, mega, giga digits position
        try {
            con.createStatement().execute("SET SCHEMA SYS");
            String columnsQuery = "SELECT SYSCOLUMNS.COLUMNNAME,SYSCOLUMNS.COLUMNDATATYPE FROM SYSCOLUMNS,SYSTABLES " + "WHERE SYSCOLUMNS.REFERENCEID=SYSTABLES.TABLEID AND SYSTABLES.TABLENAME=?";
            PreparedStatement pstables = con.prepareStatement(columnsQuery);
            // Derby stores unquoted table names in upper case, so the name is upper-cased before
            // the lookup.
            pstables.setString(1, tableName.toUpperCase());
            rs = pstables.executeQuery();
            String schema = this.getUsername();
            if (schema == null || schema.trim().equals("")) {
                schema = "APP";
            }
            // The user schema is made current again before the rows are read; the query has
            // already run under SYS.
            con.createStatement().execute(new StringBuffer().append("SET SCHEMA ").append(schema).toString());
            // Map coulmn names with its data types
            while (rs.next()) {
                column = new ArrayList();
                column.add(rs.getString(1));

                // Derby returns COLUMNDATATYPE as a catalog TypeDescriptor object. If the value is
                // some other object, the type, name and length added below keep the values from
                // the previous row (0, "" and 0 on the first row).
                Object typeDescriptor = rs.getObject(2);

                if (typeDescriptor instanceof org.apache.derby.catalog.TypeDescriptor) {
                    type = ((org.apache.derby.catalog.TypeDescriptor) typeDescriptor).getJDBCTypeId();
                    typeName = ((org.apache.derby.catalog.TypeDescriptor) typeDescriptor).getTypeName();
                    String sqlType = ((org.apache.derby.catalog.TypeDescriptor) typeDescriptor).getSQLstring();
                    // Computing length. For this, we check if there is a ( character to take the size
                    if (sqlType.indexOf("(") > 0 && sqlType.indexOf(")") > 0) {
                        // The size is read from the SQL type text between "(" and the first "," or
                        // ")", e.g. "VARCHAR(255)" gives 255 and "DECIMAL(10,2)" gives 10.
                        int firstDigit = sqlType.indexOf("(");
                        // A precision and scale, e.g. "DECIMAL(10,2)", give the precision.
                        int lastDigit = sqlType.indexOf(",") > 0 ? sqlType.indexOf(",") : sqlType.indexOf(")");
                        // Compute length.
                        if (typeName.toLowerCase().equals("clob")) {
                            // Find if this is Kilo, Mega or Giga
                            descrDigFound = sqlType.indexOf("K");
                            // A CLOB size may carry a K, M or G suffix, which is multiplied out,
                            // e.g. "CLOB(64K)" gives 64 * 1024 = 65536. With no suffix the plain
                            // number is taken.
                            if (descrDigFound < 0) {
                                descrDigFound = sqlType.indexOf("M");
                                if (descrDigFound < 0) {
                                    descrDigFound = sqlType.indexOf("G");
                                    if (descrDigFound < 0) {
                                        length = Integer.valueOf(sqlType.substring(firstDigit + 1, lastDigit)).intValue();
                                    } else length = Integer.valueOf(sqlType.substring(firstDigit + 1, descrDigFound)).intValue() * 1024 * 1024 * 1024;
                                } else length = Integer.valueOf(sqlType.substring(firstDigit + 1, descrDigFound)).intValue() * 1024 * 1024;
                            } else length = Integer.valueOf(sqlType.substring(firstDigit + 1, descrDigFound)).intValue() * 1024;
                        } else {
                            length = Integer.valueOf(sqlType.substring(firstDigit + 1, lastDigit)).intValue();
                        }
                    } else length = 0;
                }

                // The order of these entries is fixed: callers read the name, type code, type name
                // and length by position.
                column.add(new Integer(type));
                column.add(typeName);
                column.add(new Integer(length));

                columns.add(column);
            }
            return columns;
        } catch (SQLException e) {
            log.error("getColumns()", e);
        }
        return columns;
    }

    /**
     * The stored user name, which can be null or empty when no login was given.
     */
    private String getUsername() {
        return username;
    }

    /**
     * The stored password; setDatabaseProperties writes it as the value of the user's password
     * property.
     */
    private String getPassword() {
        return password;
    }
}
