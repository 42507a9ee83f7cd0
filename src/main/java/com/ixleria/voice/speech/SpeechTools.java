/*
 * Static helpers for the speech layer: network and volume checks, detecting and fetching the
 * component named by SpeechDefine.IFLY_PKG, listing system TTS engines, and parsing and matching
 * language tags. checkInstall decides whether the bundled voice data must be set up, then calls
 * startInstall. startInstall either opens InstallActivity or creates and unpacks the data in
 * place. checkInstall then saves the app version code and the first-time flag in SpeechParams, so
 * the install runs again only after a version change or when Chinese data is missing.
 */
package com.ixleria.voice.speech;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.iflytek.cloud.SpeechUtility;
import com.ixleria.tools.sys.FileTools;
import com.ixleria.tools.sys.LangTools;
import com.ixleria.tools.sys.PackageTools;
import com.ixleria.tools.sys.SysTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeechTools {

	private final static String TAG = "SpeechTools";
	private static boolean mDebug = false;

	/**
	 * Returns the ConnectivityManager type constant of the active network. It returns -1 when
	 * context is null or no network is available.
	 */
	public static int getConnectedType(Context context) {
		
		int ret = -1;
		if (context != null) {

			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				
				ret = networkInfo.getType();
			}
		}
		
		return ret;
	}

	private final static int MIN_VOLUME = 10;
	public static boolean canHear(Context context) {

		AudioManager audioManager = (AudioManager) context.
				getSystemService(Context.AUDIO_SERVICE);

		int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
		int currentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC); 
		
		// A zero maximum returns false and avoids dividing by zero.
		if (maxVolume != 0) {

			// This is the music-stream volume as a whole percent of its maximum, with integer
			// division. For example, 2 of 15 gives 200/15 = 13, which is at least 10, so true; 1
			// of 15 gives 6, so false.
			if (MIN_VOLUME <= (currentVolume * 100) / maxVolume) {
				return true;
			}
		}

		return false;
	}

	/**
	 * check if xunfei local is installed
	 */
	public static boolean checkIflyLocal(Context context) {
		
		boolean ret = false;

		PackageManager pManager = context.getPackageManager();
		List<PackageInfo> packageInfos = pManager.getInstalledPackages(0);
		
		// Scans every installed package and stops at the first exact name match.
		for (int j = 0; j < packageInfos.size(); j++) {
			
			PackageInfo packageInfo = packageInfos.get(j);
			if (packageInfo.packageName.equals(SpeechDefine.IFLY_PKG)) {
				
				ret = true;
				break;
			}
		}

		return ret;
	}

	public static boolean installIflyLocal(Context context) {
		
		boolean ret = false;
		try {
			// Opens the component URL with whatever handles ACTION_VIEW. True means only that the
			// activity started, not that anything was installed. Any exception, such as having no
			// handler, gives false.
			String url = SpeechUtility.getUtility().getComponentUrl();
			Uri uri = Uri.parse(url);
			
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(it);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * check if accessibility is enabled
	 */
	public static boolean isAccessibilityEnabled(final Context context) {
		
		boolean accessibilityEnabled = false;
		try {

			// A missing setting is treated as disabled.
			accessibilityEnabled = Settings.Secure.getInt(
					context.getContentResolver(),
					Settings.Secure.ACCESSIBILITY_ENABLED) == 1;
        } catch (Settings.SettingNotFoundException e) {
        	e.printStackTrace();
        }   
		
		return accessibilityEnabled;
	}

	public static boolean checkInstall(Context context,
			SpeechParams params, String rootDir,boolean showUi) {
		
		boolean ret = false;
		
		// Without an SD card nothing is checked or installed, and the result is false.
		if (SysTools.checkSdcard(context)) {
			
			boolean needUpdate = false;
			// If the package lookup fails, -1 stays and is compared with the stored code. It
			// counts as a change unless the stored code is also -1.
			int versionCode = -1;
			boolean dataExists = false;
			
			PackageManager packageManager = context.getPackageManager();
			try {
				PackageInfo info = packageManager.getPackageInfo(
						context.getPackageName(), 0);
				versionCode = info.versionCode;
				if (mDebug) {
					Log.d(TAG, "appVersionCode " + versionCode);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (params.getVersionCode() != versionCode) {
				needUpdate = true;
			}

			// check if first use
			if (params.getFirstTime()) {
				needUpdate = true;
			}

			// check if data exists
			File file = new File(SpeechDefine.getTtsDataDir(rootDir));
			// Data counts as present only on a Chinese locale. So missing data triggers an install
			// only there, while a version change or first run triggers one on any locale.
			if (file.exists() && LangTools.isZh()) {
				dataExists = true;
			}

			FileTools.checkDir(rootDir);
			if (needUpdate || (!dataExists && LangTools.isZh())) {

				startInstall(showUi,context, params, needUpdate, rootDir);
				
				// These are recorded as soon as startInstall returns. On the UI path that is only
				// after the activity is launched, not when it finishes.
				params.setVersionCode(versionCode);
				params.setFirstTime();
				
				ret = true;
			}
		}
		
		return ret;
	}
	
	private static void startInstall(boolean showUi ,Context context, 
			SpeechParams params ,
			boolean needUpdate, String rootDir) {

		if (showUi) {

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Passes the data directory and the needUpdate flag to InstallActivity under the keys
			// dir and force.
			bundle.putString("dir",SpeechDefine.getTtsDataDir(rootDir));
			bundle.putBoolean("force", needUpdate);
			intent.putExtras(bundle);
			
			intent.setClass(context, com.ixleria.voice.ui.InstallActivity.class);

			// Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK.
			if (context instanceof Service) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			
			context.startActivity(intent);
		} else {

			// Without UI, the data is created and the bundled raw zip is unpacked straight into
			// the data directory. The path ends with a separator.
			com.ixleria.voice.ui.InstallActivity.createData(
					context, params, 
					SpeechDefine.getTtsDataDir(rootDir) + File.separatorChar);
			
			SysTools.installZipData(
					context,com.ixleria.voice.R.raw.lvoice_data, 
					SpeechDefine.getTtsDataDir(rootDir) + File.separatorChar);
		}
	}

	/**
	 * One installed TTS engine: its package name and the label to show for it.
	 */
	public static class SystemTts {
		
		public String mPkgName = null;
		public String mLabel = null;
	}

	/**
	 * Engines are found as activities that handle ACTION_CHECK_TTS_DATA. There is one entry per
	 * resolved activity, so a package with several such activities appears more than once.
	 */
	public static ArrayList<SystemTts> getSupportEngines(Context context) {
		
		Intent ttsIntent = new Intent();
		ttsIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);

		final List<ResolveInfo> ttsList = 
				context.getPackageManager().queryIntentActivities(ttsIntent,
						PackageManager.GET_META_DATA);

		ArrayList<SystemTts> list = new ArrayList<SystemTts>();
		for (int i = 0; i < ttsList.size(); i++) {
			SystemTts tts = new SystemTts();
			tts.mPkgName = ttsList.get(i).activityInfo.applicationInfo.packageName;
			// The package label is used. Only without one does ApplicationInfo.name, the
			// Application class name (often null), stand in.
			tts.mLabel = PackageTools.getPackageLabel(context, tts.mPkgName);
			if (tts.mLabel==null) {
				
				tts.mLabel = ttsList.get(i).activityInfo.applicationInfo.name;
			}
			
			list.add(tts);
		}

		return list;
	}

	/**
	 * "cmn" is accepted in place of either the language part or the country part.
	 */
	private final static String COMMON_STR = "cmn";
	@SuppressLint("DefaultLocale")
	public static boolean matchLang(Locale locale, String lang) {
		
		boolean ret = false;
		if (locale != null && lang != null) {

			// xx-Xx
			String language = null;
			String country = null;

			// Splits at the first '-', or else at the first '_'. A tag with neither never matches.
			int index = lang.indexOf("-");
			if (index == -1) {

				index = lang.indexOf("_");
			}
			
			if (index != -1) {

				language = lang.substring(0, index);
				country = lang.substring(index + 1);

				if (language != null && country != null) {

					if (mDebug) {
						Log.i(TAG, "match " + lang + ", language " + language
								+ ", country " + country);

						Log.i(TAG, locale.getDisplayCountry() + locale.getCountry()
								+ locale.getISO3Country());
						Log.i(TAG, locale.getDisplayLanguage() + locale.getLanguage()
								+ locale.getISO3Language());
					}

					// The language part is compared with the locale's code, display name and ISO3
					// code. A language containing "zh" skips the country check. For example,
					// "zh-TW" matches Locale("zh","CN"), but "en-GB" fails against Locale.US
					// because GB differs from US.
					if (language.equalsIgnoreCase(locale.getLanguage()) ||
							language.equalsIgnoreCase(locale.getDisplayLanguage()) ||
							language.equalsIgnoreCase(locale.getISO3Language()) ||
							language.equalsIgnoreCase(COMMON_STR)) {
						
						if (language.toLowerCase().indexOf("zh") != -1) {
							
							ret = true;
						} else {

							if (country.equalsIgnoreCase(locale.getCountry()) ||
									country.equalsIgnoreCase(locale.getDisplayCountry()) ||
									country.equalsIgnoreCase(locale.getISO3Country()) ||
									country.equalsIgnoreCase(COMMON_STR)) {
								
								ret = true;
							}
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Splits the tag the same way as matchLang, so "en_US" gives Locale("en","US"). A tag with no
	 * separator gives null, and a null tag throws NullPointerException.
	 */
	public static Locale toLocale(String lang) {
		
		Locale ret = null;
		// xx-Xx
		String language = null;
		String country = null;

		int index = lang.indexOf("-");
		if (index == -1) {

			index = lang.indexOf("_");
		}

		if (index != -1) {

			language = lang.substring(0, index);
			country = lang.substring(index + 1);

			if (language != null && country != null) {

				ret = new Locale(language, country);
			}
		}

		return ret;
	}

	
	/**
	 * Before ICE_CREAM_SANDWICH this is true only when TTS_USE_DEFAULTS is not 1, which is read as
	 * 0 when the setting is absent. From ICE_CREAM_SANDWICH on it is always true.
	 */
	public static boolean supportSetEngine(Context context) {
		
		boolean support = false;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			if (Settings.Secure.getInt(context.getContentResolver(),
					Settings.Secure.TTS_USE_DEFAULTS, 0) != 1) {
				support = true;
			} else {
				support = false;
			}
		} else {
			
			support = true;
		}
		
		return support;
	}
	
	/**
	 * Checks for the native library file under the app's data directory. For example, name "foo"
	 * is looked up as dataDir/lib/libfoo.so.
	 */
	public static boolean checkLibrary(Context context, String name) {
		
		String path = 
				context.getApplicationContext().getApplicationInfo().dataDir 
				+ "/lib/lib" + name + ".so";
		
		return FileTools.isExist(path);
	}
}
