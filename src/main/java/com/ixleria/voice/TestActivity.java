/*
 * Demo screen that builds a Speech object from SpeechParams, then connects buttons to it. Play
 * speaks the text box and explains a failed start. Stop halts speech, check installs the Ifly
 * local component, and setting opens the speech settings dialog. Every handler uses mTts, which
 * onCreate sets before wiring the buttons and onDestroy releases and clears.
 */
package com.ixleria.voice;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixleria.voice.speech.Speech;
import com.ixleria.voice.speech.SpeechDefine;
import com.ixleria.voice.speech.SpeechParams;
import com.ixleria.voice.speech.SpeechTools;

public class TestActivity extends Activity {
	private static final String TAG = "TestActivity";
	private static final boolean mDebug = false;
	private Button mBtnPlay = null;
	private Button mBtnStop = null;
	private EditText mEditText = null;
	private Speech mTts = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lvoice_activity_test);

		// 参数设置
		SpeechParams params = new SpeechParams(this);
		params.setDataDir("/storage/sdcard1/xybook/");
		params.setIflyId("YOUR_IFLY_APP_ID");

		// The params must be fully set before this call, since they are passed in at construction.
		mTts = new Speech(this, params, SpeechDefine.TYPE_TEXT_LONG);

		mTts.setSpeechListener(new SpeechDefine.SpeechListener() {
			@Override
			public void onStatusChanged() {
			}

			@Override
			public void onSet() {
			}

			@Override
			public void onLoadingFinished(boolean loadingSuccess) {
			}

			@Override
			public void onSpeakCompleted(int index, String extra) {
			}
		});

		mEditText = (EditText) findViewById(R.id.edit_text);
		mBtnPlay = (Button) findViewById(R.id.btn_play);
		mBtnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// A low volume only shows a toast. The speak call below still runs.
				if (!SpeechTools.canHear(TestActivity.this)) {
					Toast.makeText(TestActivity.this, "volume too low !",
							Toast.LENGTH_LONG).show();
				}

				boolean ret = mTts.speak(mEditText.getText().toString(), 5);
				// A false return is checked in order: first for a missing system engine, then for
				// a device that cannot set the engine. If both checks pass, only the log line
				// records the failure.
				if (!ret) {
					if (!mTts.getSetting().hasValidSystemEngine(
							TestActivity.this)) {
						Toast.makeText(TestActivity.this,
								"please install system engine",
								Toast.LENGTH_LONG).show();
					} else if (!SpeechTools.supportSetEngine(TestActivity.this)) {
						Toast.makeText(TestActivity.this, "need set system",
								Toast.LENGTH_LONG).show();
					}
				}
				Log.e(TAG, "speak return " + ret);
			}
		});
		mBtnStop = (Button) findViewById(R.id.btn_stop);
		mBtnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				mTts.stop();
			}
		});
		final Button btnCheck = (Button) findViewById(R.id.btn_check);
		btnCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Install runs only when the local check fails, so taps after a successful install
				// do nothing.
				if (!SpeechTools.checkIflyLocal(TestActivity.this)) {
					SpeechTools.installIflyLocal(TestActivity.this);
				}
			}
		});

		final Button btnSupport = (Button) findViewById(R.id.btn_support_list);
		btnSupport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
			}
		});

		final Button btnSetting = (Button) findViewById(R.id.btn_setting);
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				mTts.getSetting().showSettingDlg(TestActivity.this);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Reset and stop run before freeAll so that nothing is still playing when the resources
		// are freed. Clearing the field afterwards keeps the freed object from being used again.
		if (mTts != null) {
			mTts.resetRecommend();
			mTts.stop();
			mTts.freeAll();
			mTts = null;
		}
		System.gc();
		super.onDestroy();
	}
}
