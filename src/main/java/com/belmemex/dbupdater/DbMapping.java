/*
 * Defines the naming scheme for tables and columns built from model descriptors: a short prefix,
 * an underscore, then names and ids joined by underscores. It also maps attribute types to OJB
 * column type names and, through those names, to JDBC type codes.
 */
package com.belmemex.dbupdater;

import com.belmemex.repository.LongBinaryItem;
import com.belmemex.repository.ObjectId;
import com.belmemex.repository.TypeDescriptor;
import com.belmemex.repository.runtime.IAttributeDescriptor;
import com.belmemex.repository.runtime.IClassDescriptor;
import com.belmemex.repository.runtime.IRelationDescriptor;
import com.belmemex.repository.runtime.IRoleDescriptor;

import java.math.BigDecimal;
import java.sql.Types;

import org.apache.ojb.broker.util.JdbcTypesHelper;

public class DbMapping
{
	public static final String RELATION_TABLE_PREFFIX = "ir";
	public static final String CLASS_TABLE_PREFFIX = "ic";
	public static final String ATTRIBUTE_TABLE_PREFFIX = "ia";
	public static final String ID_FIELD = "id";
	public static final String ID_FIELD2 = ATTRIBUTE_TABLE_PREFFIX + "_00000000000000000000000000000001";
	public static final TypeDescriptor ID_COLUMN_TYPE = TypeDescriptor.OBJECTID;
	public static final int ID_COLUMN_LENGTH = 64;
	public static final String CREATION_TIME_FIELD = "creationTime";
	public static final String MODIFICATION_TIME_FIELD = "modificationTime";
	private static String VARCHAR = "varchar";
	private static String LONGVARBINARY = "lonbinary";
	
	public static String getAttributeColumnName(IAttributeDescriptor descriptor)
	{
        StringBuffer sb = new StringBuffer();
            sb.append(ATTRIBUTE_TABLE_PREFFIX);
            sb.append("_");
            sb.append(descriptor.getId());
		
		return sb.toString();
	}
	
	public static String getClassTableName(IClassDescriptor descriptor)
	{
        StringBuffer sb = new StringBuffer();
            sb.append(CLASS_TABLE_PREFFIX);
            sb.append("_");
            sb.append(descriptor.getName());
            sb.append("_");
            sb.append(descriptor.getId());
		
		return sb.toString();
	}

	public static String getClassIdByClassTableName(String tableName)
	{
		// Takes the text after the last underscore, so "ic_Person_42" gives "42"; a name with no
		// underscore is returned whole.
		return tableName.substring(tableName.lastIndexOf('_') + 1, tableName.length());
	}
	
	public static String getRelationTableName(IRelationDescriptor descriptor)
	{
        StringBuffer sb = new StringBuffer();
            sb.append(RELATION_TABLE_PREFFIX);
            sb.append("_");
            sb.append(descriptor.getName());
            sb.append("_");
            sb.append(descriptor.getId());
            
        return sb.toString();
	}

	public static String getRoleColumn(IRoleDescriptor descriptor)
	{
        IRelationDescriptor relation = descriptor.getRelationDescriptor();
        // Role A gets suffix "a", any other role "b", giving for example "ia_<classId>_a".
        String suffix = relation.getRoleA().equals(descriptor)? "a" : "b";
        StringBuffer sb = new StringBuffer();
            sb.append(ATTRIBUTE_TABLE_PREFFIX);
            sb.append("_");
            sb.append(descriptor.getClassDescriptor().getId());
            sb.append("_");
            sb.append(suffix);
        return sb.toString();
	}

	public static String getRoleFkColumn(IRoleDescriptor descriptor)
	{
        StringBuffer sb = new StringBuffer();
            // Foreign-key columns are named from the relation id followed by the role's class id.
            sb.append(RELATION_TABLE_PREFFIX);
            sb.append("_");
            sb.append(descriptor.getRelationDescriptor().getId());
            sb.append("_");
            sb.append(descriptor.getClassDescriptor().getId());
        return sb.toString();
	}

	public static String ojbColumnTypeByAttributeType(TypeDescriptor typeDesc)
	{
		Class type = typeDesc.getJavaType();
		String result = null;
		// Whenever the repository singleton exists, its command maker decides the type and the
		// table below is skipped; getJavaType has already run by then.
		if (DbRepositoryDescriptor.getInstance() != null)
		{
			return DbRepositoryDescriptor.getInstance().getCommandMaker().getOjbColumnType(typeDesc);
		}

		// DATE, DATETIME and LONGTEXT are matched on the descriptor itself before any Java type
		// check, and both date kinds map to "timestamp".
		if (typeDesc.equals(TypeDescriptor.DATE))
		{
			result = "timestamp";
		}
		else if (typeDesc.equals(TypeDescriptor.DATETIME))
		{
			result = "timestamp";
		}
		else if (typeDesc.equals(TypeDescriptor.LONGTEXT))
		{
			result = "longvarchar";
		}
		else if (type.equals(ObjectId.class))
		{
			// Object ids and long binary items both return varchar at once; a Java type matched by
			// no branch leaves the result null.
			return VARCHAR;
		}
		else if (type.equals(LongBinaryItem.class))
		{
			return VARCHAR;
		}
		else if (type.equals(Character.class))
		{
			result = "char";
		}
		else if (type.equals(Short.class))
		{
			result = "smallint";
		}
		else if (type.equals(Integer.class))
		{
			result = "integer";
		}
		else if (type.equals(Long.class))
		{
			result = "bigint";
		}
		else if(type.equals(Byte.class))
		{
			result = "tinyint";
		}
		else if(type.equals(Float.class))
		{
			result = "real";
		}
		else if(type.equals(Double.class))
		{
			result = "float";
		}
		else if(type.equals(String.class))
		{
			result = "varchar";
		}
		else if(type.equals(BigDecimal.class))
		{
			result = "decimal";
		}
		else if(type.equals(Boolean.class))
		{
			result = "bit";
		}
		return result;
	}

	public static int getJdbcTypeByAttributeType(TypeDescriptor typeDesc)
	{
		String columnType = ojbColumnTypeByAttributeType(typeDesc);
		int result = 0;
		// A null column type becomes Types.OTHER; otherwise the name is resolved by OJB's helper,
		// so "integer" gives that helper's code for integer.
		if (columnType != null)
		{
			result = JdbcTypesHelper.getJdbcTypeByName(columnType).getType();
		}
		else
		{
			result = Types.OTHER;
		}
		return result;

	}
}
