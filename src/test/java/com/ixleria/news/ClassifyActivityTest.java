/*
 * Covers ClassifyActivity, the category grid that is also the launcher, and its ClassifyData
 * singleton. The first test goes from the launcher into a feed and a nested sub-category screen
 * and back, checking the extras passed at each step. The second reads ClassifyData getters for
 * feed items, sub-category items and out-of-range positions. setUp clears the NewsTools data path,
 * because the launcher screen is the one that sets it.
 */
package com.ixleria.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.ixleria.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClassifyActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestHost.newProcess();
		NewsTools.setDataPath(null);
		TestHost.bindVoiceService();
	}

	private static ClassifyActivity start(Intent intent) {
		return Robolectric.buildActivity(ClassifyActivity.class, intent).setup().get();
	}

	private static String text(ClassifyActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// The launcher grid, a feed tap, a sub-category tap into the nested screen, return, menu.
	@Test
	public void categoryScreen() {
		// The package's launch intent resolves to this activity, so the test starts from the real
		// launcher entry.
		ClassifyActivity main = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		GridView grid = main.findViewById(R.id.list_classify);
		assertEquals("Categories", text(main, R.id.txt_title));
		// The top-level block has six entries: position 0 is a feed and position 4 is a
		// sub-category.
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("China", ((TextView) grid.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent feed = shadowOf(main).getNextStartedActivity();
		assertEquals(CatalogActivity.class.getName(), feed.getComponent().getClassName());
		assertEquals("http://www.chinanews.com/rss/china.xml", feed.getStringExtra("link"));
		assertEquals("China", feed.getStringExtra("title"));
		assertEquals("chinanews.png", feed.getStringExtra("img"));
		// The data_dir passed on is the process data path, which the launcher has just set.
		assertEquals(NewsTools.getDataPath(), feed.getStringExtra("data_dir"));

		grid.performItemClick(grid.getChildAt(4), 4, 4);
		// A sub-category is started for a result, with its block key in the data extra.
		Intent sub = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ClassifyActivity.class.getName(), sub.getComponent().getClassName());
		assertEquals("sports", sub.getStringExtra("data"));

		ClassifyActivity sports = start(sub);
		GridView subGrid = sports.findViewById(R.id.list_classify);
		assertEquals("Sports", text(sports, R.id.txt_title));
		assertEquals(2, subGrid.getAdapter().getCount());
		subGrid.performItemClick(subGrid.getChildAt(1), 1, 1);
		// The title passed to the feed screen is the parent title, a hyphen and the item title.
		assertEquals("Sports-Basketball", shadowOf(sports).getNextStartedActivity().getStringExtra("title"));

		sports.findViewById(R.id.btn_return).performClick();
		assertTrue(sports.isFinishing());
		// The category data is shared: back on the main screen its own block is loaded again.
		shadowOf(main).receiveResult(sub, Activity.RESULT_CANCELED, null);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("China", shadowOf(main).getNextStartedActivity().getStringExtra("title"));

		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The menu key on the launcher opens a dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	// An item is a feed (url) or a sub-category (sub), never both; positions outside the block give nothing.
	@Test
	public void classifyDataItems() {
		ClassifyData data = ClassifyData.getInstance(app);
		// A null key selects the top-level block.
		data.reloadCurrentList(null);
		assertEquals("http://www.chinanews.com/rss/world.xml", data.getLink(1));
		assertNull(data.getSub(1));
		// A sub-category item has a sub key but a null link and a null logo.
		assertEquals("tech", data.getSub(5));
		assertNull(data.getLink(5));
		assertNull(data.getLogo(5));
		// Outside the block, link is null while title and logo are empty strings, at either end.
		assertNull(data.getLink(6));
		assertEquals("", data.getTitle(-1));
		assertEquals("", data.getLogo(6));
		data.reloadCurrentList("tech");
		assertEquals("IT", data.getTitle(0));
		data.reloadCurrentList("none");
		// An unknown block key leaves the list empty.
		assertEquals(0, data.getCount());
	}
}
