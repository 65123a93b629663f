/*
 * Maps a platform name to one of three database kind constants.
 */
package com.belmemex.dbupdater;

public class DbKind
{
	public static final int MSSQL = 0;
	public static final int QED = 1;
	public static final int DERBY = 2;
	public static final int getKindConstant(String platform)
	{
		// The name is lowercased and spaces removed, so "De rby" gives DERBY; any unknown name
		// falls back to MSSQL.
		if (platform.toLowerCase().replaceAll(" ", "").equals("qed"))
		{
			return QED;
		}
		else if (platform.toLowerCase().replaceAll(" ", "").equals("derby"))
		{
			return DERBY;
		}
		else if (platform.toLowerCase().replaceAll(" ", "").equals("mssql"))
		{
			return MSSQL;
		}
		return MSSQL;
	}
}
