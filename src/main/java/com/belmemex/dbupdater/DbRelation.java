/*
 * Models one relation between repository classes for the updater: its id, the classes on each
 * side, whether it is kept as a separate link table, and the update action chosen for it. The
 * model entry and names are looked up by id through the DbRepositoryDescriptor singleton on each
 * call, so that singleton must hold the model before most methods run. The script methods pair
 * table and column names with an ICommandMaker, which builds the platform SQL that DbUpdater
 * executes.
 */
package com.belmemex.dbupdater;

import com.belmemex.dbupdater.dbcommands.DbColumn;
import com.belmemex.dbupdater.dbcommands.ICommandMaker;
import com.belmemex.repository.runtime.IRelationDescriptor;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

final class DbRelation
{
	private String             _id              = "";
	private DbClass            _sourceClass     = null;
	private DbClass            _targetClass     = null;
	private DbAttribute        _attr            = null;
	private boolean	           _isManyToMany    = false;
	private int                _updateType      = DbUpdateType.NOTHING_TO_DO;
	private String             _name            = "";
    /**
     * Read only by DbUpdater for SHOULD_BE_MODIFIED relations, where it drops the table under its
     * database name first.
     */
    private boolean            bDropTableFlag   = false;
	  
	public static final int SQL_TYPE         = Types.VARCHAR;

	/**
	 * Only many-to-many relations keep the given name and a target class here. For other relations
	 * the target comes from setTargetClass or from the attribute passed to setAttribute. Classes
	 * not yet added to the descriptor come back null.
	 */
	public DbRelation( String id, String name, String sourceClassId, String targetClassId, boolean isManyToMany )
	{
		_id = id;
		_sourceClass = DbRepositoryDescriptor.getInstance().getClass( sourceClassId );

		if( isManyToMany )
		{
			_name = name;
			_targetClass = DbRepositoryDescriptor.getInstance().getClass( targetClassId );
		}
		
		_isManyToMany = isManyToMany;
	}

    public boolean getDropTableFlag() {
        return bDropTableFlag;
    }
    public void setDropTableFlag( boolean flag ) {
        bDropTableFlag = flag;
    }
	
	public DbAttribute getAttr() {
		return _attr;
	}

	public IRelationDescriptor getRelationDescriptor() {
		return DbRepositoryDescriptor.getInstance().getRepositoryDescriptor().getRelationById( _id );
	}
	
	/**
	 * Asks the model whether the relation should have its own table, which can differ from
	 * isManyToMany; SimpleLogWriter reports such a difference as a create or a delete.
	 */
	public boolean isRelationDescriptorManyToMany()
	{
		return DbReader.isRelationSeparateTable( getRelationDescriptor() );
	}

	/**
	 * With isDbName false and a model entry present, the model's name is used; otherwise the
	 * stored _name is used. For example, name "owns" and id "17" give "ir_owns_17", and a
	 * never-set _name gives "ir__17".
	 */
	public String getSqlName( boolean isDbName )
	{
		String result = "";
		if( getRelationDescriptor() != null && !isDbName )
		{
			StringBuffer buffer = new StringBuffer( "ir_" );
			buffer.append( getRelationDescriptor().getName() ).append( "_" ).append( _id );
			result = buffer.toString();
		}
		else
		{
			StringBuffer buffer = new StringBuffer( "ir_" );
			buffer.append( _name ).append( "_" ).append( _id );
			result = buffer.toString();
		}
		
		return result;
	}
		
	public void setName( String value )
	{
		_name = value;
	}
	
	public void setAttribute( DbAttribute value )
	{
		_attr = value;
	}
	
	public DbClass getSourceClass() {
		return _sourceClass;
	}

	/**
	 * Falls back to the attribute's class, so for a relation that is not many-to-many,
	 * setAttribute or setTargetClass must run first.
	 */
	public DbClass getTargetClass()
	{
		DbClass result = null;
		if ( _targetClass == null )
		{
			result = _attr.getDbClass();
		}
		else
		{
			result = _targetClass;
		}
		
		return result;
	}

	public void setTargetClass( DbClass value )
	{
		_targetClass = value;
	}

	public int getUpdateType() {
		return _updateType;
	}
	public void setUpdateType( int value )
	{
		_updateType = value;
	}

	public String getId() {
		return _id;
	}

	/**
	 * For example, id "17" with model source class "C5" gives "17_C5"; generateInverseAttrId does
	 * the same with the target class.
	 */
	public String generateAttrId() {
		IRelationDescriptor rd = getRelationDescriptor();
		DbClass dbcls = DbReader.getSourceClass( rd );
		
		StringBuffer sb = new StringBuffer( "" );
		sb.append( _id ).append( "_" ).append( dbcls.getId() );
		
		return sb.toString();
	}

	public String generateInverseAttrId() {
		IRelationDescriptor rd = getRelationDescriptor();
		DbClass dbcls = DbReader.getTargetClass( rd );
		
		StringBuffer sb = new StringBuffer( "" );
		sb.append( _id ).append( "_" ).append( dbcls.getId() );
		
		return sb.toString();
	}

	public boolean isManyToMany() {
		return _isManyToMany;
	}

	public void setManyToMany( boolean value ) {
		_isManyToMany = value;
	}

