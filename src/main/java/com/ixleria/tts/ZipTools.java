/*
 * Extracts a zip archive from a file or a stream into a directory, writing an entry only when its
 * canonical path stays inside that directory. Entry names are turned back into bytes as ISO-8859-1
 * and re-read as UTF-8. A shared volatile flag lets another thread stop extraction between reads.
 * unzipFile clears the flag first, but unzipStream does not, so a cancel left set makes a later
 * direct unzipStream call return at once.
 */
package com.ixleria.tts;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipTools {
	private static final String TAG = "ZipTools";
	//控制是否显示调试信息. 仅用于开发程序时使用.
	private static boolean mDebug = false;
	private static String UNZIP_CODE = "UTF-8";
	private static volatile boolean mCanceled = false;

	public static void cancelUnzip() {
		mCanceled = true;
	}

	/**
	 * For "a/b/c.txt" this creates baseDir/a/b, only if it lies inside baseDir, and returns
	 * baseDir/a/b/c.txt. A name without "/" is used as is, without re-decoding.
	 */
	public static File getRealFileName(String baseDir, String absFileName) {
		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);
		if (mDebug) {
			Log.d("ZipTools", "dirs.length " + dirs.length);
		}
		if (dirs.length > 1) {
			String substr = null;
			for (int i = 0; i < dirs.length - 1; i++) {
				substr = dirs[i];
				try {
					// If the charset is unsupported, the segment keeps its undecoded text.
					substr = new String(substr.getBytes("8859_1"), UNZIP_CODE);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ret = new File(ret, substr);
			}
			if (mDebug) {
				Log.d("ZipTools", "1. ret = " + ret);
			}
			if (!ret.exists() && isInside(new File(baseDir), ret))
				ret.mkdirs();
			substr = dirs[dirs.length - 1];
			try {
				substr = new String(substr.getBytes("8859_1"), UNZIP_CODE);
				if (mDebug) {
					Log.d("ZipTools", "substr = " + substr);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret = new File(ret, substr);
			if (mDebug) {
				Log.d("ZipTools", "2. ret = " + ret);
			}
		} else {
		    ret = new File(baseDir, absFileName);
		}
		return ret;
	}

	/**
	 * Canonical paths resolve ".." and symlinks. The prefix ending in a separator keeps /data/x
	 * from matching /data/xy. A path that cannot be resolved counts as outside.
	 */
	private static boolean isInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return path.equals(basePath) || path.startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean unzipFile(File archive, String dstDir) {
		InputStream stream;

		mCanceled = false;
		boolean ret = false;
		try {
			stream = new FileInputStream(archive);
			ret = unzipStream(stream, dstDir);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns true only after every entry has been processed. A cancel or an IOException returns
	 * false and leaves the files already written in place.
	 */
	public static boolean unzipStream(InputStream stream, String dstDir) {
		boolean ret = false;

		if (mDebug) {
			Log.d(TAG, "createData to " + dstDir);
		}
		File file;
		byte[] buf = new byte[1024];
		try {
			ZipInputStream zis = new ZipInputStream(stream);
			ZipEntry entry = zis.getNextEntry();
			File dir = new File(dstDir);
			if (!dir.exists()) {
				// mkdir creates only the last level, so a missing parent of dstDir leaves it
				// uncreated.
				dir.mkdir();
			}

			while (entry != null) {
				if (mCanceled) {
					return ret;
				}

				if (!entry.isDirectory()) {
					// this is file, unzip
					file = ZipTools.getRealFileName(dstDir, entry.getName());
					// An entry that resolves outside dstDir, such as "../x", is skipped and not
					// written.
					if (!isInside(dir, file)) {
						entry = zis.getNextEntry();
						continue;
					}
					FileOutputStream fos = new FileOutputStream(file);
					if (mDebug) {
						Log.d(TAG, "now unzip " + dstDir + "/" + entry.getName());
					}
					while (true) {
						if (mCanceled) {
							fos.close();
							return ret;
						}
						int numread = zis.read(buf);
						// read returns -1 at the end of the current entry, which closes the file
						// and moves on to the next entry.
						if (numread > 0) {
							fos.write(buf, 0, numread);
						} else {
							fos.close();
							break;
						}
					}
				} else {
					// Only the entry name is re-decoded; dstDir is already a proper string.
					String tmpDir = entry.getName();
					tmpDir = dstDir + "/" + new String(tmpDir.getBytes("8859_1"), UNZIP_CODE);
					file = new File(tmpDir);
					if (isInside(dir, file)) {
						file.mkdir();
					}
				}
				entry = zis.getNextEntry();
			}
			ret = true;

		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}
}
