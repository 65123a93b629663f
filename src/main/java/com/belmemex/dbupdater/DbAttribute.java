/*
 * Holds one column of a class table, pairing its database type and length with the model attribute
 * descriptor and an optional relation. The constructor leaves the descriptor null, and only
 * setDbClass looks it up by id in the owning class's descriptor. Until that lookup succeeds,
 * getRpType and getRpLength have a value only for attributes that carry a relation. The update
 * type and cast flag record what the updater plans for the column, and getSQLName uses that plan
 * to pick the name source for relation columns.
 */
package com.belmemex.dbupdater;

import com.belmemex.repository.TypeDescriptor;
import com.belmemex.repository.runtime.IAttributeDescriptor;

final class DbAttribute
{
	private String id = "";
	private int type = -1;
	private int length = 0;
	private DbClass dbClass;
	private IAttributeDescriptor attrDescr;
	private DbRelation rel = null;
	/**
	 * Starts as NOTHING_TO_DO, so a new attribute is left out of DbClass.getUpdatedAttributes
	 * until a plan is set.
	 */
	private int updateType = DbUpdateType.NOTHING_TO_DO;
	private boolean castSuccessful = true;
	
	public DbAttribute(String id, int type, DbClass dbClass)
	{
		this.id = id;
		this.type = type;
		this.dbClass = dbClass;
		attrDescr = null;
	}
	
	public boolean isRelation()
	{
		// Decided only by an underscore in the id, independent of whether a relation object is
		// set; isIndexed is the check based on rel.
		if (id.indexOf("_") >= 0)
		{
			return true;
		}
		return false;
	}

	public int getUpdateType()
	{
		return updateType;
	}

	public void setUpdateType(int value)
	{
		updateType = value;
	}
	
	public DbRelation getRelation()
	{
		return rel;
	}
	
	public void setRelation(DbRelation value)
	{
		rel = value;
	}

	public int getType()
	{
		return type;
	}

	public int getLength()
	{
		return length;
	}
	public void setLength(int value)
	{
		length = value;
	}
	
	
	public boolean getCastStatus()
	{
		// Any attribute with a relation reports false whatever was set, so DbClass never copies a
		// modified relation column during insert.
		if (castSuccessful && !isIndexed())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void setCastStatus(boolean successful)
	{
		castSuccessful = successful;
	}

	public String getId()
	{
		return id;
	}
	
	public IAttributeDescriptor getAttributeDescriptor()
	{
		return attrDescr;
	}
	
	public DbClass getDbClass()
	{
		return dbClass;
	}

	public void setDbClass(DbClass dbClass)
	{
		this.dbClass = dbClass;
		// With a null class, or a class without a descriptor, the previous descriptor (initially
		// null) is kept.
		if (this.dbClass != null)
		{
			if (this.dbClass.getClassDescriptor() != null)
			{
				attrDescr = this.dbClass.getClassDescriptor().getAttributeDescriptorById(id);
			}
		}
		
	}

	public boolean isIndexed()
	{
		if (rel != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Relation columns are named with the "ir_" prefix, from the current model when modified and
	 * else from the id they were read or created with; plain columns from the id with the "ia_"
	 * prefix.
	 */
	public String getSQLName()
	{
		String sqlName = "";
		String result = "";
		if (isIndexed())
		{
			sqlName = DbMapping.RELATION_TABLE_PREFFIX + "_";
			// Example: with prefix "ir", an unchanged relation column with id X is named "ir_X"; a
			// modified one takes the id the relation generates now.
			result = sqlName + (updateType == DbUpdateType.SHOULD_BE_MODIFIED ? rel.generateAttrId() : id);
		}
		else
		{
			sqlName = DbMapping.ATTRIBUTE_TABLE_PREFFIX + "_";
			result = sqlName + id;
		}
		return result;
	}
	
	public TypeDescriptor getRpType()
	{
		TypeDescriptor result = null;
		// A model descriptor, when present, wins even for relation columns; only relation columns
		// without one fall back to the object id type.
		if (attrDescr == null && isIndexed())
		{
			result = DbMapping.ID_COLUMN_TYPE;
		}
		else
		{
			result = attrDescr.getType();
		}
		return result;
	}
	
	public int getRpLength()
	{
		int result = 0;
		if (attrDescr == null && isIndexed())
		{
			result = DbMapping.ID_COLUMN_LENGTH;
		}
		else
		{
			result = attrDescr.getLength();
		}
		return result;
	}
}
