package com.belmemex.dbupdater.dbcommands;

import com.belmemex.repository.TypeDescriptor;

import java.sql.Types;

/**
 * A table column as the command makers see it: name, repository type, length and whether it gets
 * an index; for a column to be cast, also the java.sql.Types code it has in the database.
 */
public class DbColumn
{
	private String name;
	private TypeDescriptor type;
	private int length;
	private boolean indexed;
	private int dbType;

	public DbColumn( String name, TypeDescriptor type, int length, boolean indexed )
	{
		this( name, type, length, indexed, Types.NULL );
	}

	/**
	 * dbType is the column's java.sql.Types code in the database now, which a command maker casts
	 * from; 0 (Types.NULL) for a column that is not cast.
	 */
	public DbColumn( String name, TypeDescriptor type, int length, boolean indexed, int dbType )
	{
		this.name = name;
		this.type = type;
		this.length = length;
		this.indexed = indexed;
		this.dbType = dbType;
	}

	public String getName()
	{
		return name;
	}

	public TypeDescriptor getType()
	{
		return type;
	}

	public int getLength()
	{
		return length;
	}

	public boolean isIndexed()
	{
		return indexed;
	}

	public int getDbType()
	{
		return dbType;
	}
}
