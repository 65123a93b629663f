/*
 * Builds SQL statements for creating, copying, casting and renaming tables in one embedded
 * database dialect, and opens connections through a JDBC driver loaded by class name. createTable
 * and selectCast use getDBTypeString to turn a TypeDescriptor and a length into a column type.
 * getDBType and checkLength work the other way, from type names read back out of database
 * metadata. createConnection keeps the connection in a field for getConnection, so until it runs
 * getConnection returns null. getTablesInDB and getColumns read catalog metadata from the
 * connection passed to them, and the statement builders only return strings without running them.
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
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class QEDCommandMaker implements ICommandMaker {
    /**
     * Only the two metadata readers at the end use this logger, to record an SQLException before
     * they return a partial or null result.
     */
    private static Log log = LogService.getLog(QEDCommandMaker.class);

    private Driver driver;
    private Connection con;

    public QEDCommandMaker() {
    }

    private String beginScript = "";
    private String commitScript = "";
    private String rollbackScript = "";

    /**
     * beginUpdate, commitUpdate and rollbackUpdate have empty bodies, so calling them sends
     * nothing to the database.
     */
    public void beginUpdate() throws SQLException {
    }

    public void commitUpdate() throws SQLException {
    }

    public void rollbackUpdate() throws SQLException {
    }

    /**
     * host, userName and password play no part here; the URL is the fixed prefix followed by
     * dbName alone. Each call replaces both the driver and con fields.
     */
    public Connection createConnection(String host, String dbName, String userName, String password)
            throws Exception {
        driver = (Driver)Class.forName("com.quadcap.jdbc.JdbcDriver").newInstance();
        String connectStr = "jdbc:qed:" + dbName;
        Properties props = new Properties();
        // The create and encrypt properties are both passed as the string "true" to the driver's
        // connect call.
        props.setProperty("create", "true");
        props.setProperty("encrypt", "true");
        // Under the JDBC Driver contract, connect returns null when the driver does not accept the
        // URL, and that null is stored and returned.
        con = driver.connect(connectStr, props);
        return con;
    }

    public Connection getConnection() {
        return con;
    }

    /**
     * Element 0 of the result is the CREATE TABLE statement, followed by one CREATE INDEX
     * statement for each indexed non-null column, in column order.
     */
    public String[] createTable(String tableName, DbColumn[] columns, boolean isRelation) {
        List commands = new ArrayList();
        // This slot is reserved so the table statement stays first even though index statements
        // are added while the columns are walked; it is filled in at the end.
        commands.add("");
        StringBuffer command = new StringBuffer();
        command.append("CREATE TABLE ");
        command.append(tableName);
        command.append("(\n");
        if (columns != null) {
            for (int i = 0; i < columns.length; i++) {
                if (columns[i] != null) {
                    // A comma goes in only once the buffer no longer ends with the opening "(\n",
                    // so null entries are skipped cleanly. For example, columns [a, null, b] give
                    // "a ...,\nb ...".
                    if (!command.toString().endsWith("(\n")) {
                        command.append(",\n");
                    }
                    command.append(columns[i].getName());
                    command.append(' ');
                    command.append(getDBTypeString(columns[i].getType(), columns[i].getLength()));
                    if (columns[i].isIndexed()) {
                        StringBuffer index = new StringBuffer();
                        index.append("CREATE INDEX IDX_");
                        // A fresh hex UUID gives every index a distinct name, so indexing the same
                        // column name in several tables or runs does not clash.
                        index.append(UUID.generateUUIDHex());
                        index.append(" ON ");
                        index.append(tableName);
                        index.append('(');
                        index.append(columns[i].getName());
                        index.append(')');
                        commands.add(index.toString());
                    }
                }
            }
        }
        // Non-relation tables get a primary key on this fixed column name, so such a table's
        // columns must include it for the statement to be valid. Relation tables get no key.
        if (!isRelation) {
            command.append(",\nPRIMARY KEY (");
            command.append("ia_00000000000000000000000000000001");
            command.append(')');
        }
        command.append(')');
        commands.set(0, command.toString());
        return (String[])commands.toArray(new String[] {});
    }

    public String dropTable(String tableName) {
        String strCommand = "DROP TABLE " + tableName;
        return strCommand;
    }

    public String renameTable(String sourceTableName, String targetTableName) {
        String strCommand = "ALTER TABLE " + sourceTableName + " RENAME TO " + targetTableName;
        return strCommand;
    }

    public String selectInto(String sourceTableName, String targetTableName, DbColumn[] columns) {
        throw new RuntimeException("unimplemented");
    }

    /**
     * The same column list names both the target and the source columns, so both tables must have
     * columns with those names.
     */
    public String insertInto(String sourceTableName, String targetTableName, DbColumn[] columns, boolean isRelation) {
        String attrs = fillAttrs(columns, isRelation);
        String strCommand = "INSERT INTO " + targetTableName + " (" + attrs + ") \nSELECT " + attrs + " \nFROM " +
                            sourceTableName;
        return strCommand;
    }

    /**
     * Insert and select columns pair up by position, so the two arrays need the same length and
     * matching order. For example, [x, y] and [a, b] give "(x, y) SELECT a, b".
     */
    public String insertInto(String sourceTableName, String targetTableName, DbColumn[] insertColumns,
                             DbColumn[] selectColumns, boolean isRelation) {
        String insertattrs = fillAttrs(insertColumns, isRelation);
        String selectattrs = fillAttrs(selectColumns, isRelation);
        String strCommand = "INSERT INTO " + targetTableName + " (" + insertattrs + ") SELECT " + selectattrs + " \nFROM " +
                            sourceTableName;
        return strCommand;
    }

    /**
     * Joins the column names with ", ". For example, [id, name] gives "id, name", and a null or
     * empty array gives "". A null element throws when its name is read.
     */
    private String fillAttrs(DbColumn[] columns, boolean isRelation) {
        String attrs = "";
        if (columns != null && columns.length != 0) {
            for (int i = 0; i < columns.length; i++) {
                if (i != 0) {
                    attrs += ", ";
                }
                attrs += columns[i].getName();
            }
        } else {
            return attrs;
        }
        return attrs;
    }

    /**
     * Each column is cast to the type getDBTypeString maps it to. For example, a FLOAT column
     * price gives "CAST(price AS  float)". A null or empty array falls back to SELECT *.
     */
    public String selectCast(String tableName, DbColumn[] columns) {
        if (columns != null && columns.length != 0) {
            String strCommand = "SELECT ";
            for (int i = 0; i < columns.length; i++) {
                if (i != 0) {
                    strCommand += ", ";
                }
                strCommand += "CAST(" + columns[i].getName() + " AS  " +
                              getDBTypeString(columns[i].getType(), columns[i].getLength()) + ")";
            }
            strCommand += "\nFROM " + tableName;
            return strCommand;
        } else {
            String strCommand = "SELECT * \nFROM " + tableName;
            return strCommand;
        }
    }

    public String selectQuery(String tableName, DbColumn[] columns, boolean isEmpty) {
        throw new RuntimeException("unimplemented");
    }

    /**
     * Types are matched by name against the TypeDescriptor constants. EMAIL, LONGTEXT, STRING,
     * URL, OBJECTID and USERNAME embed the length as given, so STRING with 100 gives
     * "varchar(100)". ENUM is fixed at 255, IMAGE and LONGBINARY are fixed at 2048, and their
     * length is ignored. An unmatched type gives "", which would leave a column without a type in
     * createTable. A null dbType throws.
     */
    public String getDBTypeString(TypeDescriptor dbType, int length) {
          if (dbType.getName().equals(TypeDescriptor.BOOLEAN.getName()))
              return "bit";
          else if (dbType.getName().equals(TypeDescriptor.DATE.getName()))
              return "timestamp";
          else if (dbType.getName().equals(TypeDescriptor.DATETIME.getName()))
              return "timestamp";
          else if (dbType.getName().equals(TypeDescriptor.EMAIL.getName()))
              return "varchar(" + new Integer(length).toString() + ")";
          else if (dbType.getName().equals(TypeDescriptor.ENUM.getName()))
              return "varchar(255)";
          else if (dbType.getName().equals(TypeDescriptor.FLOAT.getName()))
              return "float";
          else if (dbType.getName().equals(TypeDescriptor.IMAGE.getName()))
              return "varchar(2048)";
          else if (dbType.getName().equals(TypeDescriptor.INTEGER.getName()))
              return "int";
          else if (dbType.getName().equals(TypeDescriptor.LONGBINARY.getName()))
              return "varchar(2048)";
          else if (dbType.getName().equals(TypeDescriptor.LONGTEXT.getName()))
              return "clob(" + new Integer(length).toString() + ")";
          else if (dbType.getName().equals(TypeDescriptor.STRING.getName()))
              return "varchar(" + new Integer(length).toString() + ")";
          else if (dbType.getName().equals(TypeDescriptor.URL.getName()))
              return "varchar(" + new Integer(length).toString() + ")";
          else if (dbType.getName().equals(TypeDescriptor.OBJECTID.getName()))
              return "varchar(" + new Integer(length).toString() + ")";
          else if (dbType.getName().equals(TypeDescriptor.USERNAME.getName()))
              return "varchar(" + new Integer(length).toString() + ")";
          else return "";
      }

      /**
       * Maps a database type name back to a java.sql.Types code, ignoring case. Unknown names give
       * 0, and a null name throws.
       */
      public int getDBType(String dbTypeName) {
          // Lower-casing lets upper-case names from database metadata, such as "VARCHAR", match.
          // Only bare names without a size suffix match.
          dbTypeName = dbTypeName.toLowerCase();
          if (dbTypeName.equals("int"))
              return Types.INTEGER;
          else if (dbTypeName.equals("float"))
              return Types.FLOAT;
          else if (dbTypeName.equals("varchar"))
              return Types.VARCHAR;
          else if (dbTypeName.equals("bit"))
              return Types.BIT;
          else if (dbTypeName.equals("timestamp"))
              return Types.TIMESTAMP;
          else if (dbTypeName.equals("clob"))
              return Types.LONGVARCHAR;
          else if (dbTypeName.equals("char"))
              return Types.CHAR;
          else return 0;
      }

      /**
       * Returns the length only for types that carry a size, and 0 for the listed fixed-size
       * names. For example, ("VARCHAR", 50) gives 50 and ("INT", 10) gives 0. Names not listed,
       * such as "clob", keep their length, so ("clob", 4000) gives 4000. A null name throws.
       */
      public int checkLength(String typeName, int length) {
          typeName = typeName.toLowerCase();
          if (typeName.equals("int"))
              return 0;
          else if (typeName.equals("float"))
              return 0;
          else if (typeName.equals("varchar"))
              return length;
          else if (typeName.equals("bit"))
              return 0;
          else if (typeName.equals("boolean"))
              return 0;
          else if (typeName.equals("datetime"))
              return 0;
          else if (typeName.equals("timestamp"))
              return 0;
          else if (typeName.equals("text"))
              return 0;
          else if (typeName.equals("image"))
              return 0;
          else return length;
      }

      /**
       * The composite primary key allows one row for each TABLENAME and FIELDNAME pair, and
       * MAX_KEY, GRAB_SIZE and VERSION are stored as plain ints on that row.
       */
      public String createSequenceTable() {
          return  "CREATE TABLE OJB_HL_SEQ" +
                  "(" +
                  "TABLENAME VARCHAR(175) NOT NULL," +
                  "FIELDNAME VARCHAR(70) NOT NULL," +
                  "MAX_KEY INT," +
                  "GRAB_SIZE INT," +
                  "VERSION INT," +
                  "CONSTRAINT OJB_HL_SEQ_PK PRIMARY KEY(TABLENAME,FIELDNAME)" +
              ")";
      }

      /**
       * The descriptor itself is checked first, so DATE, DATETIME and LONGTEXT get their names
       * whatever Java class they carry. After that the Java class decides; for example, Double
       * gives "float" and Float gives "real". A class that matches no branch returns null.
       */
      public String getOjbColumnType(TypeDescriptor typeDesc) {
          Class type = typeDesc.getJavaType();
          String result = null;
          if (typeDesc.equals(TypeDescriptor.DATE))
              result = "timestamp";
          else if (typeDesc.equals(TypeDescriptor.DATETIME))
              result = "timestamp";
          else if (typeDesc.equals(TypeDescriptor.LONGTEXT))
              result = "longvarchar";
          else if (type.equals(ObjectId.class))
              result = "varchar";
          else if (type.equals(LongBinaryItem.class))
              result = "varchar";
          else if (type.equals(Character.class))
              result = "char";
          else if (type.equals(Short.class))
              result = "smallint";
          else if (type.equals(Integer.class))
              result = "integer";
          else if (type.equals(Long.class))
              result = "bigint";
          else if (type.equals(Byte.class))
              result = "tinyint";
          else if (type.equals(Float.class))
              result = "real";
          else if (type.equals(Double.class))
              result = "float";
          else if (type.equals(String.class))
              result = "varchar";
          else if (type.equals(BigDecimal.class))
              result = "decimal";
          else if (type.equals(Boolean.class))
              result = "bit";
          else if (type.equals(Character.class))
              result = "char";

          return result;
      }

    /**
     * Returns an open ResultSet that the caller must close, or null if the metadata call throws.
     * The "%" pattern matches every table name, and the type filter "TABLE" keeps views out.
     */
    public ResultSet getTablesInDB(Connection con) {
        ResultSet rs = null;
        try {
            DatabaseMetaData dmd = con.getMetaData();
            rs = dmd.getTables(null, null, "%", new String[] {"TABLE"});
        } catch (SQLException e) {
            log.error("getTablesInDB()", e);
        }
        return rs;
    }

    /**
     * Each entry is a four-item list: column name, java.sql.Types code, type name and column size,
     * taken from the standard JDBC getColumns result columns 4 to 7. Because tableName is passed
     * as a pattern, "_" and "%" in it act as wildcards. After an SQLException, the rows read so
     * far are still returned.
     */
    public ArrayList getColumns(Connection con, String tableName) {
        ArrayList columns = new ArrayList();
        ResultSet rs = null;
        try {
            DatabaseMetaData dmd = con.getMetaData();
            rs = dmd.getColumns(null, null, tableName, "%");
            while (rs.next()) {
                ArrayList column = new ArrayList();
                column.add(rs.getString(4));
               int type = rs.getInt(5);
               String typeName = rs.getString(6);
               int size = rs.getInt(7);
               column.add(new Integer(type));
               column.add(typeName);
               column.add(new Integer(size));
               columns.add(column);
            }
        } catch (SQLException e) {
            log.error("getColumns()", e);
        } finally {
            try {
                // The result set is closed in finally so it is released on both success and
                // failure. An error from close is ignored so it cannot replace the normal return.
                if (rs != null) rs.close();
            } catch (SQLException e) {
            }
        }
        return columns;
    }
}
