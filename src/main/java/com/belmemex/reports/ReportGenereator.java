/*
 * Turns a report descriptor into a finished document held in memory. Each method reads the
 * descriptor from the properties under ICEBERG_REPORT_NAME and loads and instantiates the named
 * IReport class through the repository class loader. It then asks that object for parameters and
 * rows, compiles the descriptor's template source, and fills it. The PDF path fills and exports in
 * one Jasper call, while the Excel path fills to a JasperPrint and exports it with JRXlsExporter.
 * Both return the whole result as a ByteArrayInputStream.
 */
package com.belmemex.reports;

import com.belmemex.objectmanager.IConnection;
import com.belmemex.repository.RepositoryException;
import com.belmemex.repository.runtime.IReportDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.JasperRunManager;
import net.sf.jasperreports.engine.export.JRXlsExporter;

/**
 * Class for generate report in output stream
 *
 */
public class ReportGenereator {

	/**
	 * Generate PDF Stream
	 * 
	 * @param con
	 * @param pr
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws RepositoryException
	 * @throws JRException
	 */
	public static InputStream generatePdfStream(IConnection con, Properties pr)
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, RepositoryException, JRException {

		// Load class of report object
		IReportDescriptor rd = (IReportDescriptor) pr
				.get(IReport.ICEBERG_REPORT_NAME);
		
		// The class is loaded by the repository descriptor's loader rather than this class's own
		// loader. newInstance needs an accessible no-argument constructor, or
		// InstantiationException or IllegalAccessException is thrown.
		Class reportClass = con.getRepositoryDescriptor().getClassLoader().loadClass(rd.getFullName());
		IReport ro = (IReport) reportClass.newInstance();
		
		Map params = ro.getReportParateters(con, pr);
		IReportDataSource ds = ro.getDataSource(con, pr);
		
		// The template is compiled from source on every call, and getBytes encodes it with the
		// platform default charset.
		byte[] xml = rd.getSource().toString().getBytes();
		ByteArrayInputStream is = new ByteArrayInputStream(xml);

		JasperReport jr = JasperCompileManager.compileReport(is);
		// runReportToPdf fills the template with the data source's rows and exports the result to
		// PDF bytes in one step.
		byte[] pdf = JasperRunManager.runReportToPdf(jr, params, ds);
		
		return new ByteArrayInputStream(pdf);
	}	
	
	/**
	 * Generate Excel stream
	 * 
	 * @param con
	 * @param pr
	 * @throws RepositoryException
	 * @throws JRException
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static InputStream generateExcelStream(IConnection con, Properties pr)
			throws RepositoryException, JRException, ClassNotFoundException,
			InstantiationException, IllegalAccessException {

		// Load class of report object
		IReportDescriptor rd = (IReportDescriptor) pr
				.get(IReport.ICEBERG_REPORT_NAME);
		
		Class reportClass = con.getRepositoryDescriptor().getClassLoader().loadClass(rd.getFullName());
		IReport ro = (IReport) reportClass.newInstance();
		
		Map params = ro.getReportParateters(con, pr);
		IReportDataSource ds = ro.getDataSource(con, pr);
		
		byte[] xml = rd.getSource().toString().getBytes();
		ByteArrayInputStream is = new ByteArrayInputStream(xml);

		JasperReport jr = JasperCompileManager.compileReport(is);
		
		// for excel report use Jasper Print
		JasperPrint jasperPrint = JasperFillManager.fillReport(jr, params, ds);
		
		// The exporter writes into an in-memory buffer whose bytes become the returned stream.
		JRXlsExporter exporter = new JRXlsExporter();
		ByteArrayOutputStream xlsReport = new ByteArrayOutputStream();
		
		// set report parameter
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, xlsReport);
		exporter.exportReport();
		
		return new ByteArrayInputStream(xlsReport.toByteArray());
	}
}
