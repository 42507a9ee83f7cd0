/*
 * Typed getters and setters for the news reader's settings, stored under their own keys through
 * the preference and editor fields inherited from SpeechParams. Each setter commits at once, so a
 * value read right after setting it is the new one.
 */
package com.ixleria.news;

import android.content.Context;

import com.ixleria.voice.speech.SpeechParams;

public class NewsParams extends SpeechParams {
	private static final String READ_DESC = "news_read_desc";
	private static final String OPEN_METHOD = "news_open_method";
	private static final String HELP_SHOW_CATALOG = "help_catalog";

	public NewsParams(Context context) {
		super(context);
	}

	/**
	 * Whether the feed list reads item descriptions too; on by default.
	 */
	public boolean getReadDesc() {
		return mPreference.getBoolean(READ_DESC, true);
	}

	public void setReadDesc(boolean read) {
		mPEdit.putBoolean(READ_DESC, read);
		mPEdit.commit();
	}

	/**
	 * 0 asks each time (default), 1 opens the in-app browser, 2 opens the page as text.
	 */
	public int getOpenMethod() {
		return mPreference.getInt(OPEN_METHOD, 0);
	}

	public void setOpenMethod(int method) {
		mPEdit.putInt(OPEN_METHOD, method);
		mPEdit.commit();
	}

	/**
	 * Returns def until setShowHelpCatalog has stored a value.
	 */
	public boolean isShowHelpCatalog(boolean def) {
		return mPreference.getBoolean(HELP_SHOW_CATALOG, def);
	}

	public void setShowHelpCatalog(boolean show) {
		mPEdit.putBoolean(HELP_SHOW_CATALOG, show);
		mPEdit.commit();
	}
}
