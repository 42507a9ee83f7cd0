/*
 * Tests which engine type TtsSetting picks, based on the default locale, the native libraries
 * VoiceHost makes present, a check result and a stored type, and that Speech speaks through that
 * engine. speak() builds a Speech, finishes the check and speaks once. It then runs the main
 * looper so the completion arrives, and frees the engine. It returns what the shadow system
 * TextToSpeech was asked to say, so an empty list means some other engine did the speaking. The
 * tests change the JVM default locale, so tearDown restores it.
 */
package com.ixleria.voice.speech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.ixleria.TestHost;
import com.ixleria.voice.VoiceHost;
import com.ixleria.voice.ui.TtsSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** The engine choice, and speaking through the engine that is present. */
@RunWith(RobolectricTestRunner.class)
public class SpeechEngineTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	private final Locale mLocale = Locale.getDefault();
	/**
	 * Collects "id error" strings from onSpeakCompleted, so a clean completion reads like "3
	 * null".
	 */
	private final List<String> mHeard = new ArrayList<>();

	@Before
	public void setUp() {
		TestHost.newProcess();
	}

	@After
	public void tearDown() {
		Locale.setDefault(mLocale);
	}

	/** Builds an engine as the player does (the check comes first) and speaks through it. */
	private List<String> speak(String text, int id) {
		Speech speech = new Speech(mApp, 0);
		speech.setSpeechListener(new SpeechDefine.SpeechListener() {
			public void onSpeakCompleted(int id, String error) {
				mHeard.add(id + " " + error);
			}

			public void onStatusChanged() {
			}

			public void onLoadingFinished(boolean ok) {
			}

			public void onSet() {
			}
		});
		VoiceHost.finishCheck();
		// Anything heard before this point is dropped, so only the speak below is counted.
		mHeard.clear();
		assertTrue(speech.speak(text, id));
		ShadowLooper.idleMainLooper();
		// Exactly one completion, carrying the given id and a null error.
		assertEquals(Arrays.asList(id + " null"), mHeard);
		speech.freeAll();
		// Once freeAll has run, the same Speech refuses to speak.
		assertFalse(speech.speak(text, id));
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	private int current() {
		return TtsSetting.getInstance(mApp).getCurrentEngine();
	}

	@Test
	public void speaksThroughTheEnginePresent() throws Exception {
		// The rate is stored through a separate SpeechParams before the Speech is built. The
		// very-fast rate reaches the system engine as KEY_PARAM_RATE 160, read by reflection from
		// the shadow's private mParams bundle.
		new SpeechParams(mApp).setSpeechRate(SpeechDefine.TTS_RATE_VERY_FAST);
		assertEquals(Arrays.asList("hello"), speak("hello", 3));
		Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
		assertEquals(160, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
		// In these tests, type 1 is the system engine. Type 4 is chosen for Chinese when no other
		// library is present, 2 once msc is present, and 3 once both bd_etts and bds are.
		assertEquals(1, current());

		// Chinese: the built-in engine is chosen, but without liblyrattsengine the system one speaks
		Locale.setDefault(Locale.CHINA);
		assertEquals(Arrays.asList("你好"), speak("你好", 4));
		assertEquals(4, current());

		// the iFly and Baidu stand-ins speak where their libraries are present
		VoiceHost.lib("msc");
		// Nothing reaches the system TextToSpeech, yet speak() still saw one completion, so type 2
		// spoke.
		assertEquals(Arrays.asList(), speak("在线", 5));
		assertEquals(2, current());
		VoiceHost.lib("bd_etts");
		VoiceHost.lib("bds");
		assertEquals(Arrays.asList(), speak("离线", 6));
		assertEquals(3, current());
	}

	private int calc() {
		TtsSetting.getInstance(mApp).calcCurrentEngine(mApp, 1);
		return current();
	}

	@Test
	public void choosesTheEngine() throws Exception {
		Locale.setDefault(Locale.CHINA);
		// Libraries added by VoiceHost.lib stay present, so each calc() below sees every library
		// added before it.
		int none = calc();
		VoiceHost.lib("msc");
		int ifly = calc();
		VoiceHost.lib("lyrattsengine");
		int local = calc();
		VoiceHost.lib("bd_etts");
		int halfBaidu = calc();
		VoiceHost.lib("bds");
		int baidu = calc();
		// the check recommended a system engine
		TtsSetting.getInstance(mApp).doCheckFinished("com.example.tts", null);
		int system = calc();
		// a stored engine type wins, except outside Chinese
		new SpeechParams(mApp).setEngine(SpeechDefine.ENGINE_IFLY);
		int stored = calc();
		Locale.setDefault(Locale.US);
		// Traced in order: no library gives 4; msc gives 2; adding lyrattsengine gives 4 again,
		// ahead of msc; bd_etts alone changes nothing (4); adding bds gives 3; a system engine
		// named by the check gives 1; a stored ENGINE_IFLY gives 2; under Locale.US the stored
		// type is ignored and the result is 1.
		assertArrayEquals(new int[] {4, 2, 4, 4, 3, 1, 2, 1},
				new int[] {none, ifly, local, halfBaidu, baidu, system, stored, calc()});
	}
}
