/*
 * Drives a native speech engine loaded from a shared library and plays the 16-bit mono PCM it
 * produces through an AudioTrack. The constructor stores itself in a static field, loads the
 * library if its .so file is present, and passes the data directory to native code. init starts
 * the engine, reads the speaker's sample rate, and then tells the listener. speak opens a new
 * track at that rate and passes the text to native code. The static callback methods deliver
 * audio, flags and completion to the most recently constructed instance.
 */
package com.ixleria.tts;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Properties;

public class LyraTts {

	private static final String LIB_NAME = "lyrattsengine";
	private static final String TAG = "LyraTts";
	private static final boolean mDebug = false;

	/**
	 * Every constructor call overwrites this field, so only the latest instance receives
	 * callbacks.
	 */
	private static LyraTts gInstance = null;
	private boolean mIsRunning = false;
	private AudioTrack mOutTrk = null;
	/**
	 * Output sample rate in Hz: 16000 until setSpeaker reads a "sample" key from the speaker
	 * setting file.
	 */
	private int mSample = 16000;
	private String mDataPath = null;
	private boolean mLibLoaded = false;
	private Context mContext = null;
	private TtsListener mListener = null;

	public interface TtsListener {
		void onSpeakCompleted(int id);
		void onInitCompleted();
		public void onFlagCallback(String flag);
	}

	public LyraTts(Context context, String dataPath) {
		gInstance = this;

		mContext = context;
		loadLibrary(mContext);
		setDataPath(dataPath);
	}

	private static LyraTts getInstance() {
		return gInstance;
	}

	/**
	 * setSpeaker has to run before the first speak so that audioOpen builds the track with the
	 * speaker's rate and not the default.
	 */
	public void init() {
		selfInit();
		setSpeaker();
		if (mListener != null) {
			mListener.onInitCompleted();
		}
	}

	public void destroy() {
		stop();
		selfShutdown();
	}

	/**
	 * Returns true once the text is handed to native code, and false if the track cannot be opened
	 * or an exception is thrown. Completion is reported later through onSpeakCompleted with the
	 * same id.
	 */
	public boolean speak(String text, int id) {
		boolean ret = false;

		try {
			stop();
			// stop() only stops the track, so it is released too. The track is also released
			// after each utterance in callbackFinish, so it is reopened here. It then uses mSample
			// as last set by setSpeaker.
			audioRelease();
			mIsRunning = true;
			if (null == mOutTrk && !audioOpen()) {
				return ret;
			}
			selfSpeak(text, id, false);
			ret = true;
		} catch (Exception e) {
				e.printStackTrace();
		}
		return ret;
	}

