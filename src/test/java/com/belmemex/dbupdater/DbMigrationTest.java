/*
 * Each test builds a Derby database in a temporary folder by analysing one model and calling
 * update, fills tables with plain JDBC through insert, then analyses a second model and updates
 * again. Table and column names come from the fixed hex identifiers: ic_ plus class name and id
 * for class tables, ia_ plus attribute id for columns, and ir_ plus relation and class ids for
 * relation columns. rows and columns turn query results and column metadata into sorted strings,
 * so the assertions don't depend on the order the database returns them in. A new DbUpdater is
 * made for every analysis.
 */
package com.belmemex.dbupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmemex.dbupdater.dbcommands.DbColumn;
import com.belmemex.dbupdater.dbcommands.DerbyCommandMaker;
import com.belmemex.repository.TypeDescriptor;
import com.belmemex.repository.runtime.IRepositoryDescriptor;
import com.belmemex.repository.runtime.RepositoryFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.crimson.tree.XmlDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Through the API: test model v1 is created and filled, then migrated to v2 (Tag renamed to
 * Label, Note.title lengthened, Person.nick removed, Person.age integer to float, PersonNotes made
 * many-to-many, TagNotes removed). Both logs tell each change, rows and links survive, and a
 * further analysis finds nothing to do.
 */
public class DbMigrationTest
{
	/**
	 * Identifiers of the v1 and v2 classes, attributes and relations; the table and column names
	 * queried below are built from them.
	 */
	private static final String P = "11111111111111111111111111111111", NAME = "11111111111111111111111111111112",
		AGE = "11111111111111111111111111111113", NICK = "11111111111111111111111111111114";
	private static final String N = "22222222222222222222222222222222", TITLE = "22222222222222222222222222222223";
	private static final String T = "33333333333333333333333333333333", LABEL = "33333333333333333333333333333334";
	private static final String PN = "44444444444444444444444444444444", TN = "55555555555555555555555555555555";
	private static final String ID = "00000000000000000000000000000001";
	/**
	 * Names from models cast1 and cast2: ITEM and LINK are whole table names, and the others are
	 * attribute ids of their columns.
	 */
	private static final String ITEM = "ic_Item_77777777777777777777777777777777", CODE = "77777777777777777777777777777771",
		NOTE = "77777777777777777777777777777772", YEAR = "77777777777777777777777777777773";
	private static final String LINK = "ic_Link_88888888888888888888888888888888", URL = "88888888888888888888888888888881";

