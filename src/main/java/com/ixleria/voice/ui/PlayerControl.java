package com.ixleria.voice.ui;

import android.app.Activity;

import com.ixleria.voice.serv.PlayerSupport;
import com.ixleria.voice.speech.SpeechParams;

/**
 * 带PlayControl的界面
 */
public class PlayerControl {
	private static final String TAG = "PlayerControl";
	private static boolean mDebug = false;

	private PlayerSupport mSupport = null;
	private PlayerUI mUI = null;
	private PlayerSupport.OnStatusListener mListener = null;

	public PlayerControl() {
		// PlayerSupport is a shared instance, so the listener that init adds stays until destroy
		// removes it.
		mSupport = PlayerSupport.getInstance();
		mUI = new PlayerUI();

	}

	public void init(Activity activity, SpeechParams params, boolean supportJump, boolean supportSeek, int type) {
		mSupport.init(activity, params, type);
		mSupport.removeStatusListener(mListener);
		mListener = new PlayerSupport.OnStatusListener() {

			@Override
			public void onSpeakingStatusChanged(boolean isSpeaking) {
				mUI.resetPlayButton(isSpeaking);
			}

			@Override
			public void onPlayCompleted(boolean manual, boolean success, String caller) {

			}

			@Override
			public void onCurrentEngineChanged(int engine) {

			}

			@Override
			public void onUpdateWait(boolean isLoading) {
				mUI.updateWaiting(isLoading);
			}
		};
		mSupport.addStatusListener(mListener);

		mUI.init(activity, supportJump, supportSeek, type);
	}

	/**
	 * Called when the activity is destroyed, so the shared PlayerSupport no longer reaches it.
	 */
	public void destroy() {
		mSupport.removeStatusListener(mListener);
	}
}
