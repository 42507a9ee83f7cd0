/*
 * Filesystem checks made before the native library and speech data are used. The library is looked
 * for as dataDir/lib/lib<name>.so. A data directory counts as installed when it holds an entry
 * named data1.
 */
package com.ixleria.tts;

import android.content.Context;

import java.io.File;

public class TtsTools {
	public static final String TTS_DATA_FLAG = "data1";

	public static String getLibPath(Context context) {
		return context.getApplicationContext().getApplicationInfo().dataDir + "/lib/";
	}

	public static boolean checkLibrary(Context context, String libName) {
		String filename = getLibPath(context);
		filename += "lib";
		filename += libName;
		filename += ".so";

		return isExist(filename);
	}

	public static boolean isExist(String filename) {
		boolean ret = true;

		File f = new File(filename);
		if (!f.exists()) {
			ret = false;
		}

		return ret;
	}

	public static boolean checkData(String path) {
		boolean ret = false;
		// A null path returns false instead of building the name "null/data1".
		if (null != path) {
			String filename = path + File.separatorChar + TTS_DATA_FLAG;
			File f = new File(filename);
			if (f.exists()) {
				ret = true;
			}
		}
		return ret;

	}
}
