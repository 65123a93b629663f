package com.belmemex.dbupdater.dbcommands;

import com.belmemex.repository.TypeDescriptor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Builds the SQL text for one kind of database and reads its catalog. The statements are returned
 * as strings and run by the caller.
 */
public interface ICommandMaker
{
	public void beginUpdate() throws SQLException;

	public void commitUpdate() throws SQLException;

	public void rollbackUpdate() throws SQLException;

	/**
	 * Opens the connection that getConnection returns from then on.
	 */
	public Connection createConnection( String host, String dbName, String userName, String password ) throws Exception;

	public Connection getConnection();

	/**
	 * The CREATE TABLE statement first, then any statement that must run after it, one per entry.
	 */
	public String[] createTable( String tableName, DbColumn[] columns, boolean isRelation );

	public String dropTable( String tableName );

	public String renameTable( String sourceTableName, String targetTableName );

	public String selectInto( String sourceTableName, String targetTableName, DbColumn[] columns );

	/**
	 * Copies the same columns from sourceTableName into targetTableName.
	 */
	public String insertInto( String sourceTableName, String targetTableName, DbColumn[] columns, boolean isRelation );

	/**
	 * Copies selectColumns of sourceTableName into insertColumns of targetTableName, pair by pair.
	 */
	public String insertInto( String sourceTableName, String targetTableName, DbColumn[] insertColumns, DbColumn[] selectColumns, boolean isRelation );

	/**
	 * A query that fails when the columns can't be cast to their given types.
	 */
	public String selectCast( String tableName, DbColumn[] columns );

	public String selectQuery( String tableName, DbColumn[] columns, boolean isEmpty );

	public String getDBTypeString( TypeDescriptor dbType, int length );

	/**
	 * The java.sql.Types constant for a database type name.
	 */
	public int getDBType( String typeName );

	public int checkLength( String typeName, int length );

	public String createSequenceTable();

	/**
	 * The OJB jdbc-type name for a repository type, or null.
	 */
	public String getOjbColumnType( TypeDescriptor typeDesc );

	/**
	 * The tables of the database, the name in column 3; null on an SQLException.
	 */
	public ResultSet getTablesInDB( Connection con );

	/**
	 * One ArrayList per column: name (String), JDBC type (Integer), type name (String), size (Integer).
	 */
	public ArrayList getColumns( Connection con, String tableName );
}