	/**
	 * A new empty folder for each test, so each Derby database starts with no tables.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void migratesKeepingRowsAndLinks() throws Exception
	{
		String db = new File( tmp.getRoot(), "db" ).getPath();
		DbUpdater updater = new DbUpdater( DbKind.DERBY, null, db, "sa", "secret" );
		// Analysing v1 and updating creates the v1 tables that the inserts below need.
		updater.analyze( model( "v1" ) );
		updater.update();

		Connection con = connect( db );
		// Person p2 has no nick; in the Note rows the last two columns point to a Person and a
		// Tag, and n4 points to neither.
		insert( con, "ic_Person_" + P, new String[] { ID, NAME, AGE, NICK }, new Object[][] {
			{ "p1", "Ann", Integer.valueOf( 41 ), "an" }, { "p2", "Bob", Integer.valueOf( 7 ), null } } );
		insert( con, "ic_Tag_" + T, new String[] { ID, LABEL }, new Object[][] { { "t1", "red" } } );
		insert( con, "ic_Note_" + N, new String[] { ID, TITLE, PN + "_" + P, TN + "_" + T }, new Object[][] {
			{ "n1", "first", "p1", "t1" }, { "n2", "second", "p1", null }, { "n3", "third", "p2", null },
			{ "n4", "orphan", null, null } } );

		// A new updater analyses v2 against the filled v1 database; the returned document's first
		// text node holds the readable log.
		updater = new DbUpdater( DbKind.DERBY, null, db, "sa", "secret" );
		XmlDocument simple = updater.analyze( model( "v2" ) );
		String text = simple.getDocumentElement().getChildNodes().item( 0 ).getNodeValue();
		// Each expected line is looked up as a substring, so the text between them and their order
		// don't matter.
		String[] lines = {
			"Class \"Person\": table \"ic_Person_" + P + "\" will be modified",
			"\tattribute \"age\": column \"ia_" + AGE + "\" will be modified",
			"column \"ia_" + NICK + "\" will be deleted",
			"Class \"Note\": table \"ic_Note_" + N + "\" will be modified",
			"\tattribute \"title\": column \"ia_" + TITLE + "\" will be modified",
			"\trelation \"PersonNotes\": \t\tcolumn \"ir_" + PN + "_" + P + "\" will be deleted",
			"column \"ir_" + TN + "_" + T + "\" will be deleted",
			"Class \"Label\": table \"ic_Label_" + T + "\" will be renamed",
			"Relation \"PersonNotes\": table \"ir_PersonNotes_" + PN + "\" will be created" };
		for( int i = 0; i < lines.length; i++ )
			assertTrue( lines[i] + "\nin\n" + text, text.indexOf( lines[i] ) >= 0 );

		// This analyze form takes the open connection and asks for the structured log;
		// getElementsByTagName("*") lists every element in document order, root first, so the loop
		// starts at 1.
		NodeList nodes = updater.analyze( model( "v2" ), con, DbUpdater.STRUCTURED_LOG ).getElementsByTagName( "*" );
		List entries = new ArrayList();
		for( int i = 1; i < nodes.getLength(); i++ )
		{
			Element e = (Element)nodes.item( i );
			// An absent DOM attribute reads as an empty string, which gives the trailing space of
			// entries without a cast_status.
			entries.add( e.getAttribute( "name" ) + " " + e.getAttribute( "operation" ) + " " + e.getAttribute( "cast_status" ) );
		}
		String[] expected = { "ic_Person_" + P + " will be modified ", "ia_" + AGE + " will be modified successfully casted",
			"ia_" + NICK + " will be deleted successfully casted", "ic_Note_" + N + " will be modified ",
			"ia_" + TITLE + " will be modified successfully casted", "ir_" + PN + "_" + P + " will be deleted ",
			"ir_" + TN + "_" + T + " will be deleted ", "ic_Label_" + T + " will be renamed ",
			"ir_PersonNotes_" + PN + " will be created " };
		for( int i = 0; i < expected.length; i++ )
			assertTrue( expected[i] + " in " + entries, entries.contains( expected[i] ) );
		updater.update();

		// Integer ages come back as doubles: 41 reads as 41.0, matching the DOUBLE column checked
		// below.
		assertEquals( "[p1 Ann 41.0, p2 Bob 7.0]", rows( con, "SELECT ia_" + ID + ", ia_" + NAME + ", ia_" + AGE + " FROM ic_Person_" + P ) );
		assertEquals( "[n1 first, n2 second, n3 third, n4 orphan]", rows( con, "SELECT ia_" + ID + ", ia_" + TITLE + " FROM ic_Note_" + N ) );
		assertEquals( "[t1 red]", rows( con, "SELECT ia_" + ID + ", ia_" + LABEL + " FROM ic_Label_" + T ) );
		// The links kept as columns on Note move into the new relation table, one row per Person
		// and Note pair: n1 and n2 with p1, n3 with p2; n4 had no Person and gets no row.
		assertEquals( "[p1 n1, p1 n2, p2 n3]", rows( con, "SELECT ia_" + P + "_a, ia_" + N + "_b FROM ir_PersonNotes_" + PN ) );
		// The nick column is gone, and in the next check title is 80 wide.
		assertEquals( "[IA_" + ID + " VARCHAR 64, IA_" + NAME + " VARCHAR 40, IA_" + AGE + " DOUBLE]", columns( con, "ic_Person_" + P ) );
		assertEquals( "[IA_" + ID + " VARCHAR 64, IA_" + TITLE + " VARCHAR 80]", columns( con, "ic_Note_" + N ) );
		con.close();

		updater = new DbUpdater( DbKind.DERBY, null, db, "sa", "secret" );
		assertEquals( "", updater.analyze( model( "v2" ) ).getDocumentElement().getChildNodes().item( 0 ).getNodeValue() );
	}

	/** String to integer and integer to string keep each value, converted; a column with a value that isn't a number comes empty. */
	@Test
	public void typeChangeConvertsValues() throws Exception
	{
		Connection con = migrateItems();
		// Codes "0042" and "17" become 42 and 17; note holds "x1", which isn't a number, so the
		// whole column comes back null, i2's "5" included; year 1970 becomes the string "1970".
		assertEquals( "[i1 42 null 1970, i2 17 null 1985]", rows( con, "SELECT ia_" + ID + ", ia_" + CODE + ", ia_" + NOTE + ", ia_" + YEAR + " FROM " + ITEM ) );
		con.close();
	}

	/** A url lengthened from 100 to 200 gets the wider column, keeping its values. */
	@Test
	public void urlLengthChangeWidensColumn() throws Exception
	{
		Connection con = migrateItems();
		assertEquals( "[IA_" + ID + " VARCHAR 64, IA_" + URL + " VARCHAR 200]", columns( con, LINK ) );
		assertEquals( "[l1 http://a]", rows( con, "SELECT ia_" + ID + ", ia_" + URL + " FROM " + LINK ) );
		con.close();
	}

