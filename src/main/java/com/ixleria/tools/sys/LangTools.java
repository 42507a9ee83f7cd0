/*
 * Compares the default locale with the ISO language code "zh", whatever the region.
 */
package com.ixleria.tools.sys;

import java.util.Locale;

public class LangTools {

	/**
	 * True when the default locale's language is Chinese.
	 */
	public static boolean isZh() {
		return "zh".equals(Locale.getDefault().getLanguage());
	}
}
