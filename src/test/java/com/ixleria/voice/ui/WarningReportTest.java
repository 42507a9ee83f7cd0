/*
 * Tests the warnings Speech.checkPlayer shows before playing, and what each dialog's buttons do.
 * warning() asserts that checkPlayer refused and returns the message shown. activity() registers
 * activities in the shadow package manager so that intents such as the market search or the TTS
 * settings resolve. started() reads the data URI of the next launched activity. mReplays counts
 * doPlayCurrentAgain calls, which the continue choice triggers.
 */
package com.ixleria.voice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.CheckBox;

import com.ixleria.TestHost;
import com.ixleria.voice.R;
import com.ixleria.voice.VoiceHost;
import com.ixleria.voice.speech.Speech;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WarningReportTest {
	private static final int POSITIVE = com.ixleria.tools.R.id.btn_positive;
	private final Locale mLocale = Locale.getDefault();
	private Activity mActivity;
	private Speech mPlayer;
	private TtsSetting mSetting;
	private int mReplays;

	@Before
	public void setUp() {
		TestHost.newProcess();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mActivity = Robolectric.setupActivity(Activity.class);
		mPlayer = new Speech(mActivity, 1);
		mPlayer.setCallback(new Speech.SpeechCallback() {
			public void onEngineChanged() {
			}

			public void doPlayCurrentAgain() {
				mReplays++;
			}
		});
		mSetting = mPlayer.getSetting();
	}

	@After
	public void tearDown() {
		Locale.setDefault(mLocale);
	}

	private String warning() {
		assertFalse(mPlayer.checkPlayer());
		return VoiceHost.message();
	}

	private void activity(String pkg, String cls, IntentFilter filter) {
		ShadowPackageManager pm = shadowOf(mActivity.getPackageManager());
		pm.addActivityIfNotPresent(new ComponentName(pkg, cls));
		pm.addIntentFilterForActivity(new ComponentName(pkg, cls), filter);
	}

	private void market() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("market");
		activity("com.market", "com.market.Main", filter);
	}

	private String started() {
		return shadowOf(mActivity).getNextStartedActivity().getDataString();
	}

	@Test
	public void systemEngineWarnings() {
		mSetting.doCheckFinished(null, null); // the check found nothing: the system engine is used
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The storage check comes first: removed storage gives this warning before any engine is
		// looked at.
		assertEquals(mActivity.getString(R.string.ltools_without_sdcard), warning());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		assertEquals(mActivity.getString(R.string.lvoice_sys_no_engine), warning());
		VoiceHost.button(POSITIVE);
		// With no market activity registered, the positive button only shows a toast. After
		// market() registers one, the same warning opens the market search for tts.
		assertEquals(mActivity.getString(com.ixleria.tools.R.string.ltools_without_market), ShadowToast.getTextOfLatestToast());
		market();
		warning();
		VoiceHost.button(POSITIVE);
		assertEquals("market://search?q=tts", started());

		VoiceHost.engine("com.a.tts");
		// An installed engine with no voice result gives a warning that quotes the US display
		// name; its positive button opens the three-item settings dialog.
		assertTrue(warning().contains("\"" + Locale.US.getDisplayName() + "\""));
		VoiceHost.button(POSITIVE);
		assertEquals(3, VoiceHost.list().getCount()); // the settings dialog

		mSetting.doCheckFinished("com.a.tts", Arrays.asList("eng-USA"));
		assertEquals(mActivity.getString(R.string.lvoice_sys_need_checked1) + " com.a.tts "
				+ mActivity.getString(R.string.lvoice_sys_need_checked2), warning());
		VoiceHost.button(POSITIVE);
		// With no TTS settings activity to open, the positive button gives this message; once one
		// is registered, it launches that activity instead.
		assertEquals(mActivity.getString(R.string.lvoice_without_tts_setting), VoiceHost.message());
		String settings = "com.android.settings.Settings$TextToSpeechSettingsActivity";
		activity("com.android.settings", settings, new IntentFilter("android.intent.action.MAIN"));
		warning();
		VoiceHost.button(POSITIVE);
		assertEquals(settings, shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlineEngineWarningsAndRecommendation() throws Exception {
		Locale.setDefault(Locale.CHINA);
		VoiceHost.lib("msc");
		VoiceHost.network(ConnectivityManager.TYPE_WIFI);
		mSetting.doCheckFinished(null, null); // automatic type, Wi-Fi: the online engine
		assertEquals(2, mSetting.getCurrentEngine());

		market();
		// checkPlayer passes here but opens a recommendation dialog. Checking its hide box and
		// pressing positive opens the market details page.
		assertTrue(mPlayer.checkPlayer());
		Dialog recommend = VoiceHost.dialog();
		((CheckBox) recommend.findViewById(com.ixleria.tools.R.id.check_hide)).setChecked(true);
		VoiceHost.button(POSITIVE);
		assertEquals("market://details?id=com.iflytek.speechcloud", started());
		mPlayer.resetRecommend();
		assertTrue(mPlayer.checkPlayer());
		// After resetRecommend, checkPlayer passes without showing a new dialog, so the last
		// dialog is still the old one.
		assertSame(recommend, VoiceHost.dialog()); // "don't show again" was checked

		VoiceHost.network(-1);
		// Without a network, the online engine gives this warning; its positive button opens the
		// three-item engine-type list.
		assertEquals(mActivity.getString(R.string.lvoice_online_without_net), warning());
		VoiceHost.button(POSITIVE);
		assertEquals(3, VoiceHost.list().getCount()); // engine types: auto, system, online

		VoiceHost.network(ConnectivityManager.TYPE_MOBILE);
		assertEquals(mActivity.getString(R.string.lvoice_online_without_wifi), warning());
		VoiceHost.button(com.ixleria.tools.R.id.btn_negative); // continue
		// On mobile data, choosing to continue calls doPlayCurrentAgain once, and checkPlayer then
		// passes without another warning.
		assertEquals(1, mReplays);
		assertTrue(mPlayer.checkPlayer());
	}
}
