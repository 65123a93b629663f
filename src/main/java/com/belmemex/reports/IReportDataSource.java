/*
 * Extends the Jasper data source contract with list-style editing of rows by position or by
 * instance, so a report's rows can be built or changed before filling.
 */
package com.belmemex.reports;

import net.sf.jasperreports.engine.JRDataSource;

/**
 *  Extended jasper report data source interface.
 */

public interface IReportDataSource extends JRDataSource {

	public void addDataRow( IReportDataRow reportDataRow );
	
	public IReportDataRow getDataRow( int  index );
	
	public void insertDataRow( int index, IReportDataRow reportDataRow );

	public void setDataRow( int index, IReportDataRow reportDataRow );

	public void removeDataRow( int index );
	
	public void removeDataRow( IReportDataRow reportDataRow );
}
