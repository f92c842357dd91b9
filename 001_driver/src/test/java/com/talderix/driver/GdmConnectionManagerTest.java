/*
 * Checks that initializing GdmConnectionManager copies the nested driver jar, and the jars under
 * its lib folder, into .gdm/driver below user.home when the manager's classes appear to come from
 * lib/driver.jar inside outer.jar. The test builds a two-level jar, points user.home at a
 * temporary directory, and forces class initialization through NestedJarLoader. Only the copied
 * files are compared, so an initializer that fails afterwards is tolerated. user.home is restored
 * in finally so that later tests see the real home.
 */
package com.talderix.driver;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

public class GdmConnectionManagerTest {

	/**
	 * Writes a one-entry jar to a temporary file and returns its bytes, so jars nest by passing
	 * one call's result as the next call's content; the jar stream is closed before the read,
	 * which the central directory needs.
	 */
	private static byte[] jar(String entryName, byte[] content) throws IOException {
		File file = File.createTempFile("gdm", ".jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new JarEntry(entryName));
			out.write(content);
		}
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * Defines the API classes itself, as if loaded from lib/driver.jar inside outer.jar, the way a
	 * launcher of nested jars names them.
	 */
	private static class NestedJarLoader extends ClassLoader {

		/**
		 * The jar that every resource URL of this loader points into.
		 */
		private final File outer;

		NestedJarLoader(File outer) {
			// Every class outside com.talderix.driver comes from the test's own loader, so JUnit
			// and JDK classes stay shared.
			super(GdmConnectionManagerTest.class.getClassLoader());
			this.outer = outer;
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			// Only the driver's package is defined here, so those classes get this loader, and any
			// lookup through their loader reaches getResource below.
			if (!name.startsWith("com.talderix.driver.")) {
				return super.loadClass(name, resolve);
			}
			// Defining the same name twice in one loader would throw a LinkageError, so a class
			// already defined here is returned instead.
			Class<?> clazz = findLoadedClass(name);
			if (clazz == null) {
				// The bytes come from the compiled class that the parent finds;
				// Paths.get(url.toURI()) only works when that URL is a file: URL.
				URL url = getParent().getResource(name.replace('.', '/') + ".class");
				if (url == null) {
					throw new ClassNotFoundException(name);
				}
				try {
					byte[] bytes = Files.readAllBytes(Paths.get(url.toURI()));
					clazz = defineClass(name, bytes, 0, bytes.length);
				} catch (IOException | URISyntaxException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
			return clazz;
		}

		@Override
		public URL getResource(String name) {
			try {
				// Any name maps into lib/driver.jar inside outer.jar in the nested
				// jar:file:...!/...!/ form; the URL is only built here, not opened.
				return new URL("jar:file:" + outer.getPath() + "!/lib/driver.jar!/" + name);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	public void unpacksTheLibOfADriverJarInsideAnOuterJar() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		File outer = new File(home, "outer.jar");
		byte[] lib = { 1, 2, 3 };
		// driver holds lib/impl.jar with content {1, 2, 3}, and outer.jar holds driver as
		// lib/driver.jar, so the expected copies are driver and lib.
		byte[] driver = jar("lib/impl.jar", lib);
		Files.write(outer.toPath(), jar("lib/driver.jar", driver));

		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
		try {
			// Passing true for initialize runs the static initializer under NestedJarLoader, and
			// the unpacking happens there.
			Class.forName(GdmConnectionManager.class.getName(), true, new NestedJarLoader(outer));
		} catch (ExceptionInInitializerError e) {
			// the unpacked lib holds no implementation: only the unpacking is looked at
		} finally {
			System.setProperty("user.home", userHome);
		}
		// The nested jar keeps its own file name, and each lib entry keeps its base name without
		// the lib/ folder.
		assertArrayEquals(driver, Files.readAllBytes(new File(home, ".gdm/driver/driver.jar").toPath()));
		assertArrayEquals(lib, Files.readAllBytes(new File(home, ".gdm/driver/impl.jar").toPath()));
	}
}