	public void stop() {
		try {
			selfStop();
			audioStop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The locale is ignored; the result only says whether the data directory holds the marker that
	 * TtsTools.checkData looks for.
	 */
	public boolean setLanguage(Locale loc) {

		if (!TtsTools.checkData(mDataPath)) {
			return false;
		}

		return true;
	}

	/**
	 * The speaker is fixed, so with data path /x the setting file is /x/setting_male2.txt. It is
	 * passed to native code and also parsed as Java properties, where a value such as sample=22050
	 * replaces mSample. A missing file or a non-numeric value is logged and returns false, and the
	 * previous rate stays.
	 */
	private boolean setSpeaker() {
		String str = "male2";

		String path = mDataPath;
		String setting_file = path + "/setting_" + str + ".txt";
		selfSetSpeaker(setting_file);
		Properties pro = new Properties();
		try {
			InputStreamReader reader = new InputStreamReader(new FileInputStream(setting_file),"UTF-8");
			pro.load(reader);
			reader.close();
			if(pro.containsKey("sample"))
				mSample = Integer.parseInt(((String) pro.get("sample")).trim());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setRate(int rate) {
		selfSetRate(rate);
	}

	public void setDataPath(String path) {
		mDataPath = path;
		selfSetDataPath(mDataPath);
	}

	/**
	 * Only language codes are compared, so "zh" matches both zh_CN and zh_TW; a null locale gives
	 * false.
	 */
	private boolean checkLocale(Locale locale, String match) {
	    boolean ret = false;

	    if (null != locale) {
	        Locale loc = new Locale(match);
	        if (locale.getLanguage().equals(loc.getLanguage())) {
	        	ret = true;
	        }
	    }
	    return ret;
	}

	private boolean audioOpen() {
		boolean ret = true;

		// The track's buffer is exactly this minimum for mono 16-bit PCM at mSample.
		int MIN_BUFFER_SIZE = AudioTrack.getMinBufferSize(mSample,    //采样频率
				AudioFormat.CHANNEL_CONFIGURATION_MONO,    //声道设置
				AudioFormat.ENCODING_PCM_16BIT    //编码
		);
		mOutTrk = new AudioTrack(AudioManager.STREAM_MUSIC,
				mSample, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, MIN_BUFFER_SIZE, AudioTrack.MODE_STREAM);
		if (mOutTrk != null) {
			// Playback starts before any data arrives; the streaming track plays whatever
			// audioWrite passes in later.
			mOutTrk.play();
		} else {
			ret = false;
		}

		return ret;
	}

	private void audioStop() {
		if (mOutTrk != null) {
			mOutTrk.stop();
		}
	}

	private void audioRelease() {
		if (mOutTrk != null) {
			mOutTrk.flush();
			mOutTrk.stop();
			mOutTrk.release();
			mOutTrk = null;
		}
	}

	/**
	 * length counts bytes of 16-bit PCM. Data is dropped when no track is open, for example after
	 * callbackFinish has released it.
	 */
	private void audioWrite(byte[] data, int length) {
		if (mOutTrk != null) {
			mOutTrk.write(data, 0, length);
			mOutTrk.flush();
		}
	}

	/**
	 * The running flag is cleared and the track released before the listener is told, so a
	 * listener that calls speak again gets a fresh track.
	 */
	public static void callbackFinish(int id) {
		LyraTts instance = LyraTts.getInstance();
		if (instance != null) {
			instance.mIsRunning = false;
			instance.audioRelease();
			if (instance.mListener != null) {
				instance.mListener.onSpeakCompleted(id);
			}
		}
	}

	public static void callbackData(byte[] data, int length) {
		LyraTts instance = LyraTts.getInstance();
		if (instance != null) {
			instance.audioWrite(data, length);
		}
	}

	public static void callbackFlag(String flag) {
		LyraTts instance = LyraTts.getInstance();
		if (instance != null) {
			if (instance.mListener != null) {
				instance.mListener.onFlagCallback(flag);
			}
		}
	}

	public static boolean isEnable(Context context) {
		return TtsTools.checkLibrary(context, LIB_NAME);
	}

	public static boolean checkData(Context context, String dataPath) {
		return TtsTools.checkData(dataPath);
	}

	/**
	 * Unzips the raw resource into dstPath; an IOException is only logged and the unzip result is
	 * discarded.
	 */
	public static void installData(Context context, int srcId, String dstPath) {
		try {
			Resources r = context.getResources();
			AssetFileDescriptor it = r.openRawResourceFd(srcId);
			InputStream src = it.createInputStream();
			ZipTools.unzipStream(src, dstPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the .so file is missing, the method returns before setting mLibLoaded, so a later call
	 * checks again.
	 */
	private void loadLibrary(Context context) {
		if (mLibLoaded == false) {
			 try {
				if (false == isEnable(context)) {
					 return ;
				}
				 System.loadLibrary(LIB_NAME);
			 } catch (Exception ex) {
					ex.printStackTrace();
			 }
			 mLibLoaded = true;
		}
	}

	public void setListener(TtsListener listener) {
		mListener = listener;
	}

	public native int getViseme(int[] tabParam);
	public native void selfSetSpeaker(String str);
	public native void selfShutdown();
	public native int selfSetDataPath(String str);
	public native void selfSetRate(int rate);
	public native void selfSetSpeechLocal(String local);
	public native void selfSpeak(String text, int id, boolean is_pcm_file);
	public native void selfStop();
	public native void selfInit();
}
