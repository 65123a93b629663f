/*
 * Generates SQL Server statement text for a schema updater and runs a three-step snapshot protocol
 * over a single connection. createConnection must run first: it opens the connection kept in con
 * and puts a USE of the chosen database at the head of the three scripts. beginUpdate copies each
 * table matching LIKE 'ic_%' or 'ir_%' into an upd_-prefixed copy; commitUpdate drops the copies,
 * while rollbackUpdate drops the matching tables and renames the copies back. The other methods
 * only build statement strings, map type descriptors to SQL Server, JDBC or java.sql.Types names,
 * or read database metadata.
 */
package com.belmemex.dbupdater.dbcommands;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.repository.LongBinaryItem;
import com.belmemex.repository.ObjectId;
import com.belmemex.repository.TypeDescriptor;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Properties;

public class MSSQLCommandMaker implements ICommandMaker
{
	/**
	 * Used only by the two metadata helpers, to record the SQLExceptions they catch and do not
	 * rethrow.
	 */
	private static final Log log = LogService.getLog(MSSQLCommandMaker.class);
	
	/**
	 * Set by createConnection and not read anywhere else here.
	 */
	private Driver driver;
	/**
	 * Null until createConnection runs, so beginUpdate, commitUpdate and rollbackUpdate throw
	 * NullPointerException if called before it.
	 */
	private Connection con;
	
	/**
	 * Loops while some matching table still lacks an upd_ twin, picks one with TOP 1 and creates
	 * the twin with SELECT INTO, so each table is copied once and a rerun skips tables already
	 * copied. Starts with a line break so createConnection can cut at the first "\n".
	 */
	private String beginScript = 
		"\nDECLARE @tablename varchar(1024) " +
		"\nWHILE EXISTS(SELECT ist.* FROM INFORMATION_SCHEMA.TABLES ist " +
		"\nWHERE (TABLE_NAME LIKE 'ic_%' OR TABLE_NAME LIKE 'ir_%') " +
		"\nAND NOT EXISTS (SELECT * FROM INFORMATION_SCHEMA.TABLES WHERE " +
		"\nTABLE_NAME = 'upd_' + ist.TABLE_NAME)) " +
		"\nBEGIN " +
		"\nDECLARE @newtablename varchar(1024) " +
		"\nSELECT @tablename = (SELECT TOP 1 TABLE_NAME FROM INFORMATION_SCHEMA.TABLES ist " +
		"\nWHERE (TABLE_NAME LIKE 'ic_%' OR TABLE_NAME LIKE 'ir_%') " +
		"\nAND NOT EXISTS (SELECT * FROM INFORMATION_SCHEMA.TABLES WHERE " +
		"\nTABLE_NAME = 'upd_' + ist.TABLE_NAME)) " +
		"\nSELECT @newtablename = ('upd_' + @tablename) " +
		"\nEXEC('SELECT * INTO ' + @newtablename + ' FROM ' + @tablename) " +
		"\nEND";
	
	/**
	 * Drops upd_ tables one at a time until none match, which keeps the tables as modified since
	 * beginUpdate.
	 */
	private String commitScript =
		"\nDECLARE @tablename varchar(1024) " +
		"\nWHILE EXISTS(SELECT * FROM INFORMATION_SCHEMA.TABLES " +
		"\nWHERE TABLE_NAME LIKE 'upd_%') " +
		"\nBEGIN " +
		"\nSELECT @tablename = (SELECT TOP 1 TABLE_NAME FROM INFORMATION_SCHEMA.TABLES " +
		"\nWHERE TABLE_NAME LIKE 'upd_%') " +
		"\nEXEC('DROP TABLE ' + @tablename) " +
		"\nEND";

