/*
 * Hosts a SpeechChecker for the length of one check and finishes itself when the checker's
 * callback reports completion. With a package extra it asks for that package's supported
 * languages; otherwise it runs the general check. Activity results are passed on to the checker.
 */
package com.ixleria.voice.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixleria.voice.speech.SpeechChecker;

import java.util.Locale;

/**
 * 语音检查类
 */
public class CheckActivity extends Activity {

	private static final String TAG = "CheckActivity";
	private static final boolean mDebug = false;

	private SpeechChecker mChecker = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mChecker = new SpeechChecker();
		mChecker.setCheckFinished(new SpeechChecker.CheckCallback() {
			@Override
			public void onCheckFinished() {
				CheckActivity.this.finish();
			}
		});

		String packageId = null;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mChecker.setLocale((Locale) bundle.get("locale"));
			packageId = bundle.getString("package");
		}

		if (packageId != null) {
			mChecker.getSupportLanguage(this, packageId);
		} else {
			mChecker.doCheck(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mChecker != null) {
			mChecker.onResult(requestCode, resultCode, data);
		}
	}
}
