/*
 * Tests TtsSetting's settings dialogs, driven through VoiceHost helpers that pick list items,
 * press buttons and read the dialog shown. A proxy SettingCallback records each callback's method
 * name in mCalls, so a test can assert which changes were announced and in what order.
 * doCheckFinished supplies a check result (a recommended engine and voice list), which gives the
 * dialogs engines and languages to offer. One test covers how SpeechParams stores the speech
 * language in the "lyra_params" preferences.
 */
package com.ixleria.voice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.ixleria.TestHost;
import com.ixleria.voice.R;
import com.ixleria.voice.VoiceHost;
import com.ixleria.voice.speech.SpeechParams;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TtsSettingTest {
	private final Locale mLocale = Locale.getDefault();
	private final List<String> mCalls = new ArrayList<>();
	private Activity mActivity;
	private TtsSetting mSetting;

	@Before
	public void setUp() {
		TestHost.newProcess();
		mActivity = Robolectric.setupActivity(Activity.class);
		mSetting = TtsSetting.getInstance(mActivity);
		mSetting.addCallback((TtsSetting.SettingCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { TtsSetting.SettingCallback.class }, (p, m, a) -> {
					mCalls.add(m.getName());
					// Every callback method returns void, so returning null from the proxy is
					// enough.
					return null;
				}));
	}

	@After
	public void tearDown() {
		Locale.setDefault(mLocale);
	}

	@Test
	public void systemEngineLanguageAndRateDialogs() {
		// no language known yet, no engine installed: the language dialog leads to the no-engine warning
		mSetting.showSettingDlg(mActivity);
		// Item 1 of the main dialog leads to the language choice. With no language known, it shows
		// the set-tts-none message, whose positive button then gives the no-engine warning.
		VoiceHost.pick(1);
		assertEquals(mActivity.getString(R.string.lvoice_set_tts_none), VoiceHost.message());
		VoiceHost.button(com.ixleria.tools.R.id.btn_positive);
		assertEquals(mActivity.getString(R.string.lvoice_sys_no_engine), VoiceHost.message());

		VoiceHost.engine("com.a.tts");
		VoiceHost.engine("com.b.tts");
		mSetting.doCheckFinished("com.a.tts", Arrays.asList("eng-USA", "fra-FRA"));
		mCalls.clear();
		mSetting.showSettingDlg(mActivity);
		// With engines and a check result, the main dialog has three items: engine (0), language
		// (1) and rate (2). In the engine list, the recommended com.a.tts is checked at 0.
		assertEquals(3, VoiceHost.list().getCount());
		VoiceHost.pick(0);
		assertEquals(0, VoiceHost.list().getCheckedItemPosition());
		VoiceHost.pick(1);
		assertEquals("com.b.tts", mSetting.getParams().getSystemEngine());
		mSetting.showSettingDlg(mActivity);
		VoiceHost.pick(0);
		assertEquals(1, VoiceHost.list().getCheckedItemPosition());
		// The engine is now com.b.tts, checked at 1, so picking it again raises no second
		// onSystemEngineChanged.
		VoiceHost.pick(1); // the same engine again: nothing to tell

		mSetting.showSettingDlg(mActivity);
		VoiceHost.pick(1);
		// eng-USA is checked at 0 because it matches the current locale; picking fra-FRA stores
		// the three-letter Locale.
		assertEquals(0, VoiceHost.list().getCheckedItemPosition());
		VoiceHost.pick(1);
		assertEquals(new Locale("fra", "FRA"), mSetting.getLanguage());

		mSetting.showSettingDlg(mActivity);
		VoiceHost.pick(2);
		// The rate list has nine entries with 2 checked at first. Picking 5 sets the rate to 5,
		// and showRateDialog opens the same list directly with 5 checked.
		assertEquals(9, VoiceHost.list().getCount());
		assertEquals(2, VoiceHost.list().getCheckedItemPosition());
		VoiceHost.pick(5);
		assertEquals(5, mSetting.getRate());
		mSetting.showRateDialog(mActivity);
		assertEquals(5, VoiceHost.list().getCheckedItemPosition());
		// Each kind of change is announced exactly once, in the order it was made.
		assertEquals(Arrays.asList("onSystemEngineChanged", "onLanguageChanged", "onRateChanged"), mCalls);
	}

	@Test
	public void engineTypeDialogInChinese() throws Exception {
		Locale.setDefault(Locale.CHINA);
		VoiceHost.lib("lyrattsengine");
		mSetting.showSettingDlg(mActivity);
		assertEquals(mActivity.getString(R.string.lvoice_set_tts_engine) + " : "
				+ mActivity.getString(R.string.lvoice_set_tts_auto), VoiceHost.list().getAdapter().getItem(0));
		VoiceHost.pick(0);
		assertEquals(3, VoiceHost.list().getCount()); // auto, system, self-built
		assertEquals(0, VoiceHost.list().getCheckedItemPosition());
		VoiceHost.pick(2);
		// Position 2 in the type list is stored as engine type 4. Reopening shows it checked, and
		// picking it again sends no second onEngineTypeChanged.
		assertEquals(4, mSetting.getParams().getEngine());
		mSetting.showEngineTypeDialog(mActivity);
		assertEquals(2, VoiceHost.list().getCheckedItemPosition());
		VoiceHost.pick(2);
		assertEquals(Arrays.asList("onEngineTypeChanged"), mCalls);
	}

	@Test
	public void languageIsStoredAsLangCountry() {
		SpeechParams params = mSetting.getParams();
		SharedPreferences prefs = mActivity.getSharedPreferences("lyra_params", 0);
		params.setSpeechLang(Locale.ENGLISH);
		// The language is stored lower-case as "lang_country", so a locale without a country
		// leaves a trailing underscore.
		assertEquals("en_", prefs.getString("speech_lang", null));
		assertEquals(Locale.ENGLISH, params.getSpeechLang());
		prefs.edit().putString("speech_lang", "sr_rs_#Latn").commit();
		// A script suffix such as "#Latn" is dropped on reading, and a third part ("x" below)
		// becomes the variant.
		assertEquals(new Locale("sr", "RS"), params.getSpeechLang());
		prefs.edit().putString("speech_lang", "de_de_x").commit();
		assertEquals(new Locale("de", "DE", "x"), params.getSpeechLang());

		// choosing de-DE changes only the variant: nothing stored, nobody told
		mSetting.doCheckFinished(null, Arrays.asList("de-DE"));
		mCalls.clear();
		mSetting.showSettingDlg(mActivity);
		VoiceHost.pick(1);
		VoiceHost.pick(0);
		// de-DE differs from the stored de_de_x only in the variant, so the stored string stays as
		// it was.
		assertEquals("de_de_x", prefs.getString("speech_lang", null));
		assertTrue(mCalls.isEmpty());
	}
}
