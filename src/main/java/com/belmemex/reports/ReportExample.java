/*
 * Builds a report data source with one row per User returned by the connection's OQL query,
 * copying the login, first and last names, and supplies no report parameters.
 */
package com.belmemex.reports;

import com.belmemex.models.base.User;
import com.belmemex.objectmanager.IConnection;
import com.belmemex.repository.runtime.IClassDescriptor;
import com.belmemex.repository.runtime.IRepositoryDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Example of report object.
 */
public class ReportExample implements IReport {
	
	public IReportDataSource getDataSource( IConnection con, Properties parameters ) {

		// get class descriptor for user objects
		IRepositoryDescriptor reposytoryDescriptor = con.getObjectManager().getRepositoryDescriptor();
		IClassDescriptor userClass = reposytoryDescriptor.getClassDescriptor(User.class );
		
		// get data rows
		Collection users = con.getCollectionByOql( userClass, null, null );

		// prepare data source 
		IReportDataSource reportDataSource = new ReportDataSource();
		for (Iterator iter = users.iterator(); iter.hasNext();) {
		
			User user = (User) iter.next();
		
			// create data row
			IReportDataRow reportDataRow = new ReportDataRow();
			// These keys must equal the field names in the report template, because
			// ReportDataSource.getFieldValue looks values up by the Jasper field name; a key never
			// set yields null.
			reportDataRow.setValue("loginName", user.getLoginName() );
			reportDataRow.setValue("firstName", user.getFirstName() );
			reportDataRow.setValue("lastName", user.getLastName() );
			
			// add data row to data source
			reportDataSource.addDataRow( reportDataRow );
		}
		
		return reportDataSource;
	}

	public Map getReportParateters(IConnection con, Properties parameters) {
		// An empty map means the template gets no parameter values from this report.
		return new HashMap();
	}
}