	/**
	 * The first loop drops every ic_/ir_ table, freeing the names the second loop renames into.
	 * SUBSTRING(name, 5, LEN-4) removes the four-character prefix: upd_ic_x has length 8, so
	 * SUBSTRING(name, 5, 4) gives ic_x.
	 */
	private String rollbackScript = 
		"\nDECLARE @tablename varchar(1024) " +
		"\nDECLARE @newtablename varchar(1024) " +
		"\nWHILE EXISTS(SELECT ist.* FROM INFORMATION_SCHEMA.TABLES ist " +
		"\nWHERE TABLE_NAME LIKE 'ic_%' OR TABLE_NAME LIKE 'ir_%') " +
		"\nBEGIN " +
		"\nSELECT @tablename = (SELECT TOP 1 TABLE_NAME FROM INFORMATION_SCHEMA.TABLES ist " +
		"\nWHERE TABLE_NAME LIKE 'ic_%' OR TABLE_NAME LIKE 'ir_%') " +
		"\nEXEC('DROP TABLE ' + @tablename) " +
		"\nEND " +
		"\nWHILE EXISTS(SELECT * FROM INFORMATION_SCHEMA.TABLES " +
		"\nWHERE TABLE_NAME LIKE 'upd_%') " +
		"\nBEGIN " +
		"\nSELECT @tablename = (SELECT TOP 1 TABLE_NAME FROM INFORMATION_SCHEMA.TABLES " +
		"\nWHERE TABLE_NAME LIKE 'upd_%') " +
		"\nSELECT @newtablename = SUBSTRING(@tablename, 5, LEN(@tablename)-4) " +
		"\nEXEC sp_rename @tablename, @newtablename " +
		"\nEND";
		
	public void beginUpdate() throws SQLException
	{
		// Autocommit is switched on so each copy made by the script persists without an explicit
		// commit; commitUpdate and rollbackUpdate do not set it and run under whatever mode the
		// connection has then.
		con.setAutoCommit(true);
		// The statement is closed in finally even when the script fails partway; copies made
		// before the failure remain.
		Statement s = con.createStatement();
		try
		{
			s.executeUpdate(beginScript);
		}
		finally
		{
			s.close();
		}
	}
	
	/**
	 * Once the copies are dropped there is nothing to restore from, so a later rollbackUpdate
	 * would only drop the ic_/ir_ tables.
	 */
	public void commitUpdate() throws SQLException
	{
		Statement s = con.createStatement();
		try
		{
			s.executeUpdate(commitScript);
		}
		finally
		{
			s.close();
		}
	}
	
	/**
	 * Restores the state captured by beginUpdate: matching tables created since then are dropped
	 * as well, and a table dropped since then returns from its copy.
	 */
	public void rollbackUpdate() throws SQLException
	{
		Statement s = con.createStatement();
		try
		{
			s.executeUpdate(rollbackScript);
		}
		finally
		{
			s.close();
		}
	}
	
	/**
	 * The URL fixes port 1433 and SelectMethod=cursor and carries the user name and password
	 * itself, so connect gets empty Properties. The scripts are rewritten only after connect
	 * returns, so a failed connect leaves them unchanged.
	 */
	public Connection createConnection(String host, String dbName, String userName, String password) throws Exception
	{
		Class driverClass = Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver");
		driver = (Driver)driverClass.newInstance();
		String connectStr = new StringBuffer("jdbc:microsoft:sqlserver://")
				.append(host).append(":1433;DatabaseName=").append(dbName)
				.append(";User=").append(userName).append(";Password=")
				.append(password).append(";SelectMethod=cursor").toString();
		// Under the JDBC Driver contract connect returns null rather than throwing when the driver
		// does not accept the URL.
		con = driver.connect(connectStr, new Properties());
		// Prefixes the scripts so they run in dbName. A further call replaces the USE of the one
		// before: each script starts at its first line break.
		beginScript = new StringBuffer("USE ").append(dbName).append(" ").append(beginScript.substring(beginScript.indexOf("\n"))).toString();
		commitScript = new StringBuffer("USE ").append(dbName).append(" ").append(commitScript.substring(commitScript.indexOf("\n"))).toString();
		rollbackScript = new StringBuffer("USE ").append(dbName).append(" ").append(rollbackScript.substring(rollbackScript.indexOf("\n"))).toString();
		return con;
	}
	
	public Connection getConnection()
	{
		return con;
	}

