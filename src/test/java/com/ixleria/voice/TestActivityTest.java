/*
 * Walks TestActivity through play, stop, the engine check and the settings list under three host
 * setups. The setups are low volume with no engine, the Chinese locale with Wi-Fi and the online
 * engine library, and an English system engine. Each setup is reported to the shared TtsSetting
 * through doCheckFinished, the same way the real check would report it.
 */
package com.ixleria.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import com.ixleria.TestHost;
import com.ixleria.voice.ui.TtsSetting;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	/**
	 * The test changes the default locale, so the starting one is kept here and put back in
	 * tearDown for the tests that follow.
	 */
	private final Locale mLocale = Locale.getDefault();

	@After
	public void tearDown() {
		Locale.setDefault(mLocale);
	}

	@Test
	public void playStopCheckAndSettings() throws Exception {
		TestHost.newProcess();
		TestActivity activity = Robolectric.setupActivity(TestActivity.class);
		TtsSetting setting = TtsSetting.getInstance(activity);
		((EditText) activity.findViewById(R.id.edit_text)).setText("Hello");
		AudioManager audio = activity.getSystemService(AudioManager.class);
		// Volume 1 triggers the low-volume toast. Play then goes on to find no system engine, so
		// the install hint is the latest toast.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		activity.findViewById(R.id.btn_play).performClick();
		assertTrue(ShadowToast.showedToast("volume too low !"));
		assertEquals("please install system engine", ShadowToast.getTextOfLatestToast());

		// the online engine (Chinese, Wi-Fi, its library present) offers the iFly component
		Locale.setDefault(Locale.CHINA);
		VoiceHost.lib("msc");
		VoiceHost.network(ConnectivityManager.TYPE_WIFI);
		// Reports a check that found no system engine, so the online engine decides what the check
		// button does.
		setting.doCheckFinished(null, null);
		// Drops activities started earlier, so the next started activity is the one from the check
		// button.
		shadowOf(activity).clearNextStartedActivities();
		activity.findViewById(R.id.btn_check).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.iflytek.speechcloud", view.getDataString());
		PackageInfo ifly = new PackageInfo();
		ifly.packageName = "com.iflytek.speechcloud";
		shadowOf(activity.getPackageManager()).installPackage(ifly);
		activity.findViewById(R.id.btn_check).performClick();
		// Once that package is installed, the check button starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// a system engine speaking English
		Locale.setDefault(Locale.US);
		VoiceHost.engine("com.a.tts");
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		// Reports a system engine with an English voice; the locale was already made available on
		// the TextToSpeech shadow.
		setting.doCheckFinished("com.a.tts", Arrays.asList("eng-USA"));
		// At full volume the play button shows no toast and speaks the edit text.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		ShadowToast.reset();
		activity.findViewById(R.id.btn_play).performClick();
		assertEquals(0, ShadowToast.shownToastCount());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("Hello", shadowOf(tts).getLastSpokenText());
		activity.findViewById(R.id.btn_stop).performClick();
		assertTrue(shadowOf(tts).isStopped());

		activity.findViewById(R.id.btn_setting).performClick();
		assertEquals(3, VoiceHost.list().getCount()); // system engine, language, rate
	}
}
