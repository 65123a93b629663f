/*
 * Represents one class table: its id, its stored name, the model class descriptor looked up by id
 * from the repository singleton, and its DbAttribute objects keyed by id. Callers mark the class
 * and its attributes with update types, then use ICommandMaker to turn that plan into SQL.
 * createTable runs its statements on the connection, while the drop, rename and insert methods
 * only return SQL strings. getSqlName(true) uses the stored name and getSqlName(false) the model's
 * name, so a rename goes from the stored table to the model table, and CheckName compares the two
 * names.
 */
package com.belmemex.dbupdater;

import com.belmemex.dbupdater.dbcommands.DbColumn;
import com.belmemex.dbupdater.dbcommands.ICommandMaker;
import com.belmemex.repository.runtime.IClassDescriptor;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

final class DbClass
{
	private String id = "";
	/**
	 * The three-argument constructor replaces this with the caller's table by reference, so
	 * attributes added later also appear in the caller's table.
	 */
	private Hashtable attrs = new Hashtable();
	private IClassDescriptor clsDescriptor = null;
	private int updateType = DbUpdateType.NOTHING_TO_DO;
	private String name = "";
    
	public DbClass(String ID, String name, Hashtable attrs)
	{
		this.id = ID;
		this.attrs = attrs;
		this.name = name;
		// Both constructors do this lookup; if the repository has no class with this id the
		// descriptor stays null and getSqlName falls back to the stored name.
		SetDescriptorByID();
	}
  
	public DbClass(String ID, String name)
	{
		this.id = ID;
		this.name = name;
		SetDescriptorByID();
	}
    
	public String getId()
	{
		return id;
	}

	public String getSqlName(boolean isDbName)
	{
		String result = "";
		// Example: prefix "ic", name "Person", id "42" gives "ic_Person_42".
		if (clsDescriptor == null || isDbName)
		{
			result = DbMapping.CLASS_TABLE_PREFFIX + "_" + name + "_" + id;
		}
		else
		{
			result = DbMapping.CLASS_TABLE_PREFFIX + "_" + clsDescriptor.getName() + "_" + id;
		}
		return result;
	}

	public Hashtable getAttrs()
	{
		return attrs;
	}
	
	public DbAttribute[] getUpdatedAttributes()
	{
		Iterator it;
		DbAttribute attr;
		Collection updated = new ArrayList();
		it = attrs.values().iterator();
		while (it.hasNext())
		{
			attr = (DbAttribute)it.next();
			// Every plan other than NOTHING_TO_DO counts here, deletions included.
			if (attr.getUpdateType() != DbUpdateType.NOTHING_TO_DO)
			{
				updated.add(attr);
			}
		}
		DbAttribute[] result = new DbAttribute[updated.size()];
		updated.toArray(result);
		return result;
	}

	public int getUpdateType()
	{
		return updateType;
	}

	public void setUpdateType(int value)
	{
		// Once a class is marked SHOULD_BE_CREATED, later calls are ignored, so creation cannot be
		// turned into a modification or rename.
		if (updateType != DbUpdateType.SHOULD_BE_CREATED)
		{
			updateType = value;
		}
	}

	public DbAttribute getAttrById(String id)
	{
		DbAttribute attr;
		DbAttribute result = null;
		Iterator it = attrs.values().iterator();
		// Scans every value instead of a keyed get; if several attributes share the id, the last
		// one iterated wins.
		while (it.hasNext())
		{
			attr = (DbAttribute)it.next();
			if (attr.getId().equals(id))
			{
				result = attr;
			}
		}
		return result;
	}

	public IClassDescriptor getClassDescriptor()
	{
		return clsDescriptor;
	}
    
	private void SetDescriptorByID()
	{
		clsDescriptor = DbRepositoryDescriptor.getInstance().getRepositoryDescriptor().getClassDescriptorById(id);
	}
    
	public void AddAttribute(DbAttribute value)
	{
		attrs.put(value.getId(), value);
	}
	
