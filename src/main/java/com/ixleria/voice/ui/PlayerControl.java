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

	public PlayerControl() {
		// PlayerSupport is a shared instance; each init call adds one more listener and none is
		// ever removed.
		mSupport = PlayerSupport.getInstance();
		mUI = new PlayerUI();

	}

	public void init(Activity activity, SpeechParams params, boolean supportJump, boolean supportSeek, int type) {
		mSupport.init(activity, params, type);
		mSupport.addStatusListener(new PlayerSupport.OnStatusListener() {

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
		});

		mUI.init(activity, supportJump, supportSeek, type);
	}
}