	/** A class table with a decimal column is read again; the Derby maker's query of chosen columns runs. */
	@Test
	public void decimalColumnAndChosenColumnsQuery() throws Exception
	{
		String db = new File( tmp.getRoot(), "db" ).getPath();
		DbUpdater updater = new DbUpdater( DbKind.DERBY, null, db, "sa", "secret" );
		updater.analyze( model( "cast1" ) );
		updater.update();
		Connection con = connect( db );
		// A DECIMAL column the model doesn't know is added straight through SQL; the next analysis
		// still reports nothing.
		con.createStatement().execute( "ALTER TABLE " + LINK + " ADD COLUMN price DECIMAL(10,2)" );
		insert( con, LINK, new String[] { ID, URL }, new Object[][] { { "l1", "http://a" } } );
		updater = new DbUpdater( DbKind.DERBY, null, db, "sa", "secret" );
		assertEquals( "", updater.analyze( model( "cast1" ) ).getDocumentElement().getChildNodes().item( 0 ).getNodeValue() );
		// selectQuery is given one chosen column, so the query returns only the url.
		assertEquals( "[http://a]", rows( con, new DerbyCommandMaker().selectQuery( LINK, new DbColumn[] {
			new DbColumn( "ia_" + URL, TypeDescriptor.URL, 100, false ) }, false ) ) );
		con.close();
	}

	/** Model cast1 with two items and a link, migrated to cast2: code and note string to integer, year integer to string, url 100 to 200 long. */
	private Connection migrateItems() throws Exception
	{
		String db = new File( tmp.getRoot(), "db" ).getPath();
		DbUpdater updater = new DbUpdater( DbKind.DERBY, null, db, "sa", "secret" );
		updater.analyze( model( "cast1" ) );
		updater.update();
		Connection con = connect( db );
		insert( con, ITEM, new String[] { ID, CODE, NOTE, YEAR }, new Object[][] {
			{ "i1", "0042", "x1", Integer.valueOf( 1970 ) }, { "i2", "17", "5", Integer.valueOf( 1985 ) } } );
		insert( con, LINK, new String[] { ID, URL }, new Object[][] { { "l1", "http://a" } } );
		updater = new DbUpdater( DbKind.DERBY, null, db, "sa", "secret" );
		updater.analyze( model( "cast2" ) );
		updater.update();
		// The connection is returned open; the caller closes it.
		return con;
	}

	private static IRepositoryDescriptor model( String v ) throws Exception
	{
		// Loads a test model by its name under com.belmemex.dbtest from the repository factory.
		return RepositoryFactory.getInstance().getRepository( "com.belmemex.dbtest." + v );
	}

	private static Connection connect( String db ) throws Exception
	{
		Properties p = new Properties();
		p.setProperty( "user", "sa" );
		p.setProperty( "password", "secret" );
		// Same user and password as the updaters, so the tables are found in that user's schema,
		// which columns() reads as SA.
		return DriverManager.getConnection( "jdbc:derby:" + db, p );
	}

	private static void insert( Connection con, String table, String[] ids, Object[][] rows ) throws Exception
	{
		StringBuffer sql = new StringBuffer( "INSERT INTO " ).append( table ).append( " (" );
		for( int i = 0; i < ids.length; i++ )
			sql.append( i == 0 ? "" : ", " ).append( ids[i].indexOf( '_' ) > 0 ? "ir_" : "ia_" ).append( ids[i] );
		sql.append( ") VALUES (?" );
		for( int i = 1; i < ids.length; i++ )
			sql.append( ", ?" );
		PreparedStatement ps = con.prepareStatement( sql.append( ")" ).toString() );
		for( int r = 0; r < rows.length; r++ )
		{
			for( int i = 0; i < ids.length; i++ )
				ps.setObject( i + 1, rows[r][i], rows[r][i] instanceof Integer ? java.sql.Types.INTEGER : java.sql.Types.VARCHAR );
			ps.executeUpdate();
		}
		ps.close();
	}

	/** Rows as sorted "a b" strings. */
	private static String rows( Connection con, String sql ) throws Exception
	{
		List result = new ArrayList();
		ResultSet rs = con.createStatement().executeQuery( sql );
		while( rs.next() )
		{
			// Values are joined with spaces; a null value after the first shows as null.
			StringBuffer row = new StringBuffer( rs.getString( 1 ) );
			for( int i = 2; i <= rs.getMetaData().getColumnCount(); i++ )
				row.append( ' ' ).append( rs.getString( i ) );
			result.add( row.toString() );
		}
		Collections.sort( result );
		return result.toString();
	}

	/** Columns as sorted "NAME TYPE [SIZE]" strings; the size only for VARCHAR. */
	private static String columns( Connection con, String table ) throws Exception
	{
		List result = new ArrayList();
		// Derby keeps unquoted table names in upper case, hence toUpperCase; metadata columns 4, 6
		// and 7 are the column name, type name and size.
		ResultSet rs = con.getMetaData().getColumns( null, "SA", table.toUpperCase(), null );
		while( rs.next() )
			result.add( rs.getString( 4 ) + " " + rs.getString( 6 ) + ( rs.getString( 6 ).equals( "VARCHAR" ) ? " " + rs.getInt( 7 ) : "" ) );
		Collections.sort( result );
		return result.toString();
	}
}
