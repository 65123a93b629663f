/*
 * Writes a properties file naming the database and model into a temporary folder, starts
 * DbUpdater's main there in a new JVM with this JVM's classpath, and waits for it to end. The
 * expected table names come from the model through DbMapping and DbReader and are compared with
 * the tables Derby reports; a second analysis through the API must then give an empty log.
 */
package com.belmemex.dbupdater;

import static org.junit.Assert.assertEquals;

import com.belmemex.repository.runtime.IClassDescriptor;
import com.belmemex.repository.runtime.IRelationDescriptor;
import com.belmemex.repository.runtime.IRepositoryDescriptor;
import com.belmemex.repository.runtime.RepositoryFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * As a program: main, in a child JVM whose working folder holds dbupdate.properties, creates a
 * table for every class and every many-to-many relation of the personal model (base classes
 * included); analysing again afterwards finds nothing to do.
 */
public class DbUpdaterMainTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainCreatesThePersonalModelTables() throws Exception
	{
		File dir = tmp.getRoot();
		FileOutputStream out = new FileOutputStream( new File( dir, "dbupdate.properties" ) );
		out.write( ( "database.platform=Derby\ndatabase.name=db\ndatabase.login=\ndatabase.password=\n"
			+ "model.name=com.belmemex.models.personal\n" ).getBytes( "ISO-8859-1" ) );
		out.close();
		Process p = new ProcessBuilder( new String[] { System.getProperty( "java.home" ) + "/bin/java", "-cp",
			System.getProperty( "java.class.path" ), DbUpdater.class.getName() } ).directory( dir ).redirectErrorStream( true ).start();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		// The merged output is read to its end before waitFor, so the child can't stall on a full
		// pipe; it then serves as the assertion message.
		for( int b = in.read(); b >= 0; b = in.read() )
			output.write( b );
		p.waitFor();

		IRepositoryDescriptor rd = RepositoryFactory.getInstance().getRepository( "com.belmemex.models.personal" );
		TreeSet expected = new TreeSet();
		IClassDescriptor[] classes = rd.getClasses();
		for( int i = 0; i < classes.length; i++ )
			expected.add( DbMapping.getClassTableName( classes[i] ).toUpperCase() );
		IRelationDescriptor[] relations = rd.getRelations();
		for( int i = 0; i < relations.length; i++ )
			if( DbReader.isRelationSeparateTable( relations[i] ) )
				expected.add( DbMapping.getRelationTableName( relations[i] ).toUpperCase() );
		TreeSet tables = new TreeSet();
		String db = new File( dir, "db" ).getPath();
		Connection con = DriverManager.getConnection( "jdbc:derby:" + db );
		// With an empty login the tables land in Derby's default APP schema.
		ResultSet rs = con.getMetaData().getTables( null, "APP", null, new String[] { "TABLE" } );
		while( rs.next() )
			tables.add( rs.getString( 3 ) );
		con.close();
		assertEquals( output.toString(), expected, tables );

		DbUpdater updater = new DbUpdater( DbKind.DERBY, null, db, "", "" );
		assertEquals( "", updater.analyze( rd ).getDocumentElement().getChildNodes().item( 0 ).getNodeValue() );
	}
}
