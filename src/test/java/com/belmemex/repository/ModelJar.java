/*
 * Writes a small model jar for the repository tests. The manifest carries model name, version and
 * provider headers only when asked, and the jar adds an entry naming the model plus the
 * descriptor, two string files, a report template, an icon and a form body under test/m/. The
 * entry contents are short texts that the tests compare back exactly. The descriptor's default
 * language de, together with the two string files, feeds the caption checks.
 */
package com.belmemex.repository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Writes a small model jar "test.m" laid out as on the class path: bm.xml, strings, a report, an
 * image and a form body under test/m/.
 */
public class ModelJar {

	/**
	 * The descriptor imports the base model so that Order can take AObject as parent; its default
	 * language de is why captions asked for without a language come back in German in the tests.
	 */
	public static final String BM_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<repositoryDescriptor name=\"test.m\" version=\"2.0\" provider=\"Me\" language=\"de\">\n"
			+ " <import name=\"com.belmemex.models.base\" version=\"1.0.0\"/>\n"
			+ " <language name=\"en\"/><language name=\"de\"/>\n"
			+ " <imagelist name=\"REPOSITORY_IMAGE_LIST\"><image name=\"orderIcon\" file-name=\"order16.png\"/></imagelist>\n"
			+ " <enum name=\"Status\"><enum-value name=\"Open\" order=\"0\"/><enum-value name=\"Closed\" order=\"1\"/></enum>\n"
			+ " <class name=\"Order\" id=\"11111111111111111111111111111111\" parent-name=\"com.belmemex.models.base.AObject\" icon16=\"orderIcon\">\n"
			+ "  <attribute name=\"title\" id=\"11111111111111111111111111111112\" type=\"string\" length=\"100\" required=\"true\"/>\n"
			+ "  <attribute name=\"status\" id=\"11111111111111111111111111111113\" type=\"enum\" enum=\"test.m.Status\"/>\n"
			+ "  <form name=\"Edit\" type=\"designed\"/>\n"
			+ " </class>\n"
			+ " <report name=\"OrderList\"/>\n"
			+ " <permission name=\"Admin\"><permission-item name=\"Manage\"/></permission>\n"
			+ "</repositoryDescriptor>\n";

	/**
	 * Writes the jar; with headers, its manifest carries the deployment package headers.
	 */
	public static File write(File jar, boolean withHeaders) throws IOException {
		// The three model headers are the ones DeploymentPackageHelper reads; leaving them out
		// gives the jar that the refusal test expects to fail.
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		if (withHeaders) {
			manifest.getMainAttributes().putValue(DeploymentPackageHelper.MANIFEST_HEADMODELNAME_TAG, "test.m");
			manifest.getMainAttributes().putValue(DeploymentPackageHelper.MANIFEST_HEADMODELVERSION_TAG, "2.0");
			manifest.getMainAttributes().putValue(DeploymentPackageHelper.MANIFEST_HEADMODELPROVIDER_TAG, "Me");
		}
		// The JarOutputStream constructor writes the manifest as the jar's first entry.
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
		put(out, "BusinessModelName.config", "test.m");
		put(out, "test/m/bm.xml", BM_XML);
		put(out, "test/m/StringResource_en.properties", "S_CLASS_ORDER=Order\nS_REPORT_ORDERLIST=Orders\n");
		put(out, "test/m/StringResource_de.properties", "S_CLASS_ORDER=Bestellung\nS_REPORT_ORDERLIST=Bestellungen\nS_FORM_ORDER_EDIT=Bearbeiten\n");
		put(out, "test/m/reports/OrderList.xml", "<jasperReport name=\"OrderList\"/>");
		put(out, "test/m/images/order16.png", "PNG");
		put(out, "test/m/forms/Order/Edit.xml", "<form name=\"Edit\"/>");
		out.close();
		return jar;
	}

	/**
	 * Each entry is opened, filled and closed in turn, because a JarOutputStream writes one entry
	 * at a time.
	 */
	private static void put(JarOutputStream out, String name, String content) throws IOException {
		out.putNextEntry(new JarEntry(name));
		// Contents are encoded as UTF-8, matching the encoding declared in the descriptor's XML
		// header.
		out.write(content.getBytes("UTF-8"));
		out.closeEntry();
	}
}
