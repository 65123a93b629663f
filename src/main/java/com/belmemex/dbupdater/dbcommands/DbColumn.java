package com.belmemex.dbupdater.dbcommands;

import com.belmemex.repository.TypeDescriptor;

/**
 * A table column as the command makers see it: name, repository type, length and whether it gets
 * an index.
 */
public class DbColumn
{
	private String name;
	private TypeDescriptor type;
	private int length;
	private boolean indexed;

	public DbColumn( String name, TypeDescriptor type, int length, boolean indexed )
	{
		this.name = name;
		this.type = type;
		this.length = length;
		this.indexed = indexed;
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
}
