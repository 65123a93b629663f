package com.belmemex.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmemex.models.base.DynamicSpace;
import com.belmemex.models.base.User;
import com.belmemex.objectmanager.IConnection;
import com.belmemex.objectmanager.IObjectManager;
import com.belmemex.objectmanager.ObjectManagerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J20: the shipped ReportExample of model com.belmemex lists the users of the connection's space as
 * PDF and as Excel.
 */
public class ReportTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	static void addUser(DynamicSpace space, String login, String first, String last) {
		User user = space.addUser(login, "pw");
		user.setFirstName(first);
		user.setLastName(last);
		user.store();
	}

	@Test
	public void exampleReportListsSpaceUsersAsPdfAndExcel() throws Exception {
		String db = new File(temp.newFolder(), "db").getPath();
		IObjectManager om = ObjectManagerFactory.getInstance().createObjectManager("com.belmemex", db, "sa", "pw",
				new File(db, "binaries"), getClass().getClassLoader());
		DynamicSpace space = om.addDynamicSpace("team", null, null);
		addUser(space, "ann", "Ann", "Lee");
		addUser(space, "bob", "Bob", "Marley");
		addUser(space, "cid", "Cid", "Moreau");
		addUser(om.addDynamicSpace("other", null, null), "dan", "Dan", "Other");
		IConnection con = om.getConnection("ann", "pw", space);

		Properties pr = new Properties();
		pr.put(IReport.ICEBERG_REPORT_NAME, om.getRepositoryDescriptor().getReport("ReportExample"));

		PdfReader pdf = new PdfReader(ReportGenereator.generatePdfStream(con, pr));
		String text = new PdfTextExtractor(pdf).getTextFromPage(1);
		assertTrue(text, text.contains("ann Ann Lee"));
		assertTrue(text, text.contains("bob Bob Marley"));
		assertTrue(text, text.contains("cid Cid Moreau"));
		assertTrue(text, !text.contains("dan"));

		HSSFWorkbook xls = new HSSFWorkbook(ReportGenereator.generateExcelStream(con, pr));
		List rows = new ArrayList();
		for (Iterator r = xls.getSheetAt(0).iterator(); r.hasNext();) {
			StringBuffer s = new StringBuffer();
			for (Iterator c = ((Row) r.next()).iterator(); c.hasNext();) {
				String value = ((Cell) c.next()).toString();
				if (value.length() > 0)
					s.append(s.length() > 0 ? " " : "").append(value);
			}
			if (s.length() > 0)
				rows.add(s.toString());
		}
		Collections.sort(rows);
		assertEquals("[ann Ann Lee, bob Bob Marley, cid Cid Moreau]", rows.toString());
	}
}
