/*
 * Turns the analysis held in DbRepositoryDescriptor into a plain-text report, placed as one text
 * node under a single root element of an XML document. generateLog writes each changed class
 * followed by its changed attributes. It then writes the relations that have, or will have, their
 * own table, one line per item. It must run after DbReader has set the update types.
 */
package com.belmemex.dbupdater;

import java.util.Iterator;

import org.apache.crimson.tree.ElementNode;
import org.apache.crimson.tree.TextNode;
import org.apache.crimson.tree.XmlDocument;

class SimpleLogWriter
{
	/**
	 * Replaced on each generateLog call.
	 */
	protected ElementNode root;

	/**
	 * Writes lines such as Class "A": table "T" will be modified. Nothing is written for a null or
	 * unchanged class, and the quoted name is empty when the class has no model entry.
	 */
	private void addTableInfo( DbClass cls, StringBuffer out )
	{
		if ( cls == null || cls.getUpdateType() == DbUpdateType.NOTHING_TO_DO )
			return;

		out.append( "Class " ).append( (cls.getClassDescriptor() != null ? new StringBuffer("\"").append(cls.getClassDescriptor().getName()).append("\"").toString() : "") ).append( ": " );
		out.append( "table " ).append( new StringBuffer("\"").append( cls.getSqlName( false ) ).append("\"").toString() ).append( ' ' ).append( DbUpdateType.getUpdateTypeAsString( cls.getUpdateType() ) ).append( '\n' );

		// Attributes are listed only for created or modified classes, and only when the attribute
		// itself is created, modified or deleted; renamed attributes do not appear.
		if( cls.getUpdateType() == DbUpdateType.SHOULD_BE_CREATED || cls.getUpdateType() == DbUpdateType.SHOULD_BE_MODIFIED )
		{
			Object attrArray[] = cls.getAttrs().values().toArray();

			for( int i = 0; i < attrArray.length; i++ )
			{
				DbAttribute attr = (DbAttribute)attrArray[i];

				if( attr.getUpdateType() == DbUpdateType.SHOULD_BE_CREATED || attr.getUpdateType() == DbUpdateType.SHOULD_BE_MODIFIED || attr.getUpdateType() == DbUpdateType.SHOULD_BE_DELETED )
				{
					if( !attr.isRelation() )
					{
						out.append( "\tattribute " ).append( (attr.getAttributeDescriptor() != null ? new StringBuffer("\"").append(attr.getAttributeDescriptor().getName()).append("\"").toString() : "") ).append( ": " );
						out.append( "column " ).append( new StringBuffer("\"").append( attr.getSQLName() ).append("\"").toString() ).append( ' ' );
					}
					else
					{
						// A relation attribute puts its column on the same line after the relation
						// name, indented by two more tabs.
						out.append( "\trelation " ).append( (attr.getRelation() != null && attr.getRelation().getRelationDescriptor() != null ?
								new StringBuffer("\"").append(attr.getRelation().getRelationDescriptor().getName()).append("\"").toString() : "") ).append( ": " );
						out.append( "\t\tcolumn " ).append( new StringBuffer("\"").append( attr.getSQLName() ).append("\"").toString() ).append( ' ' );
					}

					out.append( DbUpdateType.getUpdateTypeAsString( attr.getUpdateType() ) ).append( '\n' );					
				}
			}
		}
	}

	private void addRelationInfo( DbRelation relation, StringBuffer out )
	{
		if ( relation == null || relation.getUpdateType() == DbUpdateType.NOTHING_TO_DO )
			return;

		out.append( "Relation " ).append( relation.getRelationDescriptor() == null ? "" : new StringBuffer("\"").append( relation.getRelationDescriptor().getName() ).append("\"").toString() ).append( ": " );
		out.append( "table " ).append( new StringBuffer("\"").append( relation.getSqlName( false ) ).append("\"").toString() ).append( ' ' );

		String operation = new String();
		// For a modified relation: the model wanting a separate table while isManyToMany is false
		// gives "will be created"; the reverse gives "will be deleted"; otherwise it reads "will
		// be modified".
		if ( relation.getUpdateType() == DbUpdateType.SHOULD_BE_MODIFIED )
		{
			if ( DbReader.isRelationSeparateTable( relation.getRelationDescriptor() ) && !relation.isManyToMany() )
				operation = DbUpdateType.getUpdateTypeAsString( DbUpdateType.SHOULD_BE_CREATED );
			else if ( !DbReader.isRelationSeparateTable( relation.getRelationDescriptor() ) && relation.isManyToMany() )
				operation = DbUpdateType.getUpdateTypeAsString( DbUpdateType.SHOULD_BE_DELETED );
			else
				operation = DbUpdateType.getUpdateTypeAsString( relation.getUpdateType() );
		}
		else
			operation = DbUpdateType.getUpdateTypeAsString( relation.getUpdateType() );	
		
		out.append( operation ).append( '\n' );			
	}	

	public XmlDocument generateLog()
	{
		XmlDocument log = new XmlDocument();

		root = new ElementNode( "Analyze_results" );
		log.appendChild( root );

		StringBuffer stringBuffer = new StringBuffer();
		Iterator it = DbRepositoryDescriptor.getInstance().getClassDescriptor().values().iterator();
		while( it.hasNext() )
		{
			addTableInfo( (DbClass)it.next(), stringBuffer );
		}

		it = DbRepositoryDescriptor.getInstance().getRelationDescriptor().values().iterator();
		while( it.hasNext() )
		{
			DbRelation relation = (DbRelation)it.next();
			// Relations with no model entry or no separate table in the model are listed only when
			// flagged many-to-many.
			if( ( relation.getRelationDescriptor() != null && DbReader.isRelationSeparateTable( relation.getRelationDescriptor() ) ) || relation.isManyToMany() )
			{
				addRelationInfo( relation, stringBuffer );
			}
		}
		// All lines share one text node, so the document has no element per item.
		TextNode dataNode = new TextNode();
		dataNode.setData( stringBuffer.toString() );

		root.appendChild( dataNode );

		return log;
	}
}
