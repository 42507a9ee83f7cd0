/*
 * Wraps the platform TextToSpeech service as a SpeechBase engine. init builds the engine, and its
 * listener posts MSG_LOADING_FINISHED through SpeechBase.sendMessage. speak tags each utterance
 * with the caller's id, and the completion callback posts MSG_SPEAK_COMPLETE with that id. mTts is
 * null before init, after a failed init and after destroy, so every call checks it first and then
 * does nothing or returns false.
 */
package com.ixleria.voice.speech;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class SpeechSystem extends SpeechBase {

	private final static String TAG ="SpeechSystem";
	private final static boolean mDebug = false;

	private TextToSpeech mTts = null;
	private String mEngineName = null;

	public SpeechSystem(Context context, SpeechParams params ,String pkgName) {
		super(context, params);

		mEngineName = pkgName;
	}

	@SuppressLint("NewApi")
	@Override
	public void init() {

		try {
			// Only from ICE_CREAM_SANDWICH does the constructor take an engine package. On older
			// versions the default engine is built here, and onInit switches it with
			// setEngineByPackageName.
			if (mEngineName != null && Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				
				mTts = new TextToSpeech(mContext, mInitListener, mEngineName);
			} else {
				mTts = new TextToSpeech(mContext, mInitListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Leaving mTts null turns every later call into a no-op.
			mTts = null;
		}
	}
	
	@Override
	protected void destroy() {
		// Speech is stopped before shutdown, while the engine still exists.
		stop();
		
		if (mTts != null) {
			mTts.shutdown();
			mTts = null;
		}
	}

	@Override
	public boolean speak(String text ,int id) {

		boolean status = false;
		if (mTts != null) {
			
			// The listener is registered again on every call. It parses the utterance id back into
			// an int, and a non-numeric id is reported as 0.
			mTts.setOnUtteranceCompletedListener(
					new TextToSpeech.OnUtteranceCompletedListener() {

				@Override
				public void onUtteranceCompleted(String utteranceId) {
					
					int id = 0;
					try {
						 id = Integer.valueOf(utteranceId); 
					} catch (Exception e) {
						e.printStackTrace();
					}
					SpeechBase.sendMessage(MSG_SPEAK_COMPLETE, id);
					
				}
			});
			
			// Without an utterance id the engine fires no completion callback, so
			// MSG_SPEAK_COMPLETE would never be sent.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, 
					String.valueOf(id));
			
			// QUEUE_FLUSH drops whatever is speaking or queued, so only the latest text is heard.
			int ret = mTts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
			if (ret==TextToSpeech.SUCCESS) {
				
				status = true;
			}
		}
		
		return status;
	}

	@Override
	public void stop() {
		
		if (mTts!=null) {
			
			mTts.stop();
		}
	}
	
	private TextToSpeech.OnInitListener mInitListener = 
			new TextToSpeech.OnInitListener() {
		
		@Override
		public void onInit(int status) {
			
			if (status == TextToSpeech.SUCCESS) {
				
				// This covers only FROYO up to but not including ICE_CREAM_SANDWICH. Newer
				// versions bound the engine in the constructor.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
						&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

					if (mEngineName!= null && mTts!= null) {

						int ret = mTts.setEngineByPackageName(mEngineName);
						Log.i(TAG,
								"setEngineByPackageName "+mEngineName+" return "+ret);
					}
				}
				
				// This reports the init result. MSG_SPEAK_COMPLETE in speak reports a finished utterance.
				SpeechBase.sendMessage(MSG_LOADING_FINISHED, true);
			} else {
				SpeechBase.sendMessage(MSG_LOADING_FINISHED, false);
			}
		}
	};


	@Override
	public boolean setLanguage(Locale locale) {
		
		boolean ret = false;
		if (mTts != null) {

			int result = mTts.setLanguage(locale);
			// Availability at language, country or variant level counts as success. Missing data,
			// no support and any other code give false.
			switch (result) {
			case TextToSpeech.LANG_AVAILABLE:
			case TextToSpeech.LANG_COUNTRY_AVAILABLE:
			case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
				ret = true;
				break;
			case TextToSpeech.LANG_MISSING_DATA:
			case TextToSpeech.LANG_NOT_SUPPORTED:
			default:
				ret = false;
				break;
			}
		}
		
		return ret;
	}

	@Override
	public void setRate(int value) {
		
		if (mTts != null) {
			
			mTts.setSpeechRate( getRateValue(value) );
		}
	}
	
	/**
	 * Maps a SpeechDefine rate level to a speech-rate multiplier, with normal at 1.0. For example,
	 * TTS_RATE_FAST gives 1.2f, and an unrecognised level keeps the default 1.0f.
	 */
	private float getRateValue(int rate) {
		float value = 1.0f;

		switch (rate) {
		case SpeechDefine.TTS_RATE_VERY_SLOW:
			value = 0.5f;
			break;
		case SpeechDefine.TTS_RATE_SLOW:
			value = 0.75f;
			break;
		case SpeechDefine.TTS_RATE_NORMAL:
			value = 1.0f;
			break;
		case SpeechDefine.TTS_RATE_FAST:
			value = 1.2f;
			break;
		case SpeechDefine.TTS_RATE_FASTER:
			value = 1.4f;
			break;
		case SpeechDefine.TTS_RATE_VERY_FAST:
			value = 1.6f;
			break;
		case SpeechDefine.TTS_RATE_RAPID:
			value = 1.8f;
			break;
		case SpeechDefine.TTS_RATE_VERY_RAPID:
			value = 2.0f;
			break;
		case SpeechDefine.TTS_RATE_FASTEST:
			value = 2.2f;
			break;
		}

		return value;
	}
	
	/**
	 * The result depends only on the stored system-engine preference.
	 */
	public static boolean isEnable(Context context, SpeechParams params) {

		return params.getSystemEngineEnable();
	}
}
