/*
 * Keeps report rows in an ArrayList and walks them with a cursor for the Jasper filler: next
 * advances the cursor, and getFieldValue reads the named column of the row under it.
 */
package com.belmemex.reports;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Jasper report data source implementation.
 */
public class ReportDataSource implements IReportDataSource {
	
	/**
	 * Starts before the first row, so getFieldValue works only after next has returned true;
	 * nothing resets the cursor, so the source serves one pass.
	 */
	private int curentIndex = -1;
	private List rows = new ArrayList();
	
	public ReportDataSource() {
	}
	
	public void addDataRow( IReportDataRow reportDataRow ) {
		rows.add( reportDataRow );
	}
	
	public IReportDataRow getDataRow( int  index ) {
		return (IReportDataRow)rows.get( index );
	}
	
	public void insertDataRow( int index, IReportDataRow reportDataRow ) {
		rows.add( index, reportDataRow );
	}

	public void setDataRow( int index, IReportDataRow reportDataRow ) {
		rows.set(index, reportDataRow );
	}

	public void removeDataRow( int index ) {
		rows.remove( index );
	}
	
	public void removeDataRow( IReportDataRow reportDataRow ) {
		rows.remove( reportDataRow );
	}

	public boolean next() throws JRException {

		curentIndex++;
		if ( curentIndex < rows.size() ) {
			return true;
		} else {
			return false;
		}
	}

	public Object getFieldValue( JRField jrField ) throws JRException {
		
		String fieldName = jrField.getName();
		IReportDataRow dataRow = getDataRow( curentIndex );
        return dataRow.getValue(fieldName);
	}
}
