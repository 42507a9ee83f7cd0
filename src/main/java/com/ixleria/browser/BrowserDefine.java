/*
 * Holds one shared string constant for the browser package.
 */
package com.ixleria.browser;

public class BrowserDefine {
	public final static String IFLY_ID = "YOUR_IFLY_APP_ID";
}
