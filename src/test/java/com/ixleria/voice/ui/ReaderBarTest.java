/*
 * Tests the screen-reader bar on AidActivity screens. Play reads the screen's views aloud one
 * after another through the bound voice service. Pause stops the timed advance, forward and
 * backward step one item and speak it, an incoming call pauses reading, and the X button clicks
 * the view being read. start() builds the activity and finishes the pending check so speaking can
 * begin. spoken() returns the whole list the last shadow TextToSpeech has said, so the assertions
 * index into that growing list, while ShadowLooper moves time forward.
 */
package com.ixleria.voice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixleria.TestHost;
import com.ixleria.news.ClassifyActivity;
import com.ixleria.voice.R;
import com.ixleria.voice.VoiceHost;
import com.ixleria.voice.serv.PlayerSupport;
import com.ixleria.voice.speech.SpeechParams;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The screen-reader bar of AidActivity screens. */
@RunWith(RobolectricTestRunner.class)
public class ReaderBarTest {
	private Activity mActivity;
	private ActivityController<? extends Activity> mController;

	@Before
	public void setUp() {
		TestHost.newProcess();
		TestHost.bindVoiceService();
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		// The check is finished before any button is pressed, so the first press already speaks.
		VoiceHost.finishCheck();
		mController = controller;
		mActivity = controller.get();
		return controller.get();
	}

	private void press(int id) {
		mActivity.findViewById(id).performClick();
		// Idling the main looper runs the work the click posted before the test looks at the
		// results.
		ShadowLooper.idleMainLooper();
	}

	private static List<String> spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	private CharSequence playDesc() {
		return mActivity.findViewById(R.id.lvoice_play).getContentDescription();
	}

	@Test
	public void readsTheScreenInOrder() {
		Application app = RuntimeEnvironment.getApplication();
		start(ClassifyActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		press(R.id.lvoice_play);
		assertEquals(Arrays.asList("Categories"), spoken());
		assertEquals("Pause", playDesc());
		// Within 500 ms the reader moves on to the next item by itself.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals("Back", spoken().get(1));

		press(R.id.lvoice_play); // pause
		assertEquals("Play", playDesc());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// While paused, two seconds pass and nothing new is spoken.
		assertEquals(2, spoken().size());

		press(R.id.lvoice_forward);
		press(R.id.lvoice_backward);
		press(R.id.lvoice_backward);
		// Forward speaks the item after "Back"; two backward presses return through "Back" to
		// "Categories", at indices 2 to 4.
		assertEquals(Arrays.asList("China", "Back", "Categories"), spoken().subList(2, 5));
		// the news screens show no X button
		assertEquals(View.GONE, mActivity.findViewById(R.id.lvoice_xbtn).getVisibility());

		// reading goes on to the last item and stops there
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// From "Categories" at index 4, reading runs through indices 5 to 11, ends on the last
		// item and flips the button back to Play; pressing play again starts over at the first
		// item.
		assertEquals(Arrays.asList("Back", "China", "World", "Society", "Entertainment", "Sports",
				"Technology"), spoken().subList(5, 12));
		assertEquals("Play", playDesc());
		press(R.id.lvoice_play);
		assertEquals("Categories", spoken().get(12));

		// a call stops reading
		shadowOf(mActivity.getSystemService(TelephonyManager.class))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
		assertEquals("Play", playDesc());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// After the ringing call, two seconds add nothing, so the count stays at 13.
		assertEquals(13, spoken().size());

		// backward on a screen that now shows fewer items than the index last read
		for (int i = 0; i < 7; i++) {
			// Seven presses from "Categories" speak Back through Technology, filling indices 13 to
			// 19.
			press(R.id.lvoice_forward);
		}
		assertEquals("Technology", spoken().get(19));
		mActivity.findViewById(com.ixleria.news.R.id.list_classify).setVisibility(View.GONE);
		press(R.id.lvoice_backward);
		// With the list hidden, backward from an index past the items still shown speaks "Back"
		// instead of failing.
		assertEquals("Back", spoken().get(20));

		// once closed, the screen no longer stops other speech when a call comes in
		mController.pause().stop().destroy();
		PlayerSupport player = PlayerSupport.getInstance();
		assertTrue(player.speak("after", "test"));
		shadowOf(mActivity.getSystemService(TelephonyManager.class))
				.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "1");
		assertTrue(player.isSpeaking());
	}

	/** An AidActivity that keeps the enter (X) button, which the news screens hide. */
	public static class EnterScreen extends AidActivity {
		int mClicks;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Button go = new Button(this);
			go.setText("Go");
			go.setOnClickListener(v -> mClicks++);
			((ViewGroup) findViewById(R.id.layout_real_activity)).addView(go);
			initPlayer(null, new SpeechParams(this), null);
		}
	}

	@Test
	public void xButtonClicksTheCurrentView() {
		EnterScreen screen = start(EnterScreen.class, null);
		View x = screen.findViewById(R.id.lvoice_xbtn);
		assertEquals(View.VISIBLE, x.getVisibility());
		// X stays disabled until reading reaches a view. After "Go" is spoken it is enabled; one
		// press clicks Go once and disables X again.
		assertFalse(x.isEnabled());
		press(R.id.lvoice_play);
		assertEquals(Arrays.asList("Go"), spoken());
		assertTrue(x.isEnabled());
		press(R.id.lvoice_xbtn);
		assertEquals(1, screen.mClicks);
		assertFalse(x.isEnabled());
	}
}
