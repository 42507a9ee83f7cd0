/*
 * Keys and defaults are fixed in the constants here. Subclasses reach the same private preference
 * file through the protected fields.
 */
package com.ixleria.tools.sys;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the app's settings. All instances share one preference file, so a value set through
 * one instance is read by every other. Setters commit before they return.
 */
public class Params {
	private static final String PREF_NAME = "lyra_params";
	private static final String DATA_DIR = "data_dir";
	private static final String VERSION_CODE = "version_code";
	private static final String FIRST_TIME = "first_time";

	protected Context mContext = null;
	protected SharedPreferences mPreference = null;
	/**
	 * One editor per instance is reused by every setter; commit is synchronous, so a setter blocks
	 * until the write finishes.
	 */
	protected SharedPreferences.Editor mPEdit = null;

	public Params(Context context) {
		mContext = context;
		mPreference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		mPEdit = mPreference.edit();
	}

	public String getDataDir() {
		// Defaults to null; setDataDir(null) removes the stored value again.
		return mPreference.getString(DATA_DIR, null);
	}

	public void setDataDir(String dir) {
		mPEdit.putString(DATA_DIR, dir);
		mPEdit.commit();
	}

	public int getVersionCode() {
		// 0 until setVersionCode stores a value.
		return mPreference.getInt(VERSION_CODE, 0);
	}

	public void setVersionCode(int code) {
		mPEdit.putInt(VERSION_CODE, code);
		mPEdit.commit();
	}

	/**
	 * True until setFirstTime has been called once.
	 */
	public boolean getFirstTime() {
		return mPreference.getBoolean(FIRST_TIME, true);
	}

	public void setFirstTime() {
		mPEdit.putBoolean(FIRST_TIME, false);
		mPEdit.commit();
	}
}
