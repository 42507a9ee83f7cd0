package com.ixleria.browser;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.ixleria.tools.sys.SysTools;
import com.ixleria.voice.speech.SpeechDefine;

public class BrowserTools {
	private static String mDataDir = null;
	private final static String BASE_DATA_DIR = "lyrabrowser/";

	/**
	 * Passing null restores the default location from getDataPath.
	 */
	public static void setDataPath(final String path) {
		mDataDir = path;
	}

	public static String getDataPath() {
		// Unless setDataPath was given a path, this is the SD path plus "/lyrabrowser/".
		return (mDataDir == null ? SysTools.getSdPath() + "/"
				+ BASE_DATA_DIR : mDataDir);
	}

	public static String getTtsDataDir() {
		return SpeechDefine.getTtsDataDir(getDataPath());
	}

	/**
	 * Share content by mail, message etc.
	 * 
	 * @param context
	 *            Context of caller
	 * @param content
	 *            Content to be shared
	 */
	public static void doShare(final Context context, final String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// The chooser that is started carries NEW_TASK too, so any context can start it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent,
				context.getString(R.string.lbrowser_share)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Copy content to clipboard.
	 * 
	 * @param context
	 *            Activity context from which this method was called.
	 *            Application Context will do.
	 * @param content
	 *            The content to be copied to clipboard. Current implementation
	 *            of method only support plain text content format.
	 */
	@SuppressLint("NewApi")
	public static void doCopy(final Context context, final String content) {
		// The check is strictly greater than, so Honeycomb itself takes the older text clipboard
		// branch, and later levels use ClipData.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager c = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);

			ClipData clip = ClipData.newPlainText(
					context.getString(R.string.lbrowser_copy), content);
			c.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager c = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			c.setText(content);
		}
		// The confirmation toast is shown on both branches.
		Toast.makeText(context, context.getString(R.string.lbrowser_copy_ok),
				Toast.LENGTH_SHORT).show();
	}

}
