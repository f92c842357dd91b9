package com.talderix.driver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Gdm Connection Manager
 */
public abstract class GdmConnectionManager {

	public static int resultIterationBatchSize = 64;
	public static int minPoolSize = 2;
	public static int maxPoolSize = 10;

	private static final String IMPL_CLASS = "com.talderix.driver.impl.GdmConnectionManagerImpl";
	private static GdmConnectionManager instance;
	/**
	 * Static, so one listener serves the whole process; setConnectionListener replaces it.
	 */
	public static GdmConnectionListener listener;
	/**
	 * Non-null only when the implementation came from extracted jars; destroy closes and clears
	 * it.
	 */
	private static URLClassLoader classLoader;

	static {
		// A failure here surfaces as ExceptionInInitializerError, and the class cannot be used in
		// this class loader afterwards.
		createInstance();
	}

	private static void createInstance() {
		ClassLoader thisClassLoader = GdmConnectionManager.class.getClassLoader();
		Class<?> clazz = null;
		try {
			// A missing class is expected here, so the exception is dropped and a null clazz
			// selects the extraction path.
			clazz = thisClassLoader.loadClass(IMPL_CLASS);
		} catch (ClassNotFoundException e) {

		}
		try {
			if (clazz == null) {
				File tempLibDir = new File(System.getProperty("user.home"), ".gdm/driver");
				if (!tempLibDir.exists()) {
					tempLibDir.mkdirs();
				}

				String jarPath = getJarFilePath(GdmConnectionManager.class);
				if (jarPath == null) {
					throw new GdmException();
				}
				File driverJarFile = null;
				// For a nested path such as /a/app.jar!/lib/d.jar, index + 4 keeps /a/app.jar and
				// index + 6 skips .jar!/, which gives entry lib/d.jar, copied out as d.jar.
				int index = jarPath.indexOf(".jar!");
				if (index != -1) {
					File jarFile = new File(jarPath.substring(0, index + 4));
					JarFile jar = new JarFile(jarFile);
					String entryName = jarPath.substring(index + 6);
					JarEntry entry = jar.getJarEntry(entryName);
					String jarName = entryName.substring(entryName.lastIndexOf('/') + 1);
					File destFile = new File(tempLibDir, jarName);
					// Copies only when the copy is missing or older than the entry, so an
					// unchanged driver is not rewritten on each start.
					if (!destFile.exists() || destFile.lastModified() < entry.getTime()) {
						InputStream is = jar.getInputStream(entry);
						FileOutputStream os = new FileOutputStream(destFile);
						copy(is, os);
						is.close();
						os.close();
					}
					jar.close();
					driverJarFile = destFile;
				} else {
					driverJarFile = new File(jarPath);
				}
				
				long lastModified = driverJarFile.lastModified();

				JarFile jar = new JarFile(driverJarFile);
				Enumeration<JarEntry> entries = jar.entries();
				while (entries.hasMoreElements()) {
					JarEntry entry = entries.nextElement();
					String entryName = entry.getName();
					if (entryName.startsWith("lib/") && entryName.endsWith(".jar")) {
						String jarName = entryName.substring(entryName.lastIndexOf('/') + 1);
						File destFile = new File(tempLibDir, jarName);
						// Bundled jars are refreshed whenever the driver jar is newer than their
						// copies.
						if (!destFile.exists() || destFile.lastModified() < lastModified) {
							InputStream is = jar.getInputStream(entry);
							FileOutputStream os = new FileOutputStream(destFile);
							copy(is, os);
							is.close();
							os.close();
						}
					}
				}
				jar.close();

				List<URL> urls = new ArrayList<>();
				// Every file in the folder except the driver jar goes on the class path, including
				// files left from earlier runs. The parent is this class's loader, so with
				// parent-first lookup the implementation shares this GdmConnectionManager class
				// and the cast below holds.
				for (File f : tempLibDir.listFiles()) {
					if (!f.equals(driverJarFile)) {
						urls.add(f.toURI().toURL());
					}
				}

				classLoader = new URLClassLoader(urls.toArray(new URL[urls.size()]), thisClassLoader);
				clazz = classLoader.loadClass(IMPL_CLASS);
			}

			instance = (GdmConnectionManager) clazz.newInstance();
		} catch (Throwable e) {
			throw new GdmException(e);
		}
	}