	/**
	 * create a SQL CREATE TABLE statement
	 * @param tableName - name of table to be created
	 * @param columns - columns of the table
	 */
	public String[] createTable(String tableName, DbColumn[] columns,
			boolean isRelation)
	{
		// Each non-null column adds "name type, \n", and the PRIMARY KEY clause closes the list.
		// Columns a (STRING, 10, indexed) and b (INTEGER) with isRelation true give "CREATE TABLE
		// dbo.T(\na nvarchar (10), \nb int, \nPRIMARY KEY(a, b)) \nCREATE NONCLUSTERED INDEX a ON
		// T(a) ", returned as one string in a one-element array.
		String strCommand = new StringBuffer("CREATE TABLE dbo.").append(tableName).append("(\n").toString();
		String strIndexes = "";
		String strAttrs = "";
		
		if (columns != null && columns.length != 0)
		{
			for (int i = 0; i < columns.length; i++)
			{
				// Null entries are skipped, so they neither add a column nor join the relation
				// key.
				if (columns[i] == null)
				{
					continue;
				}
				
				if (strAttrs.length() == 0)
				{
					strAttrs = new StringBuffer(strAttrs).append(columns[i].getName()).toString();
				} 
				else
				{
					strAttrs = new StringBuffer(strAttrs).append(", ").append(columns[i].getName()).toString();
				}
				
				strCommand = new StringBuffer(strCommand).append(columns[i].getName()).append(" ")
										.append(getDBTypeString(columns[i].getType(), columns[i].getLength())).append(", \n").toString();
				
				// Each index is named after its column and appended to the same string after the
				// table definition.
				if (columns[i].isIndexed())
				{
					strIndexes = new StringBuffer(strIndexes).append(" \nCREATE NONCLUSTERED INDEX ").append(columns[i].getName())
										.append(" ON ").append(tableName).append("(").append(columns[i].getName()).append(") ").toString();
				}	
			}			
		}
		if (isRelation)
		{
			// A relation keys on all of its columns; if none was added, no key clause is written
			// and the text ends with "(\n)".
			if (strAttrs != "")
			{
				strCommand = new StringBuffer(strCommand).append("PRIMARY KEY(")
					.append(strAttrs).append(")").toString();
			}
		}	
		else
		{
			// Non-relation tables key on this fixed column name, so the columns passed must
			// include it.
			strCommand = new StringBuffer(strCommand).append("PRIMARY KEY(ia_00000000000000000000000000000001)").toString();
		}
		strCommand = new StringBuffer(strCommand).append(")").append(strIndexes).toString();
		
		return new String[] {strCommand};
	}
	
	/**
	 * create a SQL DROP TABLE statement
	 * @param tableName - name of table to be dropped
	 */
	public String dropTable(String tableName)
	{
		String strCommand = new StringBuffer("DROP TABLE dbo.").append(tableName).toString();
		return strCommand;
	}
	
	public String renameTable(String sourceTableName, String targetTableName)
	{
		// Both names are passed to sp_rename as quoted string literals, unlike the other builders,
		// which splice names in bare.
		String strCommand = new StringBuffer("EXEC sp_rename '").append(sourceTableName)
										 .append("', '").append(targetTableName).append("'").toString();
		return strCommand;
	}
	
	public String selectInto(String sourceTableName, String targetTableName, DbColumn[] columns)
	{
		// Columns a, b from S into T give "SELECT a, b \nINTO T \nFROM S"; null or empty columns
		// copy every column with *. Entries must not be null here.
		String strCommand = "SELECT ";
		if (columns != null && columns.length != 0)
		{
			for (int i = 0; i < columns.length; i++)
			{
			    if (i != 0) 
			    {
			         strCommand = new StringBuffer(strCommand).append(", ").toString();
			    }
			    strCommand = new StringBuffer(strCommand).append(columns[i].getName()).toString();
			}
		}
		else
		{
			strCommand = new StringBuffer(strCommand).append("* ").toString();
		}
		
		strCommand = new StringBuffer(strCommand).append(" \nINTO ").append(targetTableName)
										.append(" \nFROM ").append(sourceTableName).toString();
		return strCommand;
	}
	
	public String insertInto(String sourceTableName, String targetTableName, DbColumn[] columns, boolean isRelation)
	{
		// The same list names both the target columns and the selected ones, so source and target
		// must share those column names.
		String attrs = fillAttrs(columns, isRelation);
		String strCommand = new StringBuffer("INSERT INTO ").append(targetTableName).append(" (").append(attrs)
												.append(") \nSELECT ").append(attrs).append(" \nFROM ").append(sourceTableName).toString();
		return strCommand;
	}
	
