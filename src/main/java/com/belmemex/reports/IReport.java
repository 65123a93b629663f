package com.belmemex.reports;

import com.belmemex.objectmanager.IConnection;

import java.util.Map;
import java.util.Properties;

/**
 * Interface for report object.
 * 
 */
public interface IReport {
	
    // Report type key
	public static final String REPORT_TYPE = "ReportType";
	
	// Values for report type determine the type of target document
	public static final String REPORT_TYPE_PDF = "PdfReportType";
	public static final String REPORT_TYPE_EXCEL = "ExcelReportType";


	
	// Name of the current icerberg object on which the report is planned to run 
	public static final String ICEBERG_OBJECT_NAME = "IcebergObject";

	// Instance of IConnection
	public static final String ICEBERG_CONNECTION = "IcebergConnection";

	/**
	 * ReportGenereator reads ICEBERG_REPORT_NAME from the properties and casts its value to
	 * IReportDescriptor, so that entry must hold the descriptor object rather than a string.
	 */
	public static final String ICEBERG_REPORT_NAME = "IcebergReport";	

	// Name of report object parameters
	public static final String ICEBERG_REPORT_PARAMETERS_NAME = "IcebergReportParameters";
	
	// full name of report class
	public static final String ICEBERG_REPORT_CLASS_NAME = "IcebergReportClass";	
	
	/**
	 * Generate report data source.
	 * @param con
	 * @param parameters
	 */
	public IReportDataSource getDataSource( IConnection con, Properties parameters );
	
	/**
	 * Get report parameters
	 * @param con
	 * @param parameters
	 */
	public Map getReportParateters( IConnection con, Properties parameters );
}
