/*
 * Speech parameters for the browser, built from a Context that is also stored in the inherited
 * mContext field.
 */
package com.ixleria.browser;

import android.content.Context;

import com.ixleria.voice.speech.SpeechParams;

class BrowserParams extends SpeechParams {
	private static final String TAG = "BrowserParams";
	private static final boolean mDebug = false;

	public BrowserParams(Context context) {
		super(context);
		mContext = context;
	}
}