	public String insertInto(String sourceTableName, String targetTableName, DbColumn[] insertColumns, 
						     DbColumn[] selectColumns, boolean isRelation)
	{
		// The two lists pair by position: insert {x, y} with select {a, b} gives "INSERT INTO T
		// (x, y) SELECT a, b \nFROM S", so both arrays need the same length and order.
		String insertattrs = fillAttrs(insertColumns, isRelation);
		String selectattrs = fillAttrs(selectColumns, isRelation);
		String strCommand = new StringBuffer("INSERT INTO ").append(targetTableName).append(" (").append(insertattrs)
												.append(") SELECT ").append(selectattrs).append(" \nFROM ").append(sourceTableName).toString();
		return strCommand;
	}
	
	/**
	 * {a, b} gives "a, b". Null or empty input gives "".
	 */
	private String fillAttrs(DbColumn[] Columns, boolean isRelation)
	{
		String attrs = "";
		if (Columns != null && Columns.length != 0)
		{
			for (int i=0; i<Columns.length; i++)
			{
				if (i!=0)
				{
					attrs = new StringBuffer(attrs).append(", ").toString();
				}
				attrs = new StringBuffer(attrs).append(Columns[i].getName()).toString();
			}
		}
		else
		{
			return attrs;
		}
		return attrs;
	}
	
	/**
	 * Each column is wrapped in a CAST to the type getDBTypeString gives it: column n (STRING, 20)
	 * gives "SELECT CAST(n AS  nvarchar (20))\nFROM T". Null or empty columns return a plain
	 * SELECT *.
	 */
	public String selectCast(String tableName, DbColumn[] columns)
	{
		String strCommand;
		if (columns != null && columns.length != 0)
		{
			strCommand = "SELECT ";
			for (int i = 0; i < columns.length; i++)
			{
			    if (i != 0) 
			    {
			         strCommand = new StringBuffer(strCommand).append(", ").toString();
			    }
			    strCommand = new StringBuffer(strCommand).append("CAST(")
			    																			.append(columns[i].getName()).append(" AS  ")
			    																			.append(getDBTypeString(columns[i].getType(), columns[i].getLength())).append(")").toString();
			}
		}
		else
		{
			return new StringBuffer("SELECT * \nFROM ").append(tableName).toString();
		}
		
		strCommand = new StringBuffer(strCommand).append("\nFROM ").append(tableName).toString();
		
		return strCommand;
	}
	
	public String selectQuery(String tableName, DbColumn[] columns, boolean isEmpty)
	{
		String strCommand = "";
		if (columns != null && columns.length != 0)
		{
			strCommand = "SELECT ";
			for (int i = 0; i < columns.length; i++)
			{
			    if (i != 0) 
			    {
			         strCommand = new StringBuffer(strCommand).append(", ").toString();
			    }
			    strCommand = new StringBuffer(strCommand).append(columns[i].getName()).toString();
			}
			strCommand = new StringBuffer(strCommand).append(" \nFROM ").append(tableName).toString();
		}
		else
		{
			strCommand = new StringBuffer("SELECT * \nFROM ").append(tableName).toString();
		}
		
		// The WHERE 1=2 condition is always false, so the query yields the column layout with no
		// rows.
		if (isEmpty)
		{
			strCommand = new StringBuffer(strCommand).append(" \nWHERE 1=2").toString();
		}
		return strCommand;
	}
	
