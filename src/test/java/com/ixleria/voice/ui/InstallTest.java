/*
 * Tests installing engine data under the voice root. SpeechTools.checkInstall decides whether data
 * is needed. With UI it starts InstallActivity with "dir" and "force" extras; without UI it
 * installs in place. InstallActivity writes the files into that dir and finishes with RESULT_OK,
 * or with RESULT_CANCELED when there is nothing to do or no dir. InstallActivity.checkData reports
 * whether the data is already in place. setUp mounts external storage and switches to Chinese, and
 * tearDown restores the locale.
 */
package com.ixleria.voice.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.ixleria.TestHost;
import com.ixleria.voice.R;
import com.ixleria.voice.VoiceHost;
import com.ixleria.voice.speech.SpeechDefine;
import com.ixleria.voice.speech.SpeechParams;
import com.ixleria.voice.speech.SpeechTools;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
	private final Locale mLocale = Locale.getDefault();
	private Activity mCaller;
	private SpeechParams mParams;
	private String mRoot;
	private String mDir;

	@Before
	public void setUp() {
		TestHost.newProcess();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Locale.setDefault(Locale.CHINA);
		mCaller = Robolectric.setupActivity(Activity.class);
		mParams = new SpeechParams(mCaller);
		mRoot = mCaller.getFilesDir() + "/voice/";
		// The data directory is derived from the root; the install intent must carry exactly this
		// path.
		mDir = SpeechDefine.getTtsDataDir(mRoot);
	}

	@After
	public void tearDown() {
		Locale.setDefault(mLocale);
	}

	private int install(Intent intent) throws Exception {
		Activity activity = Robolectric.buildActivity(InstallActivity.class, intent).create().get();
		// InstallActivity is only created, then finishes on its own, so the result code is read
		// only after isFinishing turns true.
		TestHost.waitFor(activity::isFinishing);
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getResultCode();
	}

	private byte[] raw(int id) throws Exception {
		return mCaller.getResources().openRawResource(id).readAllBytes();
	}

	@Test
	public void installActivityInstallsTheEnginesData() throws Exception {
		VoiceHost.lib("lyrattsengine");
		VoiceHost.lib("bd_etts");
		VoiceHost.lib("bds");
		// With the built-in and both bd libraries present, the UI form returns true and launches
		// InstallActivity rather than installing itself, so checkData is still false at this
		// point.
		assertTrue(SpeechTools.checkInstall(mCaller, mParams, mRoot, true));
		Intent intent = shadowOf(mCaller).getNextStartedActivity();
		assertEquals(mDir, intent.getStringExtra("dir"));
		assertTrue(intent.getBooleanExtra("force", false));
		assertFalse(InstallActivity.checkData(mCaller, mParams, mDir));

		assertEquals(Activity.RESULT_OK, install(intent));
		assertTrue(new File(mDir, "data1").exists());
		// The installed .dat files must be byte-for-byte copies of the raw resources.
		assertArrayEquals(raw(R.raw.bd_etts_text), Files.readAllBytes(new File(mDir, "bd_etts_text.dat").toPath()));
		assertArrayEquals(raw(R.raw.bd_etts_speech_female),
				Files.readAllBytes(new File(mDir, "bd_etts_speech_female.dat").toPath()));
		assertTrue(InstallActivity.checkData(mCaller, mParams, mDir));

		// same version, data present: nothing to install
		assertFalse(SpeechTools.checkInstall(mCaller, mParams, mRoot, true));
		// Once the data is current, clearing "force" makes the activity cancel.
		assertEquals(Activity.RESULT_CANCELED, install(intent.putExtra("force", false)));
	}

	@Test
	public void installWithoutUiAndOutsideChinese() throws Exception {
		// Without UI, checkInstall writes data1 directly. No bd_etts text file appears because the
		// bd libraries are absent.
		assertTrue(SpeechTools.checkInstall(mCaller, mParams, mRoot, false));
		assertTrue(new File(mDir, "data1").exists());
		assertFalse(new File(mDir, "bd_etts_text.dat").exists()); // no Baidu engine here

		// createData does nothing outside Chinese, and still reports done
		Locale.setDefault(Locale.US);
		VoiceHost.lib("bd_etts");
		VoiceHost.lib("bds");
		Intent intent = new Intent(mCaller, InstallActivity.class).putExtra("dir", mDir).putExtra("force", true);
		assertEquals(Activity.RESULT_OK, install(intent));
		assertFalse(new File(mDir, "bd_etts_text.dat").exists());
		// Without a "dir" extra the activity cancels, even when forced.
		assertEquals(Activity.RESULT_CANCELED, install(new Intent(mCaller, InstallActivity.class).putExtra("force", true)));
	}
}
