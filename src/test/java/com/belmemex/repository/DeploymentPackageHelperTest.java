package com.belmemex.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeploymentPackageHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A model jar with the manifest headers is valid and tells its model. */
	@Test
	public void readsModelInfoOfPackage() throws Exception {
		File jar = ModelJar.write(tmp.newFile("m.jar"), true);
		DeploymentPackageHelper.validate(jar.getPath());
		ModelInfo info = DeploymentPackageHelper.getModelInfo(jar.getPath());
		assertEquals("test.m", info.getName());
		assertEquals("2.0", info.getVersion());
		assertEquals("Me", info.getProvider());
	}

	/** A jar without the headers is refused by both calls. */
	@Test
	public void refusesJarWithoutHeaders() throws Exception {
		File jar = ModelJar.write(tmp.newFile("m.jar"), false);
		try {
			DeploymentPackageHelper.validate(jar.getPath());
			fail();
		} catch (Exception expected) {
		}
		try {
			DeploymentPackageHelper.getModelInfo(jar.getPath());
			fail();
		} catch (RuntimeException expected) {
		}
	}

	/** validate leaves no file handle open on the package (seen in the process's open files). */
	@Test
	public void validateClosesPackage() throws Exception {
		File jar = ModelJar.write(tmp.newFile("m.jar"), true);
		DeploymentPackageHelper.validate(jar.getPath());
		File[] open = new File("/proc/self/fd").listFiles();
		Assume.assumeNotNull((Object) open);
		for (int i = 0; i < open.length; i++)
			assertFalse(jar.getCanonicalPath().equals(open[i].getCanonicalPath()));
	}
}
