/*
 * Runs reports end to end through an object manager on a fresh database in a temporary folder.
 * Users are stored in dynamic spaces, a connection is opened as one of them, and ReportGenereator
 * renders the report named in a Properties object to PDF and Excel streams, whose text is read
 * back with iText and POI. The first test uses the report shipped with model com.belmemex. The
 * second compiles a report class at run time, packs it into a jar with a descriptor and template,
 * and loads that model only through a BMClassLoader over the jar's bytes.
 */
package com.belmemex.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmemex.models.base.DynamicSpace;
import com.belmemex.models.base.User;
import com.belmemex.objectmanager.BMClassLoader;
import com.belmemex.objectmanager.IConnection;
import com.belmemex.objectmanager.IObjectManager;
import com.belmemex.objectmanager.ObjectManagerFactory;
import com.belmemex.repository.DeploymentPackageHelper;
import com.belmemex.repository.LongBinaryItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The shipped ReportExample of model com.belmemex lists the users of the connection's space as
 * PDF and as Excel.
 */
public class ReportTest {

	/**
	 * Gives each test its own folders, so the database and the compiled class start empty and are
	 * removed afterwards.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Every user gets password "pw", which the getConnection calls rely on; the names are set
	 * after addUser, so store() comes last.
	 */
	static void addUser(DynamicSpace space, String login, String first, String last) {
		User user = space.addUser(login, "pw");
		user.setFirstName(first);
		user.setLastName(last);
		user.store();
	}

	@Test
	public void exampleReportListsSpaceUsersAsPdfAndExcel() throws Exception {
		// The database path lies under a new temp folder, and its binaries go to a subfolder of
		// that path.
		String db = new File(temp.newFolder(), "db").getPath();
		IObjectManager om = ObjectManagerFactory.getInstance().createObjectManager("com.belmemex", db, "sa", "pw",
				new File(db, "binaries"), getClass().getClassLoader());
		DynamicSpace space = om.addDynamicSpace("team", null, null);
		addUser(space, "ann", "Ann", "Lee");
		addUser(space, "bob", "Bob", "Marley");
		addUser(space, "cid", "Cid", "Moreau");
		// Dan lives in another space, so his absence from the output shows the report is limited
		// to the connection's space.
		addUser(om.addDynamicSpace("other", null, null), "dan", "Dan", "Other");
		IConnection con = om.getConnection("ann", "pw", space);

		Properties pr = new Properties();
		// The report descriptor goes in under IReport.ICEBERG_REPORT_NAME, and the same Properties
		// serve both output formats.
		pr.put(IReport.ICEBERG_REPORT_NAME, om.getRepositoryDescriptor().getReport("ReportExample"));

		PdfReader pdf = new PdfReader(ReportGenereator.generatePdfStream(con, pr));
		// Only page one is read, so all three users are expected to fit on it.
		String text = new PdfTextExtractor(pdf).getTextFromPage(1);
		assertTrue(text, text.contains("ann Ann Lee"));
		assertTrue(text, text.contains("bob Bob Marley"));
		assertTrue(text, text.contains("cid Cid Moreau"));
		assertTrue(text, !text.contains("dan"));

		HSSFWorkbook xls = new HSSFWorkbook(ReportGenereator.generateExcelStream(con, pr));
		List rows = new ArrayList();
		// Each sheet row is flattened to its non-empty cell texts joined by spaces, and rows with
		// no text are dropped. The rest are sorted so the check does not depend on row order.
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

	/**
	 * A deployed model "com.belmemex.rtest" whose jar alone holds its report class Staff (a subclass
	 * of ReportExample compiled here) and the report's template.
	 */
	@Test
	public void reportClassOfDeployedModelLoadsThroughItsClassLoader() throws Exception {
		// Staff has no body of its own and only inherits from ReportExample; it is compiled
		// against the test class path so that its parent class resolves.
		File src = new File(temp.newFolder(), "Staff.java");
		Files.write(src.toPath(), ("package com.belmemex.rtest.reports;"
				+ " public class Staff extends com.belmemex.reports.ReportExample {}").getBytes());
		// The system compiler returns 0 on success and, without an output directory, writes
		// Staff.class beside the source, where it is read below.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
				System.getProperty("java.class.path"), src.getPath()));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JarOutputStream jar = new JarOutputStream(bytes);
		// The jar holds a descriptor declaring report Staff, the ReportExample template copied as
		// Staff.xml, and the compiled class, all under the model's package path.
		jar.putNextEntry(new JarEntry("com/belmemex/rtest/bm.xml"));
		jar.write(("<repositoryDescriptor name=\"com.belmemex.rtest\" version=\"1.0.0\" language=\"en\">"
				+ "<language name=\"en\"/><report name=\"Staff\"/></repositoryDescriptor>").getBytes());
		jar.putNextEntry(new JarEntry("com/belmemex/rtest/reports/Staff.xml"));
		jar.write(DeploymentPackageHelper.toBytes(getClass().getResourceAsStream("ReportExample.xml")));
		jar.putNextEntry(new JarEntry("com/belmemex/rtest/reports/Staff.class"));
		jar.write(Files.readAllBytes(new File(src.getParent(), "Staff.class").toPath()));
		jar.close();

		String db = new File(temp.newFolder(), "db").getPath();
		// The model's class loader wraps the jar bytes with the test's loader as parent, so Staff
		// comes from the jar while ReportExample comes from the class path.
		IObjectManager om = ObjectManagerFactory.getInstance().createObjectManager("com.belmemex.rtest", db, "sa",
				"pw", new File(db, "binaries"), new BMClassLoader(new LongBinaryItem("rtest.jar", bytes.toByteArray()),
						getClass().getClassLoader()));
		DynamicSpace space = om.addDynamicSpace("team", null, null);
		addUser(space, "ann", "Ann", "Lee");
		IConnection con = om.getConnection("ann", "pw", space);
		Properties pr = new Properties();
		pr.put(IReport.ICEBERG_REPORT_NAME, om.getRepositoryDescriptor().getReport("Staff"));

		String text = new PdfTextExtractor(new PdfReader(ReportGenereator.generatePdfStream(con, pr))).getTextFromPage(1);
		assertTrue(text, text.contains("ann Ann Lee"));
		// Constructing the workbook only checks that the Excel stream can be read.
		new HSSFWorkbook(ReportGenereator.generateExcelStream(con, pr));
	}
}