	/**
	 * Types match by descriptor name. Length is used only for EMAIL, STRING, URL, OBJECTID and
	 * USERNAME (STRING with 255 gives "nvarchar (255)"). DATE and DATETIME share datetime, IMAGE
	 * and LONGBINARY become nvarchar (2048), and any other type gives "", which leaves the type
	 * blank in built statements.
	 */
	public String getDBTypeString(TypeDescriptor dbType, int length)
	{
		if (dbType.getName().equals(TypeDescriptor.BOOLEAN.getName()))
		{
			return "bit";
		}
		if (dbType.getName().equals(TypeDescriptor.DATE.getName()))
		{
			return "datetime";
		}
		if (dbType.getName().equals(TypeDescriptor.DATETIME.getName()))
		{
			return "datetime";
		}
		if (dbType.getName().equals(TypeDescriptor.EMAIL.getName()))
		{
			return new StringBuffer("nvarchar (").append(new Integer(length).toString()).append(")").toString();
		}
		if (dbType.getName().equals(TypeDescriptor.ENUM.getName()))
		{
			return "nvarchar(255)";
		}
		if (dbType.getName().equals(TypeDescriptor.FLOAT.getName()))
		{
			return "float";
		}
		if (dbType.getName().equals(TypeDescriptor.IMAGE.getName()))
		{
			return "nvarchar (2048)";
		}
		if (dbType.getName().equals(TypeDescriptor.INTEGER.getName()))
		{
			return "int";
		}
		if (dbType.getName().equals(TypeDescriptor.LONGBINARY.getName()))
		{
			return "nvarchar (2048)";
		}
		if (dbType.getName().equals(TypeDescriptor.LONGTEXT.getName()))
		{
			return "ntext";
		}
		if (dbType.getName().equals(TypeDescriptor.STRING.getName()))
		{
			return new StringBuffer("nvarchar (").append(new Integer(length).toString()).append(")").toString();
		}
		if (dbType.getName().equals(TypeDescriptor.URL.getName()))
		{
			return new StringBuffer("nvarchar (").append(new Integer(length).toString()).append(")").toString();
		}
		if (dbType.getName().equals(TypeDescriptor.OBJECTID.getName()))
		{
			return new StringBuffer("nvarchar (").append(new Integer(length).toString()).append(")").toString();
		}
		if (dbType.getName().equals(TypeDescriptor.USERNAME.getName()))
		{
			return new StringBuffer("nvarchar (").append(new Integer(length).toString()).append(")").toString();
		}
		return "";
	}
	
	/**
	 * Matching ignores case. Any unlisted name gives 0.
	 */
	public int getDBType(String str)
	{
		// Lower-casing makes "NVARCHAR" and "nvarchar" match alike; the 0 returned for unknown
		// names equals Types.NULL.
		str = str.toLowerCase();
		if (str.equals("int"))
		{
			return Types.INTEGER;
		}
		if (str.equals("float"))
		{
			return Types.FLOAT;
		}
		if (str.equals("nvarchar"))
		{
			return Types.VARCHAR;
		}
		if (str.equals("bit"))
		{
			return Types.BIT;
		}
		if (str.equals("datetime"))
		{
			return Types.TIMESTAMP;
		}
		if (str.equals("ntext"))
		{
			return Types.LONGVARCHAR;
		}
		if (str.equals("image"))
		{
			return Types.LONGVARBINARY;
		}
		if (str.equals("binary"))
		{
			return Types.BINARY;
		}
		if (str.equals("char"))
		{
			return Types.CHAR;
		}
		return 0;
	}
	
	/**
	 * Returns 0 for the fixed-size types int, float, bit, datetime, ntext and image, dropping
	 * their reported size; nvarchar and any unlisted name keep it. ("NVARCHAR", 50) gives 50,
	 * ("int", 4) gives 0.
	 */
	public int checkLength(String str, int length)
	{
		str = str.toLowerCase();
		if (str.equals("int"))
		{
			return 0;
		}
		if (str.equals("float"))
		{
			return 0;
		}
		if (str.equals("nvarchar"))
		{
			return length;
		}
		if (str.equals("bit"))
		{
			return 0;
		}
		if (str.equals("datetime"))
		{
			return 0;
		}
		if (str.equals("ntext"))
		{
			return 0;
		}
		if (str.equals("image"))
		{
			return 0;
		}
		return length;
	}
	
	/**
	 * statement creating the OJB high/low sequence table
	 */
	public String createSequenceTable()
	{
		// One row per table and field pair, enforced by the composite key on TABLENAME and
		// FIELDNAME.
		String strSequenceCreateStatement = "CREATE TABLE dbo.OJB_HL_SEQ" +
			"(TABLENAME VARCHAR (175) NOT NULL," +
			"FIELDNAME VARCHAR (70) NOT NULL," +
			"MAX_KEY INT NULL," +
			"GRAB_SIZE INT NULL," +
			"VERSION INT NULL," +
			"CONSTRAINT OJB_HL_SEQ_PK PRIMARY KEY(TABLENAME,FIELDNAME))";
		return strSequenceCreateStatement;
	}

