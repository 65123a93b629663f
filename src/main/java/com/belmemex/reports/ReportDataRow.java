package com.belmemex.reports;

import java.util.HashMap;
import java.util.Map;

/**
 * Map based implementation of a report data row.
 */
public class ReportDataRow implements IReportDataRow {

	/**
	 * HashMap, so an unset column reads as null, the same as a column set to null.
	 */
	private Map data = new HashMap();
	
	public Object getValue( String columnName ) {
		return data.get(columnName);
	}
	
	public void setValue(String columnName, Object value ) {
		data.put(columnName, value );
	}
}
