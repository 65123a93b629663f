/*
 * Keeps the updater's shared state in one static instance: the platform's command maker, the
 * DbClass and DbRelation objects keyed by id, and the model being compared. createInstance must
 * run first, since getInstance otherwise returns null; DbUpdater.analyze clears the state and
 * DbReader refills it.
 */
package com.belmemex.dbupdater;

import com.belmemex.dbupdater.dbcommands.DerbyCommandMaker;
import com.belmemex.dbupdater.dbcommands.ICommandMaker;
import com.belmemex.dbupdater.dbcommands.MSSQLCommandMaker;
import com.belmemex.dbupdater.dbcommands.QEDCommandMaker;
import com.belmemex.repository.runtime.IRepositoryDescriptor;

import java.util.HashMap;

final class DbRepositoryDescriptor
{
	protected static DbRepositoryDescriptor instance = null;

	private HashMap dbClasses = new HashMap();
	private HashMap dbRelations = new HashMap();
	private IRepositoryDescriptor 	repositoryDescriptor;
	private ICommandMaker 			commandMaker;

	/**
	 * An unrecognised kind matches no case and leaves commandMaker null, so createInstance then
	 * fails when it opens the connection.
	 */
	protected DbRepositoryDescriptor( int kind )
	{
		switch( kind )
		{
		case DbKind.MSSQL:
			commandMaker = new MSSQLCommandMaker();
			break;
		case DbKind.QED:
			commandMaker = new QEDCommandMaker();
			break;
		case DbKind.DERBY:
			commandMaker = new DerbyCommandMaker();
			break;
		}
	}

	public ICommandMaker getCommandMaker()
	{
		return commandMaker;
	}

	public static DbRepositoryDescriptor createInstance( int kind, String host, String DbName, String userName, String password ) throws Exception
	{
		// Replaces any earlier instance.
		instance = new DbRepositoryDescriptor( kind );
		instance.commandMaker.createConnection( host, DbName, userName, password );

		return instance;
	}

	public static DbRepositoryDescriptor getInstance()
	{
		return instance;
	}

	public DbClass getClass( String id )
	{
		return (DbClass)dbClasses.get( id );
	}

	public DbRelation getRelation( String id )
	{
		return (DbRelation)dbRelations.get( id );
	}

	/**
	 * Returns the live map, not a copy; DbUpdater and SimpleLogWriter iterate it directly.
	 */
	public HashMap getClassDescriptor()
	{
		return dbClasses;
	}

	public HashMap getRelationDescriptor()
	{
		return dbRelations;
	}

	public IRepositoryDescriptor getRepositoryDescriptor()
	{
		return this.repositoryDescriptor;
	}

	public void setRepositoryDescriptor( IRepositoryDescriptor Value )
	{
		this.repositoryDescriptor = Value;
	}
	
	/**
	 * A later class with the same id replaces the earlier one.
	 */
	public void addClass( DbClass dbClass )
	{
		this.dbClasses.put( dbClass.getId(), dbClass );
	}

	public void addRelation( DbRelation dbRelation )
	{
		this.dbRelations.put( dbRelation.getId(), dbRelation );
	}

	/**
	 * Installs new maps rather than emptying the old ones, so maps already handed out keep their
	 * contents; the command maker and its connection remain.
	 */
	public void clear()
	{
		this.dbClasses = new HashMap();
		this.dbRelations = new HashMap();
		this.repositoryDescriptor = null;
	}
}
