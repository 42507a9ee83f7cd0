/*
 * Drives BrowserActivity under Robolectric through its reading, URL-bar and install paths. Before
 * each test, setUp resets the host process through TestHost and binds the voice service. The start
 * helper launches the browser with the extras the catalog screen sends and answers the engine
 * check it requests. finishPage then stands in for the WebView's callbacks so that the page body
 * reaches the parser. The tests step the speech bar through segments, pausing, an incoming call
 * and closing, then exercise the menu key, URL bar, copy and share dialog and header buttons. The
 * last test shows when the voice-data install screen is forced.
 */
package com.ixleria.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixleria.TestHost;
import com.ixleria.voice.serv.PlayerSupport;
import com.ixleria.voice.ui.CheckActivity;
import com.ixleria.voice.ui.InstallActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
	/**
	 * start reads activity launches from this application's shadow, so launches made by both the
	 * browser and the checker are drained there.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Only the last activity built by start is kept here, and readsTheFinishedPageAloud uses it to
	 * run pause, stop and destroy on that browser.
	 */
	private ActivityController<BrowserActivity> mController;

	@Before
	public void setUp() {
		TestHost.newProcess();
		TestHost.bindVoiceService();
		// Marks the default locale as available on the shadow TextToSpeech, so the engine's
		// language check does not fail.
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
	}

	/** Starts the browser as CatalogActivity does; the host runs the engine check it asks for. */
	private BrowserActivity start(String path) {
		// usr_input false keeps the URL bar hidden, as urlBarMenuAndHeaderButtons asserts, and
		// data_dir points into the app's files directory.
		Intent intent = new Intent(mApp, BrowserActivity.class).putExtra("usr_input", false)
				.putExtra("data_dir", mApp.getFilesDir() + "/browser/");
		// With no path, the browser loads its built-in start page, which the second test checks.
		if (path != null) {
			intent.putExtra("path", path);
		}
		// setup runs create, start, resume and visible, so the WebView and the speech bar exist
		// when it returns.
		mController = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
		BrowserActivity a = mController.get();
		// Runs posted work so that the engine-check request has been started before the loop below
		// drains the started intents.
		ShadowLooper.idleMainLooper();
		Intent next;
		// Every queued launch is consumed, but only a CheckActivity launch is acted on; any other
		// intent is dropped.
		while ((next = shadowOf(mApp).getNextStartedActivity()) != null) {
			if (CheckActivity.class.getName().equals(next.getComponent().getClassName())) {
				Robolectric.buildActivity(CheckActivity.class, next).setup();
				initLastTts(); // the checker's engine answers, then the chosen engine
				initLastTts();
			}
		}
		return a;
	}

	/**
	 * Reports a successful init on whichever TextToSpeech was created most recently, then lets the
	 * work that follows it run on the main looper.
	 */
	private static void initLastTts() {
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener()
				.onInit(TextToSpeech.SUCCESS);
		ShadowLooper.idleMainLooper();
	}

	/** The WebView's part: page finished, title, then the page's JavaScript prompt. */
	private static boolean finishPage(WebView web, String url, String body) {
		// Order matters: the prompt-injecting loadUrl happens on page finish, and the title shown
		// in txt_title and used in share text comes from onReceivedTitle.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page title");
		// JsPromptResult.getResult() is true only after confirm() is called, so this returns true
		// only when the chrome client both claims the prompt and confirms it.
		JsPromptResult result = new JsPromptResult(r -> { });
		return shadowOf(web).getWebChromeClient().onJsPrompt(web, url, "android.parse", body, result)
				&& result.getResult();
	}

	@Test
	public void readsTheFinishedPageAloud() {
		BrowserActivity a = start("http://127.0.0.1:1/news.html");
		WebView web = a.findViewById(R.id.webview);
		assertEquals("http://127.0.0.1:1/news.html", shadowOf(web).getLastLoadedUrl());
		// The body yields the segments Head, one, two and three: the script is dropped and the br
		// splits the first paragraph.
		assertTrue(finishPage(web, "http://127.0.0.1:1/news.html",
				"<h1>Head</h1><script>var s;</script><p>one<br>two</p><p>three</p>"));
		// After onPageFinished the browser loads a javascript URL that calls prompt with the
		// android.parse message, which is how the body reaches onJsPrompt.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("prompt('android.parse'"));
		assertEquals("Page title", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());

		a.findViewById(com.ixleria.voice.R.id.play_show_bar).performClick();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("Head", shadowOf(tts).getLastSpokenText());
		View play = a.findViewById(com.ixleria.voice.R.id.lvoice_play);
		// While speaking, the play button's content description switches to the pause text.
		assertEquals(a.getString(com.ixleria.voice.R.string.lvoice_desc_pause), play.getContentDescription());
		// Trace: Head is spoken, forward gives one, forward gives two, and backward returns to
		// one, so the spoken list grows to Head, one, two, one.
		a.findViewById(com.ixleria.voice.R.id.lvoice_forward).performClick();
		a.findViewById(com.ixleria.voice.R.id.lvoice_forward).performClick();
		a.findViewById(com.ixleria.voice.R.id.lvoice_backward).performClick();
		assertEquals("one", shadowOf(tts).getLastSpokenText());
		// Each finished segment moves on to the next, to the end of the page.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("Head", "one", "two", "one", "two", "three"),
				shadowOf(tts).getSpokenTextList());
		// At the end of the page the button's description returns to the play text.
		assertEquals(a.getString(com.ixleria.voice.R.string.lvoice_desc_play), play.getContentDescription());

		play.performClick(); // play again from the last segment
		// The seventh entry is three again, because playback resumes at the last segment instead
		// of restarting.
		assertEquals(7, shadowOf(tts).getSpokenTextList().size());
		play.performClick(); // pause
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Pausing stops the engine, and no further segment is queued during the idle time.
		assertEquals(7, shadowOf(tts).getSpokenTextList().size());
		assertTrue(shadowOf(tts).isStopped());

		// Resuming speaks an eighth entry; the ringing call then stops it and resets the button to
		// play.
		play.performClick();
		shadowOf(a.getSystemService(TelephonyManager.class))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(8, shadowOf(tts).getSpokenTextList().size());
		assertTrue(shadowOf(tts).isStopped());
		assertEquals(a.getString(com.ixleria.voice.R.string.lvoice_desc_play), play.getContentDescription());

		// Body not handed over: the page is fetched, and a failure gives the toast.
		assertTrue(finishPage(web, "http://127.0.0.1:1/gone.html", null));
		// The fetch of gone.html fails, so the browser reports the parse-error string as a toast.
		assertEquals(a.getString(R.string.lbrowser_parse_error), ShadowToast.getTextOfLatestToast());

		// Once closed, the browser no longer stops other speech when a call comes in.
		mController.pause().stop().destroy();
		PlayerSupport player = PlayerSupport.getInstance();
		assertTrue(player.speak("after", "test"));
		shadowOf(a.getSystemService(TelephonyManager.class))
				.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
		assertTrue(player.isSpeaking());
	}

	@Test
	public void urlBarMenuAndHeaderButtons() {
		BrowserActivity a = start(null);
		WebView web = a.findViewById(R.id.webview);
		// With no path extra the browser loads its built-in start page.
		assertEquals("http://www.baidu.com/", shadowOf(web).getLastLoadedUrl());
		View bar = a.findViewById(R.id.layout_edit);
		assertEquals(View.GONE, bar.getVisibility());
		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		// Four menu presses followed by one second of looper time leave the bar hidden and open
		// the speech settings dialog, whose title is read below.
		for (int i = 0; i < 4; i++) {
			a.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		}
		// The delayed handling of the menu presses runs only when the looper is advanced.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, bar.getVisibility());
		TextView dlgTitle = ShadowDialog.getLatestDialog().findViewById(com.ixleria.tools.R.id.txt_title);
		assertEquals("Speech settings", dlgTitle.getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		for (int i = 0; i < 5; i++) {
			a.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The next five presses show the URL bar instead of a dialog.
		assertEquals(View.VISIBLE, bar.getVisibility());

		EditText edit = a.findViewById(R.id.edit_url);
		View search = a.findViewById(R.id.btn_search);
		edit.setText("");
		search.performClick();
		// An empty field only raises a toast; nothing is loaded.
		assertEquals("please input url", ShadowToast.getTextOfLatestToast());
		edit.setText("127.0.0.1:1/a.html");
		search.performClick();
		assertEquals("http://127.0.0.1:1/a.html", shadowOf(web).getLastLoadedUrl());
		edit.setText("HTTPS://127.0.0.1:1/b.html");
		search.performClick();
		// The scheme check ignores case, and a URL that already has a scheme is loaded exactly as
		// typed.
		assertEquals("HTTPS://127.0.0.1:1/b.html", shadowOf(web).getLastLoadedUrl());

		finishPage(web, "http://127.0.0.1:1/b.html", "<p>x</p>");
		a.findViewById(R.id.btn_more).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(com.ixleria.tools.R.id.list);
		list.performItemClick(null, 0, 0);
		// The shared text is the title and the URL passed to onPageFinished, not the HTTPS URL
		// typed above.
		String shared = "Page title\nhttp://127.0.0.1:1/b.html";
		assertEquals(shared, a.getSystemService(ClipboardManager.class).getPrimaryClip()
				.getItemAt(0).getText().toString());
		assertEquals(a.getString(R.string.lbrowser_copy_ok), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btn_more).performClick();
		list = ShadowDialog.getLatestDialog().findViewById(com.ixleria.tools.R.id.list);
		// Row 1 of the same dialog shares the text through a chooser wrapping a SEND intent
		// carrying EXTRA_TEXT.
		list.performItemClick(null, 1, 1);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(shared, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
				.getStringExtra(Intent.EXTRA_TEXT));
		// BrowserTools.doShare also works from the application context and starts a chooser there.
		BrowserTools.doShare(mApp, shared);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(mApp).getNextStartedActivity().getAction());

		// The return button goes back in the WebView history when it can, and finishes the
		// activity only when there is no history.
		shadowOf(web).setCanGoBack(true);
		a.findViewById(R.id.btn_return).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(a.isFinishing());
		shadowOf(web).setCanGoBack(false);
		a.findViewById(R.id.btn_return).performClick();
		assertTrue(a.isFinishing());
		BrowserActivity b = start("http://127.0.0.1:1/");
		// btn_right finishes the browser whatever its history holds.
		b.findViewById(R.id.btn_right).performClick();
		assertTrue(b.isFinishing());
		// A caller that asks for the URL bar gets it at once.
		Intent typed = new Intent(mApp, BrowserActivity.class).putExtra("usr_input", true);
		assertEquals(View.VISIBLE, Robolectric.buildActivity(BrowserActivity.class, typed).create().get()
				.findViewById(R.id.layout_edit).getVisibility());
	}

	@Test
	public void missingVoiceDataStartsInstall() throws Exception {
		// The install directory is derived from data_dir: /sdcard/voice/ plus .data/ gives
		// /sdcard/voice/.data/.
		Intent intent = new Intent(mApp, BrowserActivity.class).putExtra("path", "http://127.0.0.1:1/")
				.putExtra("data_dir", "/sdcard/voice/");
		// No native engine libraries: no voice data is needed.
		Activity a = Robolectric.buildActivity(BrowserActivity.class, intent).create().get();
		// Without the native engine libraries, onCreate starts nothing for result.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		// With the Baidu libraries present but no voice data, InstallActivity is forced.
		File lib = new File(mApp.getApplicationInfo().dataDir, "lib");
		// The stub libraries are created under the app's data lib directory and removed right
		// after create, because the check runs in onCreate.
		lib.mkdirs();
		new File(lib, "libbd_etts.so").createNewFile();
		new File(lib, "libbds.so").createNewFile();
		a = Robolectric.buildActivity(BrowserActivity.class, intent).create().get();
		new File(lib, "libbd_etts.so").delete();
		new File(lib, "libbds.so").delete();
		Intent install = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());
		assertEquals("/sdcard/voice/.data/", install.getStringExtra("dir"));
		// force is true, so the install screen is required rather than offered.
		assertTrue(install.getBooleanExtra("force", false));
	}
}
