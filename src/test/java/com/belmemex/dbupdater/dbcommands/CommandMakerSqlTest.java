/*
 * Fixed column sets feed each maker: COLUMNS for a class table whose first column is the key, and
 * ROLES for a relation table. Each assertion compares exact text, spaces and line breaks included,
 * so any change to a maker's formatting breaks it. The last test runs every model type through the
 * type mapping of both makers.
 */
package com.belmemex.dbupdater.dbcommands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmemex.repository.TypeDescriptor;

import java.util.Arrays;

import org.apache.ojb.broker.util.JdbcTypesHelper;
import org.junit.Test;

/**
 * MSSQL and QED, which can't run here: the SQL their makers give, as text, without a
 * connection.
 */
public class CommandMakerSqlTest
{
	private static final String KEY = "ia_00000000000000000000000000000001";
	/**
	 * The third argument is the size written into the declared type; in the expected SQL here only
	 * columns built with true get an index.
	 */
	private static final DbColumn[] COLUMNS = { new DbColumn( KEY, TypeDescriptor.OBJECTID, 64, false ),
		new DbColumn( "ia_n", TypeDescriptor.STRING, 40, false ), new DbColumn( "ir_r_s", TypeDescriptor.OBJECTID, 64, true ) };
	private static final DbColumn[] ROLES = { new DbColumn( "ia_x_a", TypeDescriptor.OBJECTID, 64, true ),
		new DbColumn( "ia_y_b", TypeDescriptor.OBJECTID, 64, true ) };

	@Test
	public void mssql()
	{
		ICommandMaker maker = new MSSQLCommandMaker();
		// MSSQL returns a single statement with the index appended; the relation table's primary
		// key spans both role columns.
		assertEquals( "[CREATE TABLE dbo.ic_T_1(\n" + KEY + " nvarchar (64), \nia_n nvarchar (40), \nir_r_s nvarchar (64), \nPRIMARY KEY(" + KEY
			+ ")) \nCREATE NONCLUSTERED INDEX ir_r_s ON ic_T_1(ir_r_s) ]", Arrays.asList( maker.createTable( "ic_T_1", COLUMNS, false ) ).toString() );
		assertEquals( "CREATE TABLE dbo.ir_R_2(\nia_x_a nvarchar (64), \nia_y_b nvarchar (64), \nPRIMARY KEY(ia_x_a, ia_y_b)) \nCREATE NONCLUSTERED INDEX"
			+ " ia_x_a ON ir_R_2(ia_x_a)  \nCREATE NONCLUSTERED INDEX ia_y_b ON ir_R_2(ia_y_b) ", maker.createTable( "ir_R_2", ROLES, true )[0] );
		assertEquals( "INSERT INTO ic_T_1 (" + KEY + ", ia_n, ir_r_s) \nSELECT " + KEY + ", ia_n, ir_r_s \nFROM sav_ic_T_1",
			maker.insertInto( "sav_ic_T_1", "ic_T_1", COLUMNS, false ) );
		// This insertInto form fills the relation table's role columns, in order, from the given
		// source columns of the class table.
		assertEquals( "INSERT INTO ir_R_2 (ia_x_a, ia_y_b) SELECT " + KEY + ", ir_r_s \nFROM ic_T_1",
			maker.insertInto( "ic_T_1", "ir_R_2", ROLES, new DbColumn[] { COLUMNS[0], COLUMNS[2] }, true ) );
		assertEquals( "EXEC sp_rename 'ic_T_1', 'ic_U_1'", maker.renameTable( "ic_T_1", "ic_U_1" ) );
		assertEquals( "DROP TABLE dbo.ic_T_1", maker.dropTable( "ic_T_1" ) );
	}

	@Test
	public void qed()
	{
		ICommandMaker maker = new QEDCommandMaker();
		String[] create = maker.createTable( "ic_T_1", COLUMNS, false );
		// QED gives the index as a second statement, and its relation table has no primary key.
		assertEquals( 2, create.length );
		assertEquals( "CREATE TABLE ic_T_1(\n" + KEY + " varchar(64),\nia_n varchar(40),\nir_r_s varchar(64),\nPRIMARY KEY (" + KEY + "))", create[0] );
		assertTrue( create[1], create[1].endsWith( " ON ic_T_1(ir_r_s)" ) );
		assertEquals( "CREATE TABLE ir_R_2(\nia_x_a varchar(64),\nia_y_b varchar(64))", maker.createTable( "ir_R_2", ROLES, true )[0] );
		assertEquals( "INSERT INTO ic_T_1 (" + KEY + ", ia_n, ir_r_s) \nSELECT " + KEY + ", ia_n, ir_r_s \nFROM sav_ic_T_1",
			maker.insertInto( "sav_ic_T_1", "ic_T_1", COLUMNS, false ) );
		assertEquals( "ALTER TABLE ic_T_1 RENAME TO ic_U_1", maker.renameTable( "ic_T_1", "ic_U_1" ) );
		assertEquals( "DROP TABLE ic_T_1", maker.dropTable( "ic_T_1" ) );
	}

	/**
	 * Each type's column reads back as the JDBC type the model wants, so a second run
	 * changes nothing; QED's index statements run alone.
	 */
	@Test
	public void typesReadBackAsTheModelWants()
	{
		ICommandMaker[] makers = { new MSSQLCommandMaker(), new QEDCommandMaker() };
		TypeDescriptor[] types = TypeDescriptor.getTypes();
		for( int m = 0; m < makers.length; m++ )
			for( int i = 0; i < types.length; i++ )
			{
				// The declared text is cut at the first space or parenthesis, so "nvarchar (30)"
				// gives nvarchar, whose JDBC type must equal that of the OJB column type name.
				String declared = makers[m].getDBTypeString( types[i], 30 );
				assertEquals( makers[m].getClass().getName() + " " + types[i].getName() + ": " + declared,
					JdbcTypesHelper.getJdbcTypeByName( makers[m].getOjbColumnType( types[i] ) ).getType(), makers[m].getDBType( declared.split( "[ (]" )[0] ) );
			}
		assertTrue( new QEDCommandMaker().createTable( "ic_T_1", COLUMNS, false )[1].startsWith( "CREATE INDEX IDX_" ) );
	}
}