	/**
	 * DATE, DATETIME and LONGTEXT are matched by descriptor first, so they win over their Java
	 * type; the rest map by Java class to JDBC type names such as timestamp or longvarchar, and an
	 * unmatched class returns null.
	 */
	public String getOjbColumnType(TypeDescriptor typeDesc)
	{
		Class type = typeDesc.getJavaType();
		String result = null;
		
		if (typeDesc.equals(TypeDescriptor.DATE))
		{
			result = "timestamp";
		}
		else if (typeDesc.equals(TypeDescriptor.DATETIME))
		{
			result = "timestamp";
		}
		else if (typeDesc.equals(TypeDescriptor.LONGTEXT))
		{
			result = "longvarchar";
		}
		else if (type.equals(ObjectId.class))
		{
			result = "varchar";
		}
		else if (type.equals(LongBinaryItem.class))
		{
			result = "varchar";
		}
		else if (type.equals(Character.class))
		{
			result = "char";
		}
		else if (type.equals(Short.class))
		{
			result = "smallint";
		}
		else if (type.equals(Integer.class))
		{
			result = "integer";
		}
		else if (type.equals(Long.class))
		{
			result = "bigint";
		}
		else if (type.equals(Byte.class))
		{
			result = "tinyint";
		}
		else if (type.equals(Float.class))
		{
			result = "real";
		}
		else if (type.equals(Double.class))
		{
			result = "float";
		}
		else if (type.equals(String.class))
		{
			result = "varchar";
		}
		else if (type.equals(BigDecimal.class))
		{
			result = "decimal";
		}
		else if (type.equals(Boolean.class))
		{
			result = "bit";
		}
		else if (type.equals(Character.class))
		{
			result = "char";
		}

		return result;
	}
	
	
	/**
	 * utility to get the list of tables in the database
	 * @param con Connection
	 * @return ResultSet of the tables, or null if the metadata could not be read
	 */
	public ResultSet getTablesInDB(Connection con)
	{
		ResultSet rs=null;
		try
		{
                DatabaseMetaData dmd = con.getMetaData();
                // Null catalog and schema with the "%" pattern list every table in every schema
                // visible to the connection; the caller must close the returned ResultSet and
                // check for null.
                rs = dmd.getTables(null, null, "%",
                    new String[] {"TABLE"});
		}
		catch (SQLException e1)
		{
			log.error("getTablesInDB", e1);
		}
		return rs;
	}

	/**
	 * utility to get the list of columns of a table
	 * @param con Connection
	 * @param tableName String
	 * @return ArrayList of columns, each an ArrayList of
	 *  name, SQL type, type name and size
	 */
	public ArrayList getColumns(Connection con, String tableName)
	{
		ArrayList columns = new ArrayList();
		ResultSet rs=null;

		try
		{
	    	DatabaseMetaData dmd = con.getMetaData();

                // tableName is passed as a JDBC name pattern, and indexes 4 to 7 are COLUMN_NAME,
                // DATA_TYPE, TYPE_NAME and COLUMN_SIZE in the getColumns result.
                rs = dmd.getColumns(null, null, tableName, "%");
	
			while (rs.next()) {
				ArrayList column=new ArrayList();
				column.add(rs.getString(4)); //column-name
				int type=rs.getInt(5);
				String typeName=rs.getString(6);
				int size=rs.getInt(7);
				column.add(new Integer(type));
				column.add(typeName);
				column.add(new Integer(size));
				columns.add(column);
			}
		}
		catch (SQLException e)
		{
			// After an error the list holds the columns read so far, possibly none, and is still
			// returned.
			log.error("getColumns()", e);
		}
		finally
		{
			try
			{
				// The ResultSet is closed here even after an error; a failure while closing is
				// ignored.
				if (rs != null) rs.close();
			}
			catch (SQLException e)
			{
			}
		}
			return columns;
	}
}