	/**
	 * Returns the file path of the jar or directory holding the class. For example,
	 * "jar:file:/a/d.jar!/com/talderix/driver/GdmConnectionManager.class" gives "/a/d.jar". Returns
	 * null for the default package or a missing resource.
	 */
	private static String getJarFilePath(Class<?> clazz) {
		String fullName = clazz.getName();
		int index = fullName.lastIndexOf('.');
		if (index == -1) {
			return null;
		}
		String className = fullName.substring(index + 1);
		URL url = clazz.getResource(className + ".class");
		if (url == null) {
			return null;
		}
		fullName = fullName.replace('.', '/') + ".class";
		String path = url.toString();
		path = path.substring(0, path.length() - fullName.length());
		if (path.startsWith("file:")) {
			path = path.substring("file:".length());
		} else if (path.startsWith("jar:file:")) {
			path = path.substring("jar:file:".length());
			// lastIndexOf keeps any inner jar, so a class in a nested jar yields
			// outer.jar!/inner.jar, which createInstance splits at .jar!.
			index = path.lastIndexOf('!');
			if (index == -1) {
				return null;
			}
			path = path.substring(0, index);
		} else if (path.startsWith("zip:")) {
			path = path.substring("zip:".length());
			index = path.lastIndexOf('!');
			if (index == -1) {
				return null;
			}
			path = path.substring(0, index);
		}
		// On Windows a URL path such as /C:/d.jar loses its leading slash and becomes C:/d.jar.
		if (path.startsWith("/")) {
			String osName = System.getProperty("os.name");
			if (osName != null && osName.startsWith("Win")) {
				path = path.substring(1);
			}
		}
		try {
			// In a URL '+' is a plus sign, which URLDecoder alone would turn into a space.
			return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return path;
		}
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1; neither stream is closed here, so callers
	 * close both.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		while (true) {
			int len = in.read(buf);
			if (len < 0) {
				break;
			}
			out.write(buf, 0, len);
		}
	}

	public static void setConnectionListener(GdmConnectionListener listener) {
		GdmConnectionManager.listener = listener;
	}

	public static GdmConnection getConnection(String url) throws GdmException {
		return getConnection(url, null, null);
	}

	/**
	 * A null user or password is left out, since Properties, being a Hashtable, rejects null
	 * values.
	 */
	public static GdmConnection getConnection(String url, String user, String password) throws GdmException {
		Properties info = new Properties();
		if (user != null) {
			info.put("user", user);
		}
		if (password != null) {
			info.put("password", password);
		}
		return getConnection(url, info);
	}

	public static GdmConnection getConnection(String url, Properties info) throws GdmException {
		// instance is null only after destroy, so the first call after destroy rebuilds the
		// implementation and the loader.
		if (instance == null) {
			createInstance();
		}
		return instance.getConnection0(url, info);
	}

	public static void close(GdmConnection conn) {
		if (instance == null) {
			createInstance();
		}
		instance.close0(conn);
	}

	public static void closeAll() {
		if (instance == null) {
			createInstance();
		}
		instance.closeAll0();
	}

	public static void destroy() {
		if (instance == null) {
			createInstance();
		}

		// closeAll runs before instance is cleared because it goes through instance; the loader is
		// closed last.
		closeAll();

		instance = null;

		if (classLoader != null) {
			try {
				classLoader.close();
			} catch (IOException e) {

			}
			classLoader = null;
		}
	}

	protected abstract GdmConnection getConnection0(String url, Properties info) throws GdmException;

	protected abstract void close0(GdmConnection conn);

	protected abstract void closeAll0();
}
