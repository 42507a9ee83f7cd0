/*
 * Checks that AsyncImageLoader names cached files by a hash of the full URL, so that two URLs
 * differing only in the query get different files. It also checks that it writes the download
 * under that name before calling the callback with the holder and item it was given.
 */
package com.ixleria.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixleria.TestHost;
import com.ixleria.tools.sys.FileTools;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest {
	/** Feed thumbnails often differ only in the query; each needs its own file. */
	@Test
	public void servedImageGetsItsFileThenTheCallback() throws Exception {
		// The page map is keyed by path only, and the test expects the "?id=1" form of the URL to
		// be served from it.
		HttpServer server = TestHost.serve(Collections.singletonMap("/thumb.php", "IMG"));
		String url = TestHost.url(server, "/thumb.php?id=1");
		String name = AsyncImageLoader.getFileName(url);
		assertNotEquals(name, AsyncImageLoader.getFileName(TestHost.url(server, "/thumb.php?id=2")));
		// File names are lowercase hex digits only, with no extension or characters taken from the
		// URL.
		assertTrue(name, name.matches("[0-9a-f]+"));

		String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/img/";
		// Prepares the cache directory before any file is written into it.
		FileTools.checkDir(dir);
		final List<Object> loaded = new ArrayList<>();
		new AsyncImageLoader(dir).loadDrawable("holder", "item", url, dir + name,
				(holder, data) -> Collections.addAll(loaded, holder, data));
		// The callback runs on another thread; once it has added its arguments, the file must
		// already be in place.
		TestHost.waitFor(() -> !loaded.isEmpty());
		server.stop(0);
		assertEquals(List.of("holder", "item"), loaded);
		assertEquals("IMG", FileTools.readFileContent(dir + name));
		// No ".tmp" file is left beside the finished image.
		assertFalse(new File(dir + name + ".tmp").exists());
	}
}
