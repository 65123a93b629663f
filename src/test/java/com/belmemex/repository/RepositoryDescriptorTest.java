/*
 * Exercises RepositoryDescriptor as a design-time model editor. Models are created in a temp
 * folder or opened from bm.xml files and jars, changed through add, delete and rename calls,
 * saved, and read back through create or reload to check what survived. The long first test runs a
 * full design, save, reopen, edit, save and reload cycle. The other tests cover read-only jars, a
 * DOCTYPE header, image files on save, StringResource stores, renaming a model, and attribute
 * shadowing with page ordering.
 */
package com.belmemex.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belmemex.repository.util.StringResource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RepositoryDescriptorTest {

	/**
	 * Each test writes into its own temp folders, so saved files never leak between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A new model deriving from the base model is designed, saved, opened, changed, saved and
	 * reloaded; everything comes back, captions included.
	 */
	@Test
	public void designsSavesAndReopensModel() throws Exception {
		File dir = tmp.newFolder();
		// The base model is loaded from the class path so that Order can take AObject as parent
		// and a relation can point at User.
		RepositoryDescriptor base = RepositoryDescriptor.create(getClass().getClassLoader(), "com.belmemex.models.base");
		// The new model lives in dir, and save writes its bm.xml there.
		RepositoryDescriptor rd = RepositoryDescriptor.create("test.design", dir.getPath());
		rd.addDependModel(base);
		LanguageDescriptor de = rd.addLanguage("de");
		rd.setCaption("Entwurf", de);
		EnumDescriptor status = rd.addEnum("Status");
		status.addEnumValue("Open");
		ClassDescriptor order = rd.addClass("Order");
		order.setParent(base.getClassDescriptor("com.belmemex.models.base.AObject"));
		order.setCaption("Bestellung", de);
		order.addAttribute("title", TypeDescriptor.STRING, 100).setCaption("Titel", de);
		order.addAttribute("status", status);
		order.setTagTemplate("{title}");
		order.addForm("Edit").setBody(new StringBuffer("<form name=\"Edit\"/>"));
		ClassDescriptor item = rd.addClass("Item");
		item.setParent(order);
		// Temp is added and deleted at once, so the reopened model must not list it.
		rd.deleteClass(rd.addClass("Temp"));
		// Only this relation is renamed to OrderItems; the Item-to-User relation keeps the name
		// addRelation gave it, looked up below as ItemUser.
		RelationDescriptor items = rd.addRelation(order, item);
		items.getRoleA().setCaption("Bestellung", de);
		items.setName("OrderItems");
		RelationDescriptor owner = rd.addRelation(item, base.getClassDescriptor("com.belmemex.models.base.User"));
		owner.getRoleA().setCaption("Posten", de);
		rd.addReport("OrderList").setSource(new StringBuffer("<jasperReport/>"));
		rd.addPermission("Admin").addPermissionItem("Manage");
		rd.save();

		File file = new File(dir, "bm.xml");
		assertTrue(file.length() > 0);
		// Reopening goes through the saved file's path alone, not through the in-memory object.
		RepositoryDescriptor back = RepositoryDescriptor.create(file.getPath());
		de = (LanguageDescriptor) back.getLanguagesMap().get("de");
		// addLanguage put de beside the language the model already had, which gives two.
		assertEquals(2, back.getLanguages().length);
		assertEquals("Entwurf", back.getCaption(de));
		order = back.getClassDescriptor("test.design.Order");
		assertEquals("com.belmemex.models.base.AObject", order.getParent().getFullName());
		assertEquals(order, back.getClassDescriptor("test.design.Item").getParent());
		assertNull(back.getClassDescriptor("test.design.Temp"));
		assertEquals("Bestellung", order.getCaption(de));
		// With no language given, the plain class name comes back, since only a de caption was
		// set.
		assertEquals("Order", order.getCaption());
		assertEquals("Titel", order.getAttributeDescriptor("title").getCaption(de));
		assertEquals(100, order.getAttributeDescriptor("title").getLength());
		assertEquals("test.design.Status", order.getAttributeDescriptor("status").getEnum().getFullName());
		assertNotNull(back.getEnumDescriptor("test.design.Status").getEnumValueDescriptor("Open"));
		assertEquals("<form name=\"Edit\"/>", order.getFormDescriptor("Edit").getBody().toString());
		assertEquals("Item", back.getRelation("OrderItems").getRoleB().getSourceClass().getName());
		assertEquals("Bestellung", back.getRelation("OrderItems").getRoleA().getCaption(de));
		assertEquals("<jasperReport/>", back.getReport("OrderList").getSource().toString());
		assertNotNull(back.getPermissionDescriptor("Admin").getPermissionItemDescriptor("Manage"));

		// Deleting one relation keeps the other's role captions, though both roles are "roleA".
		owner = back.getRelation("ItemUser");
		assertEquals("Posten", owner.getRoleA().getCaption(de));
		back.deleteRelation(back.getRelation("OrderItems"));
		assertEquals("Posten", owner.getRoleA().getCaption(de));
		// A report deleted and added again survives this save and the next one.
		back.deleteReport(back.getReport("OrderList"));
		back.addReport("OrderList").setSource(new StringBuffer("<jasperReport name=\"2\"/>"));
		back.save();
		// Changes after the first save are made on the same object, so the second save must write
		// both the new caption and the rename.
		back.getClassDescriptor("test.design.Item").setCaption("Artikel", de);
		// order still refers to the Order descriptor inside back, so renaming it renames that
		// class in the model.
		order.setName("Purchase");
		back.save();

		// reload reads the model again from disk, so only what both saves wrote is seen here.
		RepositoryDescriptor again = back.reload();
		de = (LanguageDescriptor) again.getLanguagesMap().get("de");
		assertNull(again.getRelation("OrderItems"));
		assertEquals("Posten", again.getRelation("ItemUser").getRoleA().getCaption(de));
		assertEquals("<jasperReport name=\"2\"/>", again.getReport("OrderList").getSource().toString());
		assertEquals("Artikel", again.getClassDescriptor("test.design.Item").getCaption(de));
		// The renamed class keeps its captions, tag template, form and subclass.
		order = again.getClassDescriptor("test.design.Purchase");
		assertEquals("Bestellung", order.getCaption(de));
		assertEquals("{title}", order.getTagTemplate());
		assertEquals("<form name=\"Edit\"/>", order.getFormDescriptor("Edit").getBody().toString());
		assertEquals(order, again.getClassDescriptor("test.design.Item").getParent());
		assertEquals("com.belmemex.models.base.AObject", order.getParent().getFullName());
	}

	/** A model jar opens read-only with its strings, reports and images. */
	@Test
	public void opensModelJarReadOnly() throws Exception {
		// The jar is written without manifest headers, which opening a descriptor from it does not
		// need.
		File jar = ModelJar.write(tmp.newFile("m.jar"), false);
		// The size is kept to show that saving a read-only model leaves the jar untouched.
		long size = jar.length();
		RepositoryDescriptor rd = RepositoryDescriptor.create(jar.getPath());
		assertTrue(rd.isReadOnly());
		ClassDescriptor order = rd.getClassDescriptor("test.m.Order");
		// The caption comes from StringResource_de, because the jar's default language is de.
		assertEquals("Bestellung", order.getCaption());
		assertEquals("com.belmemex.models.base.AObject", order.getParent().getFullName());
		assertEquals("<jasperReport name=\"OrderList\"/>", rd.getReport("OrderList").getSource().toString());
		// The icon bytes are the literal text ModelJar wrote for order16.png.
		assertEquals("PNG", new String(order.getIcon16().getImage()));
		assertEquals("<form name=\"Edit\"/>", order.getFormDescriptor("Edit").getBody().toString());
		rd.setProvider("Other");
		rd.save();
		assertEquals(size, jar.length());
	}

	/** A bm.xml with a DOCTYPE line loads, its DTD read from the bundled bm.dtd. */
	@Test
	public void opensModelWithDoctype() throws Exception {
		File file = tmp.newFile("bm.xml");
		// The DOCTYPE names bm.dtd by a relative system id, and the temp folder has no such file,
		// so loading depends on the bundled copy.
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE repositoryDescriptor SYSTEM \"bm.dtd\">\n"
				+ "<repositoryDescriptor name=\"test.doctype\" version=\"1.0.0\" language=\"en\">\n"
				+ " <class name=\"Note\"><attribute name=\"text\" type=\"string\" length=\"20\"/></class>\n"
				+ "</repositoryDescriptor>\n").getBytes("UTF-8"));
		RepositoryDescriptor rd = RepositoryDescriptor.create(file.getPath());
		assertEquals(20, rd.getClassDescriptor("test.doctype.Note").getAttributeDescriptor("text").getLength());
	}

	/** An image renamed in a saved model keeps its file's bytes; a new one without bytes writes no file. */
	@Test
	public void savesImageFilesOfModel() throws Exception {
		File dir = tmp.newFolder();
		// The image file sits in model/images next to bm.xml, which is where the saved model is
		// expected to find it.
		File images = new File(dir, "model/images");
		images.mkdirs();
		Files.write(new File(images, "order16.png").toPath(), "PNG".getBytes("UTF-8"));
		File file = new File(dir, "bm.xml");
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<repositoryDescriptor name=\"test.image\" version=\"1.0.0\" language=\"en\">\n"
				+ " <imagelist name=\"REPOSITORY_IMAGE_LIST\"><image name=\"orderIcon\" file-name=\"order16.png\"/></imagelist>\n"
				+ "</repositoryDescriptor>\n").getBytes("UTF-8"));
		RepositoryDescriptor rd = RepositoryDescriptor.create(file.getPath());
		ImageListDescriptor list = rd.getRepositoryImageListDescriptor();
		// Only the image's name changes and its file name stays order16.png, so save must keep
		// that file's bytes.
		list.getImageDescriptor("orderIcon").setName("icon");
		// missing.png has neither a file on disk nor bytes set, so save has nothing to write for
		// it.
		list.addImage("missing", "missing.png");
		rd.save();
		assertEquals("PNG", new String(Files.readAllBytes(new File(images, "order16.png").toPath()), "UTF-8"));
		assertTrue(!new File(images, "missing.png").exists());
	}

	/** Strings set and stored read back, and a second store keeps the first one's strings. */
	@Test
	public void storesStringResourceTwice() throws Exception {
		RepositoryDescriptor rd = RepositoryDescriptor.create("test.strings", tmp.newFolder().getPath());
		// The resource's base path lies in a folder apart from the model.
		String name = new File(tmp.newFolder(), "StringResource").getPath();
		LanguageDescriptor de = rd.addLanguage("de");
		StringResource strings = StringResource.create(name, de);
		strings.setString("S_A", "Eins");
		strings.store();
		assertEquals("Eins", strings.getString("S_A"));
		// A second key is set after the first store, and the re-created resource must still read
		// both keys.
		strings.setString("S_B", "Zwei");
		strings.store();
		strings = StringResource.create(name, de);
		assertEquals("Eins", strings.getString("S_A"));
		assertEquals("Zwei", strings.getString("S_B"));
	}

	/** A renamed model finds its classes, enums, relations and reports under the new name. */
	@Test
	public void renamedModelKeepsItsDescriptors() throws Exception {
		RepositoryDescriptor rd = RepositoryDescriptor.create("test.old", tmp.newFolder().getPath());
		ClassDescriptor order = rd.addClass("Order");
		ClassDescriptor item = rd.addClass("Item");
		item.setParent(order);
		rd.addEnum("Status");
		rd.addRelation(order, item).setName("OrderItems");
		rd.addReport("OrderList");
		// setName changes the model prefix: lookups by full name use the new prefix, while the
		// descriptor objects and parent links stay the same.
		rd.setName("test.renamed");
		assertEquals(order, rd.getClassDescriptor("test.renamed.Order"));
		assertEquals(order, item.getParent());
		assertNotNull(rd.getEnumDescriptor("test.renamed.Status"));
		assertNotNull(rd.getRelation("OrderItems"));
		assertNotNull(rd.getReport("OrderList"));
		// Deleting after the rename must remove the class under its new full name.
		rd.deleteClass(item);
		assertNull(rd.getClassDescriptor("test.renamed.Item"));
	}

	/**
	 * A subclass's own attribute shadows the parent's of the same name in the combined map;
	 * form pages sort by their order.
	 */
	@Test
	public void designRulesHold() throws Exception {
		RepositoryDescriptor rd = RepositoryDescriptor.create("test.rules", tmp.newFolder().getPath());
		ClassDescriptor order = rd.addClass("Order");
		order.addAttribute("title", TypeDescriptor.STRING, 100);
		ClassDescriptor item = rd.addClass("Item");
		item.setParent(order);
		// Item gets its own title of length 20 beside the inherited one of length 100.
		AttributeDescriptor title = item.addAttribute("title", TypeDescriptor.STRING, 20);
		assertEquals(title, item.getAttributesMapAll().get("title"));

		FormDescriptor form = order.addForm("Edit");
		// Pages are built directly on the form and ordered only by setOrder; Arrays.sort needs
		// FormPageDescriptor to be Comparable.
		FormPageDescriptor first = new FormPageDescriptor(form);
		first.setOrder(1);
		FormPageDescriptor second = new FormPageDescriptor(form);
		second.setOrder(2);
		// The pages are given in reverse order, so the sort has to move them.
		FormPageDescriptor pages[] = { second, first };
		Arrays.sort(pages);
		assertSame(first, pages[0]);
	}
}