	public void createTable(ICommandMaker maker, Connection con) throws SQLException
	{
		String[] sqls = maker.createTable(this.getSqlName(false), getAllTableColumns(), false);
		Statement s;
		for (int i = 0; i < sqls.length; i++)
		{
			// Each SQL string gets its own statement, closed in finally even when the update
			// fails; a failure stops the loop, and statements already run are not undone here.
			s = con.createStatement();
			try
			{
				s.executeUpdate(sqls[i]);
			}
			finally
			{
				s.close();
			}
		}
	}
	
	private DbColumn[] getAllTableColumns()
	{
		DbColumn[] dbColumns;
		DbAttribute attr;
		Iterator it;
		int i;
		dbColumns = new DbColumn[attrs.values().size()];
		i = 0;
		it = attrs.values().iterator();
		while (it.hasNext())
		{
			attr = (DbAttribute)it.next();
			// Deleted attributes get no column; all others, whatever their plan, are created with
			// their current name, type and length.
			if (attr.getUpdateType() != DbUpdateType.SHOULD_BE_DELETED)
			{
				dbColumns[i] = new DbColumn(attr.getSQLName(), attr.getRpType(), attr.getRpLength(), attr.isIndexed());
				i++;
			}
		}
		// deleted attributes leave no empty slots at the end
		DbColumn[] result = new DbColumn[i];
		System.arraycopy(dbColumns, 0, result, 0, i);
		return result;
	}
	
	/**
	 * The first pass counts matches so the array has no empty slots. Unchanged attributes are
	 * always copied, modified ones only when their cast succeeded and they are not relations, and
	 * deleted ones never. A modified column carries its database type, for the maker to cast it
	 * from.
	 */
	private DbColumn[] getTableColumnsForInsert()
	{
		DbColumn[] dbColumns;
		DbAttribute attr;
		Iterator it;
		int i = 0;
		int j = 0;
		
		it = attrs.values().iterator();
		while (it.hasNext())
		{
			attr = (DbAttribute)it.next();
			// This condition must match the one in the second pass, or the array would be too
			// short or keep null slots.
			if ( (attr.getCastStatus() && attr.getUpdateType() == DbUpdateType.SHOULD_BE_MODIFIED) || 
				 attr.getUpdateType() == DbUpdateType.NOTHING_TO_DO )
			{
				j++;
			}
		}
		
		dbColumns = new DbColumn[j];
		it = attrs.values().iterator();
		while (it.hasNext())
		{
			attr = (DbAttribute)it.next();
			if ( (attr.getCastStatus() && attr.getUpdateType() == DbUpdateType.SHOULD_BE_MODIFIED) || 
				 attr.getUpdateType() == DbUpdateType.NOTHING_TO_DO )
			{
				dbColumns[i] = new DbColumn(attr.getSQLName(), attr.getRpType(), attr.getRpLength(), attr.isIndexed(),
						attr.getUpdateType() == DbUpdateType.SHOULD_BE_MODIFIED ? attr.getType() : Types.NULL);
				i++;
				
			}
		}
		return dbColumns;
	}
  
	public String getDropScript(ICommandMaker maker, String newTableName)
	{
		String result = "";
		// An empty name means the table is addressed by its model name.
		if (newTableName.equals(""))
		{
			result = maker.dropTable(this.getSqlName(false));
		}
		else
		{
			result = maker.dropTable(newTableName);
		}
		return result;
	}
	
	public String getRenameScript(ICommandMaker maker, String newTableName)
	{
		String result = "";
		if (newTableName.equals(""))
		{
			// Without a target name, the stored table is renamed to its model name.
			result = maker.renameTable(this.getSqlName(true), this.getSqlName(false));
		}
		else
		{
			result = maker.renameTable(this.getSqlName(true), newTableName);
		}
		return result;
	}

	public String getInsertIntoScript(ICommandMaker maker, String sourceTableName)
	{
		// Copies from the caller's source table into the table under its model name, using only
		// the columns chosen for insert.
		return maker.insertInto(sourceTableName, this.getSqlName(false), getTableColumnsForInsert(), false);
	}

	public void CheckName()
	{
		// The comparison ignores case, so a change of case alone is no rename. The field is set
		// directly, bypassing the creation guard in setUpdateType, and a class descriptor must be
		// present.
		if (!name.equalsIgnoreCase(clsDescriptor.getName()))
		{
			updateType = DbUpdateType.SHOULD_BE_RENAMED;
		}
	}
}
