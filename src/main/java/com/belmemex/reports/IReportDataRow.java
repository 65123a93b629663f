package com.belmemex.reports;

/**
 * Column names must match report field names, because values are looked up by field name.
 */
public interface IReportDataRow {
	
	/**
	 * Get data value by column name.
	 * @param columnName
	 */
	public Object getValue( String columnName );
	
	/**
	 * Set data column value
	 * @param columnName
	 * @param value
	 */
	public void setValue(String columnName, Object value );
}
