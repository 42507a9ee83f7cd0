/*
 * Helpers for external storage and for copying bundled raw resources to disk, either as one file
 * or unpacked by ZipTools. Both installers open the resource themselves, close every stream in
 * finally and turn any error into false.
 */
package com.ixleria.tools.sys;

import android.content.Context;
import android.os.Environment;

import com.ixleria.tts.ZipTools;

import java.io.FileOutputStream;
import java.io.InputStream;

public class SysTools {

	public static String getSdPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean checkSdcard(Context context) {
		// The context is unused; only the MEDIA_MOUNTED state counts, so a read-only card gives
		// false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Copies the raw resource rawId to dstFile. False when it can't be read or written.
	 */
	public static boolean installFileData(Context context, int rawId, String dstFile) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getResources().openRawResource(rawId);
			// The destination folder must already exist; an existing file is overwritten, and a
			// failed copy can leave part of it behind.
			fos = new FileOutputStream(dstFile);
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				fos.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (fos != null) fos.close();
				if (is != null) is.close();
			} catch (Exception e) {
				// nothing left to do
			}
		}
	}

	/**
	 * Unpacks the raw zip resource rawId into dstDir (ZipTools.unzipStream).
	 */
	public static boolean installZipData(Context context, int rawId, String dstDir) {
		InputStream is = null;
		try {
			is = context.getResources().openRawResource(rawId);
			return ZipTools.unzipStream(is, dstDir);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception e) {
				// nothing left to do
			}
		}
	}
}
