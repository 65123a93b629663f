/*
 * Compares a repository model with a database and applies the differences. The constructor sets up
 * the shared DbRepositoryDescriptor and its connection. analyze rebuilds that descriptor from the
 * model and database through DbReader and returns a log of planned changes. update then carries
 * out those changes, relations first and then classes, driven by the update type stored on each
 * object, so analyze must come before update.
 */
package com.belmemex.dbupdater;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.dbupdater.dbcommands.ICommandMaker;
import com.belmemex.repository.runtime.IRepositoryDescriptor;
import com.belmemex.repository.runtime.RepositoryFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.crimson.tree.XmlDocument;

public final class DbUpdater
{
	private static final Log log = LogService.getLog( DbUpdater.class );
	
	public static final int SIMPLE_LOG = 0;
	public static final int STRUCTURED_LOG = 1;

	public DbUpdater( int kind, String host, String DbName, String userName, String password ) throws Exception
	{
		DbRepositoryDescriptor.createInstance( kind, host, DbName, userName, password );
	}

	/**
	 * Uses the descriptor's own connection and the plain-text log.
	 */
	public XmlDocument analyze( IRepositoryDescriptor rd ) throws java.sql.SQLException
	{
		return analyze( rd, DbRepositoryDescriptor.getInstance().getCommandMaker().getConnection(), SIMPLE_LOG );
	}
	public XmlDocument analyze( IRepositoryDescriptor rd, Connection connection, int logType ) throws java.sql.SQLException
	{
		// Clearing first keeps classes and relations from an earlier run out of the new log and
		// update.
		DbRepositoryDescriptor.getInstance().clear();
		DbRepositoryDescriptor.getInstance().setRepositoryDescriptor( rd );

		DbReader dbr = new DbReader( connection );
		dbr.read();
		dbr.Analyze();

		XmlDocument log = null;
		if( logType == STRUCTURED_LOG )
		{
			log = new XmlLogWriter().generateLog();
		}
		else
		{
			log = new SimpleLogWriter().generateLog();
		}

		return log;
	}

	/**
	 * The given connection runs in auto-commit, has its old setting restored afterwards and is
	 * then closed, so the caller cannot reuse it. Only an SQLException triggers rollbackUpdate,
	 * and it is rethrown.
	 */
	public void update( Connection con ) throws java.sql.SQLException
	{
		if( con == null )
			throw new IllegalArgumentException();

		ICommandMaker maker = DbRepositoryDescriptor.getInstance().getCommandMaker();
		boolean autoCommit = con.getAutoCommit();
		con.setAutoCommit( true );
		maker.beginUpdate();
		try
		{
			// Relations go first, so the copy for a cardinality change reads the attribute class
			// table before updateClasses recreates or drops any class table.
			updateRelations( maker, con );
			updateClasses( maker, con );
			maker.commitUpdate();
		}
		catch( java.sql.SQLException se )
		{
			maker.rollbackUpdate();
			throw se;
		}
		finally
		{
			con.setAutoCommit( autoCommit );
			con.close();
		}
	}
	
	/**
	 * Runs on the maker's connection, which this call closes when done.
	 */
	public void update() throws java.sql.SQLException
	{
		ICommandMaker maker = DbRepositoryDescriptor.getInstance().getCommandMaker();
		Connection con = maker.getConnection();
		update( con );
	}
	
	/**
	 * Collects every class whose type is not NOTHING_TO_DO, in map iteration order; the array is
	 * empty when there are none.
	 */
	public DbClass[] getUpdatedClasses()
	{
		Collection updated = new ArrayList();
		DbClass[] result = null;
		Iterator it = DbRepositoryDescriptor.getInstance().getClassDescriptor().values().iterator();
		while( it.hasNext() )
		{
			DbClass dbcls = (DbClass)it.next();
			if( dbcls.getUpdateType() != DbUpdateType.NOTHING_TO_DO )
				updated.add( dbcls );
		}
		result = new DbClass[ updated.size() ];
		updated.toArray( result );
		return result;
	}

	public DbRelation[] getUpdatedRelations()
	{
		Collection updated = new ArrayList();
		DbRelation[] result = null;
		Iterator it = DbRepositoryDescriptor.getInstance().getRelationDescriptor().values().iterator();
		while( it.hasNext() )
		{
			DbRelation dbrl = (DbRelation)it.next();
			if( dbrl.getUpdateType() != DbUpdateType.NOTHING_TO_DO )
				updated.add( dbrl );
		}
		result = new DbRelation[ updated.size() ];
		updated.toArray( result );
		return result;
	}

