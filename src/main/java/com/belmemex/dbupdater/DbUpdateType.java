/*
 * Integer codes for the action planned for a class, attribute or relation, and the text the
 * analysis log shows for each.
 */
package com.belmemex.dbupdater;

final class DbUpdateType
{
	public final static int SHOULD_BE_CREATED   	= 0;
	public final static int SHOULD_BE_MODIFIED  	= 1;
	public final static int SHOULD_BE_DELETED   	= 2;
	public final static int NOTHING_TO_DO       	= 3;
	public final static int SHOULD_BE_RENAMED   	= 4;
	public final static int SHOULD_RELATION_CHANGE_CARDINALITY = 5;

	public static final String getUpdateTypeAsString( int ut )
	{
		switch( ut )
		{
			case SHOULD_BE_CREATED:
				return "will be created";
			case SHOULD_BE_MODIFIED:
				return "will be modified";
			case SHOULD_BE_DELETED:
				return "will be deleted";
			case NOTHING_TO_DO:
				return "nothing to do";
			case SHOULD_BE_RENAMED:
				return "will be renamed";
			case SHOULD_RELATION_CHANGE_CARDINALITY:
				// A cardinality change reads as a creation, matching DbUpdater building a new link
				// table for it.
				return "will be created";
		}

		// Unknown codes give an empty string.
		return "";
	}
}
