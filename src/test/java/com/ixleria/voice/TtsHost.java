package com.ixleria.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.ixleria.voice.ui.CheckActivity;

import java.io.File;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The host's part of speech under Robolectric: the platform TTS engine and the app's lib dir. */
public final class TtsHost {
	private TtsHost() {
	}

	/** Launches the CheckActivity the app asked for; the system engine speaks the default locale. */
	public static void finishCheck() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		Intent check;
		do {
			check = shadowOf(app).getNextStartedActivity();
		} while (!CheckActivity.class.getName().equals(check.getComponent().getClassName()));
		Robolectric.buildActivity(CheckActivity.class, check).setup();
		initEngines();
	}

	/** The platform reports onInit(SUCCESS) to each new TextToSpeech. */
	public static void initEngines() {
		TextToSpeech done = null;
		TextToSpeech tts;
		while ((tts = ShadowTextToSpeech.getLastTextToSpeechInstance()) != done) {
			done = tts;
			shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The installer's part: a native library file in the app's lib dir. */
	public static void addLib(String name) throws Exception {
		File lib = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir,
				"lib/lib" + name + ".so");
		lib.getParentFile().mkdirs();
		lib.createNewFile();
	}
}
