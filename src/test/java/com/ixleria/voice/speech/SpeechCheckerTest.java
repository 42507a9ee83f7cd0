/*
 * Tests the check that picks a system text-to-speech engine. TtsSetting.doCheck starts
 * CheckActivity, which sends each registered engine a CHECK_TTS_DATA request for a result. check()
 * answers each request with a chosen voice list and then completes the default TextToSpeech init,
 * after which the activity finishes. The tests then read which engine TtsSetting chose and whether
 * it supports the current language; matchLang is also tested on its own. setUp registers the
 * ENGINES packages in array order, and check() depends on that order to find each engine's answer.
 */
package com.ixleria.voice.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import com.ixleria.TestHost;
import com.ixleria.voice.VoiceHost;
import com.ixleria.voice.ui.CheckActivity;
import com.ixleria.voice.ui.TtsSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SpeechCheckerTest {
	/**
	 * The array index is the position of that engine's answer in check()'s voices argument: a
	 * request addressed to com.baidu.tts gets voices[1].
	 */
	private static final String[] ENGINES = { "com.a.tts", "com.baidu.tts", SpeechDefine.IFLY_PKG };
	private Application mApp;
	private TtsSetting mSetting;

	@Before
	public void setUp() {
		TestHost.newProcess();
		mApp = RuntimeEnvironment.getApplication();
		mSetting = TtsSetting.getInstance(mApp);
		for (String pkg : ENGINES) {
			VoiceHost.engine(pkg);
		}
	}

	/** TtsSetting starts the check; each engine (ENGINES order) answers its voices; then the default engine inits. */
	private void check(String... voices) {
		mSetting.doCheck(mApp);
		Intent start = shadowOf(mApp).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(CheckActivity.class, start).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		// Each request code, less REQUEST_SPEECH, sets its own bit. Three distinct offsets 0, 1
		// and 2 give 1|2|4 = 7; a repeated code would leave a bit unset and fail the assertion
		// below.
		int codes = 0;
		for (int i = 0; i < voices.length; i++) {
			ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
			codes |= 1 << (request.requestCode - SpeechChecker.REQUEST_SPEECH);
			assertEquals("android.speech.tts.engine.CHECK_TTS_DATA", request.intent.getAction());
			// The answer is found by the request's target package, not by the order requests
			// arrive, so the test still holds if CheckActivity asks the engines in another order.
			// The comma list becomes the availableVoices extra.
			String answer = voices[Arrays.asList(ENGINES).indexOf(request.intent.getPackage())];
			Intent data = new Intent().putStringArrayListExtra("availableVoices",
					new ArrayList<>(Arrays.asList(answer.split(","))));
			// The activity has to stay open until every engine has answered.
			assertFalse(activity.isFinishing());
			shadow.receiveResult(request.intent, Activity.RESULT_OK, data);
		}
		assertEquals(7, codes); // request codes 256, 257, 258
		// Only after every voice list is in does the last TextToSpeech created report SUCCESS, and
		// only that finishes the activity.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recommendedEngineWhenTheDefaultLacksTheLanguage() {
		// No default engine is set and the shadow reports no available language, so the default
		// does not speak the language. Here com.baidu.tts is chosen, and com.a.tts is passed over
		// even though it lists eng-USA.
		check("eng-USA", "eng-USA,zho-CHN", "zho-CHN");
		assertEquals("com.baidu.tts", mSetting.getCurrentSystemEngine(mApp));
		assertTrue(mSetting.supportCurrentLang(mApp));

		TestHost.newProcess();
		mSetting = TtsSetting.getInstance(mApp);
		// The new process starts from a fresh instance. The choice follows the voice lists: only
		// IFLY_PKG's eng-cmn matches, since matchLang accepts eng-cmn for Locale.US.
		check("eng-USA", "fra-FRA", "eng-cmn");
		assertEquals(SpeechDefine.IFLY_PKG, mSetting.getCurrentSystemEngine(mApp));
	}

	@Test
	public void defaultEngineWhenItSpeaksTheLanguage() {
		// Makes com.a.tts the system default and has the shadow report en-US as available, so the
		// default engine keeps the choice.
		Settings.Secure.putString(mApp.getContentResolver(), "tts_default_synth", "com.a.tts");
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		check("eng-USA", "eng-USA", "eng-USA");
		assertEquals("com.a.tts", mSetting.getCurrentSystemEngine(mApp));

		// a chosen engine only has its languages asked
		mSetting.getParams().setSystemEngine(SpeechDefine.IFLY_PKG);
		// With a system engine stored in the params, the check sends one REQUEST_LANG request to
		// that package instead of a voice request to every engine.
		mSetting.doCheck(mApp);
		Activity activity = Robolectric.buildActivity(CheckActivity.class,
				shadowOf(mApp).getNextStartedActivity()).setup().get();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SpeechChecker.REQUEST_LANG, request.requestCode);
		assertEquals(SpeechDefine.IFLY_PKG, request.intent.getPackage());
		// An empty result lists no languages, so the chosen engine is taken to lack the current
		// one. The activity finishes without waiting for any init.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
		assertTrue(activity.isFinishing());
		assertFalse(mSetting.supportCurrentLang(mApp));
	}

	@Test
	public void matchLang() {
		// Codes may be three-letter or two-letter and in either case. eng-cmn matches US, while a
		// missing or different country fails. For Chinese, zho and zh match across CN and TW, but
		// cmn matches only CHN. A null locale never matches.
		assertTrue(SpeechTools.matchLang(Locale.US, "eng-USA"));
		assertTrue(SpeechTools.matchLang(Locale.US, "en_us"));
		assertTrue(SpeechTools.matchLang(Locale.US, "eng-cmn"));
		assertFalse(SpeechTools.matchLang(Locale.US, "eng-GBR"));
		assertFalse(SpeechTools.matchLang(Locale.US, "cmn-GBR"));
		assertFalse(SpeechTools.matchLang(Locale.US, "eng"));
		assertTrue(SpeechTools.matchLang(Locale.CHINA, "zho-TWN"));
		assertTrue(SpeechTools.matchLang(Locale.TAIWAN, "zh-CN"));
		assertTrue(SpeechTools.matchLang(Locale.CHINA, "cmn-CHN"));
		assertFalse(SpeechTools.matchLang(Locale.CHINA, "cmn-TWN"));
		assertFalse(SpeechTools.matchLang(null, "eng-USA"));
	}
}
