/*
 * Checks that PlayerSupport speaks through the TextToSpeech that VoiceService builds, and that it
 * reports its status changes to a listener. Covered here are retries while the engine check runs,
 * refusal before the service connects, wrapping of utterance ids, interruption of one sentence by
 * the next, and freeing of the speaker after a stop. Each test starts from a fresh process with
 * the service bound. The listener records every event as a string, so a test can assert the whole
 * sequence in order.
 */
package com.ixleria.voice.serv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.speech.tts.TextToSpeech;

import com.ixleria.TestHost;
import com.ixleria.voice.VoiceHost;
import com.ixleria.voice.speech.SpeechParams;
import com.ixleria.voice.ui.CheckActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** PlayerSupport speaks through the Speech built once VoiceService is bound. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSupportTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Listener events in the order they arrived, such as "speaking true" or "completed false true
	 * news".
	 */
	private final List<String> mHeard = new ArrayList<>();
	private PlayerSupport mSupport;

	@Before
	public void setUp() {
		TestHost.newProcess();
		TestHost.bindVoiceService();
		mSupport = PlayerSupport.getInstance();
		mSupport.addStatusListener(new PlayerSupport.OnStatusListener() {
			public void onSpeakingStatusChanged(boolean speaking) {
				mHeard.add("speaking " + speaking);
			}

			public void onCurrentEngineChanged(int engine) {
				mHeard.add("engine " + engine);
			}

			public void onUpdateWait(boolean wait) {
				mHeard.add("wait " + wait);
			}

			public void onPlayCompleted(boolean stop, boolean success, String caller) {
				mHeard.add("completed " + stop + " " + success + " " + caller);
			}
		});
		// Idling after init runs the work init posted, which includes starting the engine check
		// that finishCheck later completes.
		mSupport.init(mApp, new SpeechParams(mApp), 0);
		ShadowLooper.idleMainLooper();
	}

	private static TextToSpeech tts() {
		return ShadowTextToSpeech.getLastTextToSpeechInstance();
	}

	@Test
	public void speaksOnceTheEngineHasLoaded() {
		// the engine is still being checked: the sentence waits and is retried every 500 ms
		assertTrue(mSupport.speak(" Good\r\n morning ", "news"));
		// While the engine check runs, speak accepts the sentence and already counts as speaking.
		assertTrue(mSupport.isSpeaking());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		VoiceHost.finishCheck();
		assertEquals(Arrays.asList("speaking true", "engine 1"), mHeard);
		// The engine has loaded, but the sentence is still queued for the next retry.
		assertTrue(shadowOf(tts()).getSpokenTextList().isEmpty());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// The line break and the spaces around it become one space, and the ends are trimmed: "
		// Good\r\n morning " is spoken as "Good morning".
		assertEquals(Arrays.asList("Good morning"), shadowOf(tts()).getSpokenTextList());
		assertEquals(Arrays.asList("speaking true", "engine 1", "completed false true news",
				"wait false"), mHeard);
	}

	// Before the service connects, and for no sentence, speak refuses; the speaker comes with the service.
	@Test
	public void refusesUntilTheServiceConnects() {
		TestHost.newProcess();
		PlayerSupport support = PlayerSupport.getInstance();
		support.init(mApp, new SpeechParams(mApp), 0);
		// Before the service connects, speak returns false and the sentence is dropped; only
		// "late" is spoken afterwards.
		assertFalse(support.speak("early", "news"));
		ShadowLooper.idleMainLooper();
		VoiceHost.finishCheck();
		assertFalse(support.speak(null, "news"));
		assertTrue(support.speak("late", "news"));
		assertEquals(Arrays.asList("late"), shadowOf(tts()).getSpokenTextList());
	}

	@Test
	public void staleCompletionsStopAndIdleFree() {
		VoiceHost.finishCheck();
		// ids wrap from 32767 to 0
		ReflectionHelpers.setField(mSupport, "mId", 32766);
		mSupport.speak("one", "a");
		mSupport.speak("two", "b");
		assertEquals("0", ShadowTextToSpeech.getLastParams()
				.getString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID));
		ShadowLooper.idleMainLooper();
		// The second sentence stops the first, which is reported as a stopped completion carrying
		// caller "b". Then "two" completes normally.
		assertEquals(Arrays.asList("engine 1", "speaking true", "completed true true b", "wait false",
				"completed false true b", "wait false"), mHeard);

		// no free while speaking; after a stop the speaker is freed 60 s later
		mSupport.freeSpeakerLater();
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertTrue(mSupport.isAvailable());
		mSupport.stopSpeak();
		mSupport.freeSpeakerLater();
		// After stopSpeak the free comes at exactly 60 s. At 59 s the speaker is still there; one
		// more second frees it and shuts down the TextToSpeech.
		ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
		assertTrue(mSupport.isAvailable());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(mSupport.isAvailable());
		assertTrue(shadowOf(tts()).isShutdown());

		// the next sentence builds a new Speech, which asks for a new check
		mSupport.speak("three", "c");
		// The check shows up as a started CheckActivity.
		assertEquals(CheckActivity.class.getName(),
				shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
	}
}
