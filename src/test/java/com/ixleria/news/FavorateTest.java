/*
 * Checks that the favourites shelf written by one Favorate store can be read by a new store made
 * on the same directory, through add, duplicate add, remove and clearAll. The toasts the store
 * shows are read back through Robolectric's toast record.
 */
package com.ixleria.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavorateTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// The shelf is saved as JSON in the data dir on every change and loaded back by a new store.
	@Test
	public void addRemoveClearSurviveReload() {
		Context context = RuntimeEnvironment.getApplication();
		String dir = tmp.getRoot().getPath() + "/";
		Favorate shelf = new Favorate(dir);
		shelf.add(context, "World", "http://127.0.0.1/w.xml", "w.png");
		assertEquals("Added to the shelf", ShadowToast.getTextOfLatestToast());
		// Titles are compared without regard to case, so "WORLD" counts as the existing "World"
		// and its different link and logo are not stored.
		shelf.add(context, "WORLD", "http://127.0.0.1/other.xml", null);
		assertEquals("Already on the shelf", ShadowToast.getTextOfLatestToast());
		shelf.add(context, "Tech", "http://127.0.0.1/t.xml", null);
		// An entry with a null link is never stored, which is why the reload below finds two
		// entries and not three.
		shelf.add(context, "No link", null, null);
		assertTrue(new File(dir, "favorate").isFile());

		Favorate loaded = new Favorate(dir);
		assertEquals(2, loaded.getCount());
		assertEquals("World", loaded.getTitle(0));
		assertEquals("http://127.0.0.1/w.xml", loaded.getLink(0));
		assertEquals("w.png", loaded.getLogo(0));
		assertEquals("Tech", loaded.getTitle(1));
		assertNull(loaded.getLogo(1));
		// An index past the end gives null rather than throwing.
		assertNull(loaded.getTitle(2));

		// Remove matches the title without regard to case and saves at once, so a third store made
		// on the directory sees one entry.
		loaded.remove(context, "world");
		assertEquals("Removed from the shelf", ShadowToast.getTextOfLatestToast());
		Favorate afterRemove = new Favorate(dir);
		assertEquals(1, afterRemove.getCount());
		assertEquals("Tech", afterRemove.getTitle(0));

		afterRemove.clearAll();
		// The first store reloads from disk, so it drops the entries it still held in memory and
		// shows the cleared shelf.
		shelf.load();
		assertEquals(0, shelf.getCount());
	}
}
