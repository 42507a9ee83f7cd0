/*
 * Starts one plain thread per image file not yet on disk. The shared mLoading set guards against
 * duplicate work: loadDrawable adds a path before starting a thread, and the thread removes it
 * after its download, so one file is never fetched twice at once. Callers read the finished image
 * later with getDrawable.
 */
package com.ixleria.tools.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashSet;

/**
 * Downloads images into files off the UI thread and tells the caller on the UI thread when a file
 * is ready.
 */
public class AsyncImageLoader {
	private String mDir = null;
	/**
	 * Bound to the main looper, so posts reach the UI thread whichever thread called loadDrawable.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Paths being downloaded right now; every access holds the set's own lock.
	 */
	private HashSet<String> mLoading = new HashSet<String>();

	public interface ImageCallback {
		void imageLoaded(Object holder, Object data);
	}

	/** dir: where a file goes when loadDrawable gets no path. */
	public AsyncImageLoader(String dir) {
		mDir = dir;
	}

	/**
	 * Downloads url to path when the file is missing, then calls callback.imageLoaded(holder, data)
	 * on the UI thread. Nothing is called when the file already exists or the download fails.
	 */
	public void loadDrawable(final Object holder, final Object data, final String url, String path,
			final ImageCallback callback) {
		// mDir is used as a plain prefix, so it must end with a separator, as getTmpImageDir's
		// value does.
		final String file = (path != null) ? path : mDir + getFileName(url);
		if (new File(file).exists()) return;
		synchronized (mLoading) {
			// A second call for the same file while its download runs returns here, and its
			// callback is never called.
			if (!mLoading.add(file)) return;
		}
		new Thread() {
			@Override
			public void run() {
				boolean ok = download(url, file);
				synchronized (mLoading) {
					mLoading.remove(file);
				}
				if (ok && callback != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.imageLoaded(holder, data);
						}
					});
				}
			}
		}.start();
	}

	// Writes to a .tmp file first so a half written image is never decoded.
	private static boolean download(String url, String path) {
		File tmp = new File(path + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 ends with false and nothing written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
			} finally {
				out.close();
				in.close();
			}
			// renameTo moves the complete file into place; if it fails, false is returned, and the
			// finally block deletes the tmp file either way.
			return tmp.renameTo(new File(path));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			tmp.delete();
			if (conn != null) conn.disconnect();
		}
	}

	/** A file name for the url: the hex MD5 of the url. */
	public static String getFileName(String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			// Each byte is masked to 0..255 and printed as two hex digits, 32 characters in all;
			// for example, byte -1 becomes "ff".
			for (byte b : md5) name.append(String.format("%02x", b & 0xff));
			return name.toString();
		} catch (Exception e) {
			// Reached only when MD5 or UTF-8 is unavailable; this name is shorter and more likely
			// to collide.
			return Integer.toHexString(url.hashCode());
		}
	}

	/** The image of the file, or null when path is null or the file is missing or unreadable. */
	public static Drawable getDrawable(String path) {
		if (path == null || !new File(path).exists()) return null;
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return (bitmap == null) ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
	}
}