	private void updateClasses(	ICommandMaker maker, Connection con ) throws java.sql.SQLException
	{
		Iterator it = DbRepositoryDescriptor.getInstance().getClassDescriptor().values().iterator();
		while( it.hasNext() )
		{
			DbClass dbcls = (DbClass)it.next();
			if( dbcls.getUpdateType() ==  DbUpdateType.SHOULD_BE_CREATED )
			{
				dbcls.createTable( maker, con );
			}
			else if( dbcls.getUpdateType() ==  DbUpdateType.SHOULD_BE_DELETED )
			{
				Statement s = con.createStatement();
				s.executeUpdate( dbcls.getDropScript( maker, "" ) );
				s.close();
			}
			else if( dbcls.getUpdateType() ==  DbUpdateType.SHOULD_BE_RENAMED )
			{
				Statement s = con.createStatement();
				s.executeUpdate( dbcls.getRenameScript( maker, "" ) );
				s.close();
			}
			else if( dbcls.getUpdateType() ==  DbUpdateType.SHOULD_BE_MODIFIED )
			{
				// move the old table aside, recreate it and copy the data back
				Statement s = con.createStatement();
				// For a table whose database name is T, the saved copy is "sav_T".
				String newTableName = "sav_" + dbcls.getSqlName( true );
				try
				{
					// A failed drop of a leftover copy, such as when none exists, is ignored so
					// the remaining steps still run.
					s.executeUpdate( dbcls.getDropScript( maker, newTableName ) );
				}
				catch( SQLException e )
				{
				}
				s.close();
				s = con.createStatement();
				s.executeUpdate( dbcls.getRenameScript( maker, newTableName ) );
				s.close();
				dbcls.createTable( maker, con );
				s = con.createStatement();
				s.executeUpdate( dbcls.getInsertIntoScript( maker, newTableName ) );
				s.close();
				s = con.createStatement();
				s.executeUpdate( dbcls.getDropScript( maker, newTableName ) );
				s.close();
			}
		}
	}

	private void updateRelations( ICommandMaker maker, Connection con ) throws java.sql.SQLException
	{
		Iterator it = DbRepositoryDescriptor.getInstance().getRelationDescriptor().values().iterator();
		while( it.hasNext() )
		{
			DbRelation dbrel = (DbRelation)it.next();
			if( dbrel.getUpdateType() ==  DbUpdateType.SHOULD_BE_CREATED )
			{
				// A relation not flagged many-to-many gets no table here.
				if( dbrel.isManyToMany() )
				{
					dbrel.createTable( maker, con );
				}
			}
			else if( dbrel.getUpdateType() ==  DbUpdateType.SHOULD_BE_DELETED )
			{
				Statement s = con.createStatement();
				s.executeUpdate( dbrel.getDropScript( maker, "" ) );
				s.close();
			}
			else if( dbrel.getUpdateType() ==  DbUpdateType.SHOULD_BE_RENAMED )
			{
				Statement s = con.createStatement();
				s.executeUpdate( dbrel.getRenameScript( maker, "" ) );
				s.close();
			}
			else if( dbrel.getUpdateType() ==  DbUpdateType.SHOULD_BE_MODIFIED )
			{
			    // Drops the table under its database name when flagged; a new table is created
			    // only if the model now wants a separate one.
			    if ( dbrel.getDropTableFlag() )
			    {
			        Statement s = con.createStatement();
			        s.executeUpdate( maker.dropTable( dbrel.getSqlName( true ) ) );
			        s.close();
			    }
			    
				if( DbReader.isRelationSeparateTable( dbrel.getRelationDescriptor() ) )
				{
					dbrel.createTable( maker, con );
				}
			}
            else if( dbrel.getUpdateType() ==  DbUpdateType.SHOULD_RELATION_CHANGE_CARDINALITY )
            {
				// The link table must exist before the copy inserts rows into it.
				dbrel.createTable( maker, con );
    			String sql = dbrel.getCopyRelationScript( maker );
    			Statement s = con.createStatement();
    			s.executeUpdate( sql );
    			s.close();
            }
		}
	}

	public static void main( String[] args )
	{
		try
		{
			java.util.Properties props = new java.util.Properties();
			// Read from the working directory.
			java.io.InputStream in = new java.io.FileInputStream("dbupdate.properties");
			try
			{
				props.load( in );
			}
			finally
			{
				in.close();
			}

			// A missing property throws, which lands in the catch below.
			int dbkind = DbKind.getKindConstant( props.getProperty("database.platform") );

			DbUpdater updater = new DbUpdater( dbkind, props.getProperty( "server.name" ), props.getProperty( "database.name" ), props.getProperty( "database.login" ), props.getProperty( "database.password" ) );

			IRepositoryDescriptor rd = RepositoryFactory.getInstance().getRepository( props.getProperty( "model.name" ) );
			updater.analyze( rd );
			updater.update();
		}
		catch( Exception ex )
		{
			// Any failure, including a missing file, is only logged, and main returns normally.
			log.error("main()", ex);
		}
	}
}
