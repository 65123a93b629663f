/*
 * Checks the runtime side, where RepositoryFactory returns IRepositoryDescriptor views of models
 * looked up by name. The models are the shipped personal model from the test class path and the
 * jar written by ModelJar behind a URLClassLoader. The tests walk from the repository to classes,
 * relations, languages, captions, resource strings, permissions, reports, images, forms and enums.
 * They also check that separately made wrappers work as equal hash keys and that a broken bm.xml
 * makes getRepository throw.
 */
package com.belmemex.repository.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belmemex.repository.ModelJar;
import com.belmemex.repository.RepositoryException;
import com.belmemex.repository.TypeDescriptor;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RepositoryFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The shipped personal model by name, with the base model imported. */
	@Test
	public void loadsShippedModelByName() throws Exception {
		// With no loader given, the model is found by name alone; the personal model imports base,
		// so base classes are reachable through it.
		IRepositoryDescriptor rd = RepositoryFactory.getInstance().getRepository("com.belmemex.models.personal");
		assertEquals("com.belmemex.models.personal", rd.getName());
		IClassDescriptor aObject = rd.getClassDescriptor("com.belmemex.models.base.AObject");
		IClassDescriptor account = rd.getClassDescriptor("com.belmemex.models.personal.Account");
		IClassDescriptor computer = rd.getClassDescriptor("com.belmemex.models.personal.Computer");
		// Account's parent is the imported AObject, and getClasses lists imported classes as well.
		assertEquals(aObject, account.getParent());
		assertTrue(aObject.isAssignableFrom(account));
		assertTrue(Arrays.asList(rd.getClasses()).contains(aObject));
		assertEquals(TypeDescriptor.STRING, account.getAttributeDescriptor("firstName").getType());

		IRelationDescriptor relation = rd.getRelation("AccountComputers");
		assertEquals(account, relation.getRoleA().getClassDescriptor());
		assertEquals(computer, relation.getRoleB().getClassDescriptor());

		ILanguageDescriptor en = rd.getLanguage("en");
		assertEquals("en", rd.getDefaultLanguage().getName());
		assertEquals("Personal model", rd.getCaption(en));
		assertEquals("First name", account.getAttributeDescriptor("firstName").getCaption(en));
		assertEquals("User", rd.getResourceString("S_CLASS_USER", en));

		// A class's standard items are keyed "<class>.<item>": View on one class is not View on another.
		IPermissionItemDescriptor view = rd.getPermission(account).getPermissionItem("View");
		// Standard permission items print as class name and item name, so Account.View and
		// Computer.View differ.
		assertEquals("Account.View", view.toString());
		assertEquals("Account.View", rd.getPermissionItem("Account.View").toString());
		assertFalse(view.toString().equals(rd.getPermission(computer).getPermissionItem("View").toString()));
		// A declared permission named like a class binds to that class.
		IClassDescriptor space = rd.getClassDescriptor("com.belmemex.models.base.DynamicSpace");
		assertEquals(space, rd.getPermission("DynamicSpace").getClassDescriptor());
		assertEquals("DynamicSpace.InviteUser", rd.getPermission(space).getPermissionItem("InviteUser").toString());
	}

	/** A class-path model's report, image list, form body, enum and captions per language. */
	@Test
	public void loadsClassPathModelResources() throws Exception {
		// The jar is put on a child loader of the test loader, so the imported base model still
		// resolves through the parent.
		URLClassLoader loader = new URLClassLoader(new URL[] {
				ModelJar.write(tmp.newFile("m.jar"), true).toURI().toURL() }, getClass().getClassLoader());
		IRepositoryDescriptor rd = RepositoryFactory.getInstance().getRepository(loader, "test.m");
		IClassDescriptor order = rd.getClassDescriptor("test.m.Order");
		assertEquals("com.belmemex.models.base.AObject", order.getParent().getFullName());

		assertEquals("<jasperReport name=\"OrderList\"/>", rd.getReport("OrderList").getSource().toString());
		// A report's full name joins the model name, reports and the report name, as in
		// test.m.reports.OrderList.
		assertEquals("test.m.reports.OrderList", rd.getReports()[0].getFullName());
		assertEquals("PNG", new String(rd.getImageList().getImageDescriptor("orderIcon").getImage()));
		assertEquals("orderIcon", order.getIcon16().getName());
		assertEquals("<form name=\"Edit\"/>", order.getFormDescriptor("Edit").getBody().toString());
		assertEquals(2, rd.getEnumDescriptor("test.m.Status").getEnumValues().length);
		assertEquals(TypeDescriptor.ENUM, order.getAttributeDescriptor("status").getType());

		// The default language is the descriptor's language attribute de, so getCaption without a
		// language returns the German strings.
		assertEquals("de", rd.getDefaultLanguage().getName());
		assertEquals("Bestellung", order.getCaption());
		assertEquals("Order", order.getCaption(rd.getLanguage("en")));
		// Bearbeiten exists only in the de strings, under S_FORM_ORDER_EDIT.
		assertEquals("Bearbeiten", order.getFormDescriptor("Edit").getCaption());
		assertEquals("Orders", rd.getReport("OrderList").getCaption(rd.getLanguage("en")));
		assertEquals("Admin.Manage", rd.getPermissionItem("Admin.Manage").toString());
		// Closing the loader releases the jar in the temp folder.
		loader.close();
	}

	/** Wrappers of one attribute or enum, made by separate calls, are one hash key. */
	@Test
	public void wrappersOfOneDescriptorAreOneHashKey() throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {
				ModelJar.write(tmp.newFile("m.jar"), true).toURI().toURL() }, getClass().getClassLoader());
		IRepositoryDescriptor rd = RepositoryFactory.getInstance().getRepository(loader, "test.m");
		IClassDescriptor order = rd.getClassDescriptor("test.m.Order");
		// getAttributes and getAttributeDescriptor build their wrappers separately, so
		// HashSet.contains passes only if equals and hashCode agree across them.
		Set attributes = new HashSet(Arrays.asList(order.getAttributes()));
		assertTrue(attributes.contains(order.getAttributeDescriptor("title")));
		Set enums = new HashSet(Arrays.asList(rd.getEnums()));
		assertTrue(enums.contains(order.getAttributeDescriptor("status").getEnum()));
		loader.close();
	}

	/** A malformed model is refused, not handed out empty. */
	@Test(expected = RepositoryException.class)
	public void refusesMalformedModel() throws Exception {
		// The class-path root is a directory holding test/bad/bm.xml, whose XML stops after an
		// open class element.
		File dir = tmp.newFolder();
		new File(dir, "test/bad").mkdirs();
		Files.write(new File(dir, "test/bad/bm.xml").toPath(),
				"<repositoryDescriptor name=\"test.bad\"><class name=\"Note\">".getBytes("UTF-8"));
		// With no parent given, the URLClassLoader uses the system class loader as parent, and
		// getRepository must throw RepositoryException for the cut-off descriptor.
		RepositoryFactory.getInstance().getRepository(new URLClassLoader(new URL[] { dir.toURI().toURL() }), "test.bad");
	}
}
