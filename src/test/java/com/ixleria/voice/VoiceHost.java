/*
 * Static helpers that set up the Robolectric host for the voice tests. They register TTS engines
 * with the package manager, create native library files, set the active network, finish the app's
 * engine check, and report onInit to new TextToSpeech objects. They also find, click and read the
 * latest DialogBuilder dialog. The dialog helpers idle the main looper before and after acting, so
 * that dialogs posted by earlier steps are showing and the effects of a click have run when
 * control returns.
 */
package com.ixleria.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.TextView;

import com.ixleria.voice.ui.CheckActivity;

import java.io.File;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The host's parts the voice tests share: installed TTS engines, engine libraries, the shown dialogs. */
public final class VoiceHost {
	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private VoiceHost() {
	}

	/** An installed TTS engine: its activity answers CHECK_TTS_DATA, its service is a TTS service. */
	public static void engine(String pkg) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Registers an activity that handles ACTION_CHECK_TTS_DATA and a service that handles the
		// TTS service action, both inside the given package.
		ComponentName check = new ComponentName(pkg, pkg + ".Check");
		pm.addActivityIfNotPresent(check);
		pm.addIntentFilterForActivity(check, new IntentFilter(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA));
		ComponentName service = new ComponentName(pkg, pkg + ".Service");
		pm.addServiceIfNotPresent(service);
		IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
		// The DEFAULT category is added to the service filter as well, so lookups that require
		// that category still find the engine.
		filter.addCategory("android.intent.category.DEFAULT");
		pm.addIntentFilterForService(service, filter);
	}

	/** Launches the CheckActivity the app asked for; the system engine speaks the default locale. */
	public static void finishCheck() {
		Application app = RuntimeEnvironment.getApplication();
		// The default locale is made available before the check runs, so the engine it builds can
		// speak that locale.
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		Intent check;
		// Discards other started activities until the CheckActivity intent comes up. It must run
		// only after the app has started CheckActivity, since getNextStartedActivity returns null
		// once the list is empty.
		do {
			check = shadowOf(app).getNextStartedActivity();
		} while (!CheckActivity.class.getName().equals(check.getComponent().getClassName()));
		// Builds the activity with the app's own intent, so it sees the extras the app sent.
		Robolectric.buildActivity(CheckActivity.class, check).setup();
		initEngines();
	}

	/** The platform reports onInit(SUCCESS) to each new TextToSpeech. */
	public static void initEngines() {
		TextToSpeech done = null;
		TextToSpeech tts;
		// Repeats until the latest instance stops changing, because an onInit can create another
		// TextToSpeech that also needs its own SUCCESS.
		while ((tts = ShadowTextToSpeech.getLastTextToSpeechInstance()) != done) {
			done = tts;
			shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			// Idling after each onInit runs the work that callback posted before the next instance
			// is checked.
			ShadowLooper.idleMainLooper();
		}
	}

	/** A native engine library the app finds under <dataDir>/lib (libNAME.so). */
	public static void lib(String name) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File dir = new File(app.getApplicationInfo().dataDir, "lib");
		dir.mkdirs();
		// The library file is created empty, and mkdirs creates the lib directory first.
		new File(dir, "lib" + name + ".so").createNewFile();
	}

	/** The active network: a ConnectivityManager.TYPE_*, or -1 for none. */
	public static void network(int type) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// A negative type sets no active network at all. Any other type is reported as fully
		// connected.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	public static Dialog dialog() {
		// Runs the pending main-looper work first, so that a dialog posted by the last action is
		// the latest one.
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	/** The rows of the latest DialogBuilder dialog. */
	public static ListView list() {
		return (ListView) dialog().findViewById(com.ixleria.tools.R.id.list);
	}

	public static String message() {
		return ((TextView) dialog().findViewById(com.ixleria.tools.R.id.txt_msg)).getText().toString();
	}

	public static void pick(int row) {
		ListView list = list();
		// Passes the row's child view as well as its position, so the row must already be laid
		// out.
		list.performItemClick(list.getChildAt(row), row, row);
		ShadowLooper.idleMainLooper();
	}

	/** Clicks a button of the latest dialog (com.ixleria.tools.R.id.btn_positive / btn_negative). */
	public static void button(int id) {
		dialog().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}
}
