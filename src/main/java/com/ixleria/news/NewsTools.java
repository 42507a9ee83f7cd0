/*
 * Works out where the news reader keeps its files and tidies feed text. The data folder comes from
 * one static field: setDataPath overrides it and getDataPath falls back from it, so every path
 * here follows whatever was set last. The title and link cleaners share stripCdata.
 */
package com.ixleria.news;

import com.ixleria.tools.sys.FileTools;
import com.ixleria.tools.sys.SysTools;

public class NewsTools {
	/**
	 * Null means the default folder under external storage; shared by every caller in the process.
	 */
	private static String mDataDir = null;
	private final static String BASE_DATA_DIR = "lyranews/";
	private final static String TMP_IMAGE_DIR = "img/";
	private final static String TMP_TXT_FILE = "tmp.txt";

	/**
	 * Passing null restores the default location from getDataPath.
	 */
	public static void setDataPath(final String path) {
		mDataDir = path;
	}

	public static String getDataPath() {
		// Unless setDataPath was given a path, this is the SD path plus "/lyranews/".
		return (mDataDir == null ? SysTools.getSdPath() + "/"
				+ BASE_DATA_DIR : mDataDir);
	}

	/**
	 * Thumbnail folder, ending with "/" so that a file name can be appended.
	 */
	public static String getTmpImageDir() {
		// Unlike getTmpTxtFile, this does not create the folder.
		return getDataPath() + TMP_IMAGE_DIR;
	}

	/**
	 * The text file an article opened as text is written to; its folder is created here.
	 */
	public static String getTmpTxtFile() {
		FileTools.checkDir(getDataPath());
		return getDataPath() + TMP_TXT_FILE;
	}

	/**
	 * An item's link without surrounding whitespace or CDATA markers.
	 */
	public static String regularUrl(String url) {
		return stripCdata(url);
	}

	/**
	 * An item's title without surrounding whitespace or CDATA markers, line breaks inside made
	 * a single space.
	 */
	public static String regularTitle(String title) {
		String ret = stripCdata(title);
		// Example: "  Big\r\n   news " becomes "Big news": trim removes the ends, and the regex
		// folds the break and the spaces around it into one space.
		return ret == null ? null : ret.replaceAll("\\s*[\\r\\n]+\\s*", " ");
	}

	private static String stripCdata(String str) {
		if (str == null) return null;
		return str.replace("<![CDATA[", "").replace("]]>", "").trim();
	}
}
