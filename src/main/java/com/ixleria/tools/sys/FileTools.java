/*
 * Small null-tolerant helpers over java.io for checking, reading, writing and deleting files.
 * Failures become null or false instead of exceptions. Every stream is closed in a finally block
 * through close, which swallows its own errors.
 */
package com.ixleria.tools.sys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileTools {
	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * Creates the folder, with its parents, when it is missing.
	 */
	public static void checkDir(String path) {
		if (path == null) return;
		File dir = new File(path);
		if (!dir.exists()) {
			// The mkdirs result is ignored, so a folder that cannot be made shows up only when a
			// later write fails.
			dir.mkdirs();
		}
	}

	public static boolean isExist(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Reads the whole file as UTF-8. Null when there is no path or the file can't be read.
	 */
	public static String readFileContent(String path) {
		if (path == null) return null;
		InputStream is = null;
		try {
			is = new FileInputStream(path);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			// Bytes are gathered first and decoded once, so a multi-byte character split across
			// two 4096-byte reads stays whole.
			return bos.toString(DEFAULT_CHARSET);
		} catch (Exception e) {
			return null;
		} finally {
			close(is);
		}
	}

	public static boolean writeFileContent(String path, String text) {
		return writeFileContent(path, text, DEFAULT_CHARSET);
	}

	/**
	 * Replaces the file's content with text. False when nothing could be written.
	 */
	public static boolean writeFileContent(String path, String text, String charset) {
		if (path == null || text == null) return false;
		OutputStream os = null;
		try {
			// Without append, FileOutputStream truncates, so shorter text leaves no tail of the
			// old content; the folder must already exist.
			os = new FileOutputStream(path);
			os.write(text.getBytes(charset));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(os);
		}
	}

	/**
	 * Deletes a file, or a folder; a folder's content goes with it only when recursive is true
	 * (a folder that is not empty stays otherwise).
	 */
	public static boolean deleteFile(String path, boolean recursive) {
		if (path == null) return false;
		return delete(new File(path), recursive);
	}

	private static boolean delete(File file, boolean recursive) {
		// Children go depth first, so the folder is empty when its own delete runs; if a child
		// fails, the folder's delete returns false.
		if (recursive && file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child, true);
				}
			}
		}
		return file.delete();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// nothing left to do
			}
		}
	}
}
