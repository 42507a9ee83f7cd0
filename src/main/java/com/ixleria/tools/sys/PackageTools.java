/*
 * Asks the PackageManager about installed packages and activities, mapping NameNotFoundException
 * to false or null.
 */
package com.ixleria.tools.sys;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageTools {

	/**
	 * True when the package is installed.
	 */
	public static boolean checkPackage(Context context, String pkgName) {
		if (pkgName == null) return false;
		try {
			// Flags 0 asks for no extra details; only whether the lookup succeeds matters.
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The application label of an installed package, null when there is none.
	 */
	public static String getPackageLabel(Context context, String pkgName) {
		if (pkgName == null) return null;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
			CharSequence label = pm.getApplicationLabel(info);
			return label == null ? null : label.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * True when an activity with this full class name is installed. Its package is taken as the
	 * class name without the last segment ("com.android.settings.TextToSpeechSettings" and
	 * "com.android.settings.Settings$TextToSpeechSettingsActivity" both give "com.android.settings").
	 */
	public static boolean isClassExist(Context context, String className) {
		if (className == null) return false;
		int dot = className.lastIndexOf('.');
		// A name with no dot, or one that starts with a dot, has no package part and so cannot
		// name a component.
		if (dot <= 0) return false;
		Intent intent = new Intent();
		// An explicit component resolves only when that package declares this exact activity, so
		// no other app can answer.
		intent.setComponent(new ComponentName(className.substring(0, dot), className));
		// With flags 0, resolveActivity returns null for a missing component instead of throwing.
		return context.getPackageManager().resolveActivity(intent, 0) != null;
	}
}
