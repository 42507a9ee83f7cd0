/*
 * Exercises CatalogActivity, the feed screen, against a local HTTP server from TestHost whose
 * pages map tests may change mid-run. setUp points NewsTools at a fresh temporary data folder and
 * serves an RSS feed with one linked item that has a thumbnail and one bare item, plus an empty
 * feed and the article page. The tests cover listing and the first-launch help, the connect layout
 * and retry, opening an article in the browser or as text, copy and share, and the feed menu.
 * Helpers wait on background loading with TestHost.waitFor, and started skips the intents the
 * voice player may also launch.
 */
package com.ixleria.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.ixleria.TestHost;
import com.ixleria.browser.BrowserActivity;
import com.ixleria.tools.sys.FileTools;
import com.ixleria.tools.ui.AsyncImageLoader;
import com.ixleria.voice.VoiceHost;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {
	/**
	 * Image bytes served for /t.png as the first item's thumbnail.
	 */
	private static final byte[] PNG = Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNQSDgAAAHkAUGcFuGgAAAAAElFTkSuQmCC", 0);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the map handed to TestHost.serve; openArticle removes an entry afterwards, and the
	 * server then treats that page as missing.
	 */
	private final Map<String, String> pages = new HashMap<>();
	private HttpServer server;
	private String dataDir;
	private String page;

	@Before
	public void setUp() throws Exception {
		TestHost.newProcess();
		TestHost.bindVoiceService();
		// Each test gets its own temporary folder with a trailing slash, the same form passed to
		// the activity as data_dir.
		dataDir = tmp.getRoot().getPath() + "/";
		// The launcher screen has already set the process's data path when a feed screen starts.
		NewsTools.setDataPath(dataDir);
		server = TestHost.serve(pages);
		// The image needs its own handler because the pages map only holds strings.
		server.createContext("/t.png", ex -> {
			ex.sendResponseHeaders(200, PNG.length);
			ex.getResponseBody().write(PNG);
			ex.close();
		});
		page = TestHost.url(server, "/a.html");
		// The spaces around the link and description check that parsed values are trimmed, as the
		// browser path and the Rain today… row show.
		pages.put("/feed.xml", "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
				+ "<item><title>First news</title><link> " + page + " </link><description> Rain today </description>"
				+ "<media:thumbnail url=\"" + TestHost.url(server, "/t.png") + "\"/></item>"
				+ "<item><title>No link</title><description>Short</description></item></channel></rss>");
		// A channel with no items, which must end on the connect layout.
		pages.put("/empty.xml", "<rss version=\"2.0\"><channel><title>none</title></channel></rss>");
		// The article that the open-as-text path turns into Storm, Line one and Line two.
		pages.put("/a.html", "<html><body><h1>Storm</h1><p>Line one<br/>Line two</p></body></html>");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private CatalogActivity start(String feed) throws Exception {
		// These are the extras ClassifyActivity sends when a feed is tapped.
		Intent intent = new Intent(app, CatalogActivity.class).putExtra("link", TestHost.url(server, feed))
				.putExtra("title", "World").putExtra("img", "chinanews.png").putExtra("data_dir", dataDir);
		CatalogActivity a = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
		// Loading is finished when either the list has rows or the connect layout is shown; either
		// outcome ends the wait.
		TestHost.waitFor(() -> list(a).getCount() > 0 || connect(a).getVisibility() == View.VISIBLE);
		return a;
	}

	private static GridView list(CatalogActivity a) {
		return a.findViewById(R.id.list_catalog);
	}

	private static View connect(CatalogActivity a) {
		return a.findViewById(R.id.layout_connect);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The next started intent with this action or class, skipping others (the player may start its engine
	 * check); null if none comes.
	 */
	private static Intent started(Activity a, String actionOrClass) throws InterruptedException {
		// A one-element array lets the lambda store the match across repeated polls.
		Intent[] found = new Intent[1];
		TestHost.waitFor(() -> {
			// The loop drains intents until one matches, and non-matching intents are consumed and
			// lost; the component null check covers action-only intents such as the chooser.
			for (Intent i; found[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; ) {
				if (actionOrClass.equals(i.getAction()) || i.getComponent() != null
						&& actionOrClass.equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Taps row of the list in the latest dialog. */
	private static void pick(int listId, int row) {
		// AbsListView covers both the GridView dialog (R.id.grid) and the ListView dialog
		// (R.id.list).
		AbsListView list = ShadowDialog.getLatestDialog().findViewById(listId);
		list.performItemClick(null, row, row);
	}

	private void setNetwork(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State s = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		// DetailedState is looked up by the State's name, which works because both enums have
		// CONNECTED and DISCONNECTED.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.valueOf(s.name()), ConnectivityManager.TYPE_MOBILE, 0, true, s));
	}

	// The feed listed with description and thumbnail; help mask on first launch until closed.
	@Test
	public void feedScreen() throws Exception {
		CatalogActivity a = start("/feed.xml");
		// On first launch the help mask is the latest dialog.
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		GridView list = list(a);
		assertEquals(2, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("World", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("First news", text(row, R.id.txt_name));
		// The description is trimmed and an ellipsis is appended.
		assertEquals("Rain today…", text(row, R.id.txt_from));
		View icon = row.findViewById(R.id.img_icon);
		TestHost.waitFor(() -> icon.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, icon.getVisibility());
		// The item without a thumbnail keeps its icon hidden.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.img_icon).getVisibility());
		// A row recycled for another item before its image arrives keeps showing that item.
		File thumb = new File(NewsTools.getTmpImageDir() + AsyncImageLoader.getFileName(TestHost.url(server, "/t.png")));
		// Deleting the cached thumbnail forces a fresh download, and the view made for item 0 is
		// then rebound to item 1 while that download runs.
		assertTrue(thumb.delete());
		View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		TestHost.waitFor(thumb::exists);
		// The sleep and idle let the loader post its late result; the row must still show item 1.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals("No link", text(recycled, R.id.txt_name));

		help.findViewById(R.id.help_close_btn).performClick();
		assertFalse(help.isShowing());
		start("/feed.xml");
		// After the help is closed, a new screen shows no help mask, so the latest dialog lacks
		// its close button.
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.help_close_btn));
	}

	private static List<String> spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	/** What Play on the reader bar reads, from the start to the end of the screen. */
	private static List<String> readAloud(CatalogActivity a) {
		// The earlier count is recorded so only the text spoken by this Play is returned.
		int from = spoken().size();
		a.findViewById(R.id.lvoice_play).performClick();
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		return spoken().subList(from, spoken().size());
	}

	// No network or a feed without items shows the connect layout; tapping its text loads again.
	// The reader bar reads the retry text only while it is shown.
	@Test
	public void connectLayoutRetries() throws Exception {
		setNetwork(false);
		CatalogActivity a = start("/feed.xml");
		VoiceHost.finishCheck();
		assertEquals(View.VISIBLE, connect(a).getVisibility());
		assertEquals(View.GONE, list(a).getVisibility());
		// The screen is read in order: title, header buttons, then the retry text.
		assertEquals(Arrays.asList("World", "Back", "More", "No network. Tap to retry"), readAloud(a));
		setNetwork(true);
		a.findViewById(R.id.txt_connect).performClick();
		TestHost.waitFor(() -> list(a).getCount() > 0);
		assertEquals(View.VISIBLE, list(a).getVisibility());
		assertEquals(View.GONE, connect(a).getVisibility());
		// Once the list is shown, the retry text is no longer read, and each description is read
		// with its ellipsis.
		assertEquals(Arrays.asList("World", "Back", "More", "First news", "Rain today…", "No link", "Short…"),
				readAloud(a));

		// The empty feed and the missing feed both end on the connect layout, which also satisfies
		// start's wait.
		assertEquals(View.VISIBLE, connect(start("/empty.xml")).getVisibility());
		// A feed that cannot be loaded ends the loading too.
		assertEquals(View.VISIBLE, connect(start("/missing.xml")).getVisibility());
	}

	// Ask dialog (don't ask again), browser, text, and an item without link.
	@Test
	public void openArticle() throws Exception {
		CatalogActivity a = start("/feed.xml");
		GridView list = list(a);
		NewsParams params = new NewsParams(app);

		list.performItemClick(list.getChildAt(1), 1, 1);
		// An item without a link only raises a toast; nothing is started.
		assertEquals("This item has no link", ShadowToast.getTextOfLatestToast());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		((CheckBox) ask.findViewById(R.id.check_hide)).setChecked(true);
		ask.findViewById(R.id.btn_positive).performClick();
		Intent browser = started(a, BrowserActivity.class.getName());
		assertEquals(page, browser.getStringExtra("path"));
		assertEquals(1, params.getOpenMethod());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(page, started(a, BrowserActivity.class.getName()).getStringExtra("path"));

		// With method 2 the page is fetched and parsed, its text is written to the temporary text
		// file, and that file is opened with a text/plain VIEW intent.
		params.setOpenMethod(2);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent view = started(a, Intent.ACTION_VIEW);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals(NewsTools.getTmpTxtFile(), view.getData().getPath());
		// The h1 and the two br-split lines are joined with newlines.
		assertEquals("Storm\nLine one\nLine two", FileTools.readFileContent(NewsTools.getTmpTxtFile()));

		pages.remove("/a.html");
		list.performItemClick(list.getChildAt(0), 0, 0);
		// While the page loads a mask dialog is shown; after the parse failure it is dismissed and
		// a toast is raised.
		Dialog mask = ShadowDialog.getLatestDialog();
		TestHost.waitFor(() -> "The page could not be parsed".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("The page could not be parsed", ShadowToast.getTextOfLatestToast());
		assertFalse(mask.isShowing());
	}

	// Long press -> copy (clipboard + toast) and share (chooser); an item without link shares its title.
	@Test
	public void copyAndShare() throws Exception {
		CatalogActivity a = start("/feed.xml");
		GridView list = list(a);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		pick(R.id.grid, 0);
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the title, a newline and the link on the clipboard.
		assertEquals("First news\n" + page, cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		pick(R.id.grid, 1);
		Intent chooser = started(a, Intent.ACTION_CHOOSER);
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Row 1 has no link, so its shared text is the title alone.
		assertEquals("No link", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	// The feed menu sets read descriptions and the open method, and adds the feed to the shelf once.
	@Test
	public void feedMenu() throws Exception {
		CatalogActivity a = start("/feed.xml");
		NewsParams params = new NewsParams(app);
		View menu = a.findViewById(R.id.btn_right);

		menu.performClick();
		// Row 0 opens the read-description submenu, and its row 0 turns the setting off.
		pick(R.id.list, 0);
		pick(R.id.list, 0);
		assertFalse(params.getReadDesc());
		View row = list(a).getAdapter().getView(0, null, list(a));
		// With the setting off, the description view gets an empty content description; with it
		// on, the description is left null.
		assertEquals("", row.findViewById(R.id.txt_from).getContentDescription());
		menu.performClick();
		pick(R.id.list, 0);
		pick(R.id.list, 1);
		row = list(a).getAdapter().getView(0, null, list(a));
		assertNull(row.findViewById(R.id.txt_from).getContentDescription());

		menu.performClick();
		pick(R.id.list, 1);
		// Row 1 opens the open-method submenu, and its row 2 selects method 2.
		pick(R.id.list, 2);
		assertEquals(2, params.getOpenMethod());

		menu.performClick();
		// Adding the same feed twice stores it only once.
		pick(R.id.list, 2);
		assertEquals("Added to the shelf", ShadowToast.getTextOfLatestToast());
		menu.performClick();
		pick(R.id.list, 2);
		assertEquals("Already on the shelf", ShadowToast.getTextOfLatestToast());
		Favorate shelf = new Favorate(dataDir);
		assertEquals(1, shelf.getCount());
		assertEquals(TestHost.url(server, "/feed.xml"), shelf.getLink(0));
		// The shelf stores the feed link and the logo name from the img extra.
		assertEquals("chinanews.png", shelf.getLogo(0));
	}
}