	/**
	 * Compares case-insensitively and only ever sets SHOULD_BE_RENAMED, never clearing it; the
	 * model entry must exist.
	 */
	public void CheckName()
	{
	    if ( !_name.equalsIgnoreCase( getRelationDescriptor().getName() ) )
	    {
	        _updateType = DbUpdateType.SHOULD_BE_RENAMED;
	    }
	}
	
	/**
	 * Uses the fields directly with no role suffix, for the copy in getInsertIntoScript; unlike
	 * getTargetClass, it has no fallback when _targetClass is unset.
	 */
	public DbColumn[] getColumns()
	{
		DbColumn[] dbColumns = new DbColumn[ 2 ];
		dbColumns[ 0 ] = new DbColumn( ("ia_"+ _sourceClass.getId()), DbMapping.ID_COLUMN_TYPE, DbMapping.ID_COLUMN_LENGTH, false );
		dbColumns[ 1 ] = new DbColumn( ("ia_"+ _targetClass.getId()), DbMapping.ID_COLUMN_TYPE, DbMapping.ID_COLUMN_LENGTH, false );
		
		return dbColumns;
	}

	/**
	 * Class ids come from the model's roles A and B with "_a" and "_b" suffixes, so a relation
	 * from a class to itself still gets two distinct columns.
	 */
	public DbColumn[] getColumnsForCreate()
	{
		DbColumn[] dbColumns = new DbColumn[ 2 ];
		String scClass = getRelationDescriptor().getRoleA().getClassDescriptor().getId();
		String tcClass = getRelationDescriptor().getRoleB().getClassDescriptor().getId();
		
		dbColumns[ 0 ] = new DbColumn( ("ia_"+ scClass +"_a"), DbMapping.ID_COLUMN_TYPE, DbMapping.ID_COLUMN_LENGTH, true );
		dbColumns[ 1 ] = new DbColumn( ("ia_"+ tcClass +"_b"), DbMapping.ID_COLUMN_TYPE, DbMapping.ID_COLUMN_LENGTH, true );
		
		return dbColumns;
	}

	public void createTable( ICommandMaker maker, Connection con ) throws SQLException
	{
		// A maker may return several statements; each runs on its own Statement, closed even on
		// failure, and the first failure ends the loop and reaches the caller.
		String[] sqls = maker.createTable( getSqlName( false ), getColumnsForCreate(), true );
		for( int i = 0; i < sqls.length; i++ )
		{
			Statement s = con.createStatement();
			try
			{
				s.executeUpdate( sqls[i] );
			}
			finally
			{
				s.close();
			}
		}
	}

	/**
	 * An empty newTableName drops the table under the model's name; any other value names the
	 * table to drop. The argument must not be null.
	 */
	public String getDropScript( ICommandMaker maker, String newTableName )
	{
		String result = "";
		if( newTableName.equals( "" ) )
			result = maker.dropTable( getSqlName( false ) );
		else
			result = maker.dropTable( newTableName );

		return result;
	}

	public String getRenameScript( ICommandMaker maker, String newTableName )
	{
		String result = "";
		if( newTableName.equals( "" ) )
			result = maker.renameTable( getSqlName( true ), getSqlName( false ) );
		else
			result = maker.renameTable( getSqlName( true ), newTableName );

		return result;
	}

	public String getInsertIntoScript( ICommandMaker maker, String sourceTableName )
	{
		return maker.insertInto( sourceTableName, getSqlName( false ), getColumns(), true );
	}
	
	/**
	 * Builds link rows in the new relation table from the attribute class's table. The FK holder's
	 * own id (the column with the fixed literal name) fills the role of the holder's class, and the
	 * relation column "ir_<id>_<sourceClassId>" fills the other role.
	 */
	public String getCopyRelationScript( ICommandMaker maker )
	{
		String scClass = getRelationDescriptor().getRoleA().getClassDescriptor().getId();
		String tcClass = getRelationDescriptor().getRoleB().getClassDescriptor().getId();
		// Trace: roles A = X and B = Y with target Y make holderIsB true, so the first selected
		// column fills "ia_Y_b" and the relation column fills "ia_X_a"; with target X the order
		// swaps.
		boolean holderIsB = getTargetClass().getId().equals( tcClass );
		DbColumn insertCols[] = new DbColumn[2];
		insertCols[holderIsB ? 1 : 0] = new DbColumn( ("ia_"+ scClass +"_a"), DbMapping.ID_COLUMN_TYPE, DbMapping.ID_COLUMN_LENGTH, false );
		insertCols[holderIsB ? 0 : 1] = new DbColumn( ("ia_"+ tcClass +"_b"), DbMapping.ID_COLUMN_TYPE, DbMapping.ID_COLUMN_LENGTH, false );
		// The WHERE clause is appended after the maker's statement, so that statement must end
		// with its select over the attribute class table.
		DbColumn selectCols[] = new DbColumn[2];
		selectCols[0] = new DbColumn( "ia_00000000000000000000000000000001", DbMapping.ID_COLUMN_TYPE, DbMapping.ID_COLUMN_LENGTH, false );
		selectCols[1] = new DbColumn( ("ir_"+ _id +"_"+ getSourceClass().getId()), DbMapping.ID_COLUMN_TYPE, DbMapping.ID_COLUMN_LENGTH, false );
		
		// rows that hold no link give none (the relation table's columns are its primary key)
		return maker.insertInto( _attr.getDbClass().getSqlName(true), getSqlName(false), insertCols, selectCols, true )
			+ " WHERE " + selectCols[1].getName() + " IS NOT NULL";
	}
}
