/*
 * Checks that Recommend fetches its info JSON from a local HTTP server, downloads the image named
 * in it into the cache directory, and hands the parsed AppInfo to its listener on another thread.
 * The page map is shared with the server, so a test can change an answer between two requests.
 */
package com.ixleria.tools.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.ixleria.TestHost;
import com.ixleria.tools.sys.FileTools;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recommendation's info and image are fetched into the tmp dir. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
	/**
	 * Maps request paths to response bodies. TestHost.serve reads from this map, so entries added
	 * after setUp are served as well.
	 */
	private final Map<String, String> mPages = new HashMap<>();
	private HttpServer mServer;
	private Activity mActivity;
	private String mDir;

	@Before
	public void setUp() throws Exception {
		mServer = TestHost.serve(mPages);
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each test gets its own cache subdirectory, and image files are expected directly under
		// it.
		mDir = mActivity.getCacheDir() + "/rec/";
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	/** Runs Recommend.get on path's info and returns what the listener got (a marker when it never came). */
	private Object get(String path) throws Exception {
		// ArrayBlockingQueue refuses null elements, so a null AppInfo is put in as the string
		// "null". It is mapped back to null below.
		final BlockingQueue<Object> got = new ArrayBlockingQueue<>(1);
		Recommend recommend = new Recommend(mActivity, mDir, TestHost.url(mServer, path));
		recommend.setListener(info -> got.add(info == null ? "null" : info));
		recommend.get();
		// The poll also returns null after 10 s with no callback, so a listener that never fires
		// reads the same as a null result.
		Object info = got.poll(10, TimeUnit.SECONDS);
		return "null".equals(info) ? null : info;
	}

	@Test
	public void infoAndImageReachListener() throws Exception {
		mPages.put("/info", "{\"name\":\"Reader\",\"desc\":\"Reads\",\"addr\":\"market://x\",\"package\":\"com.r\","
				+ "\"img\":\"" + TestHost.url(mServer, "/img/logo.png") + "\"}");
		mPages.put("/img/logo.png", "PNG");
		Recommend.AppInfo info = (Recommend.AppInfo) get("/info");
		assertEquals("Reader", info.name);
		assertEquals("Reads", info.desc);
		assertEquals("market://x", info.addr);
		assertEquals("com.r", info.pkg);
		// The image file takes the last segment of the image URL as its name: "/img/logo.png"
		// becomes mDir + "logo.png".
		assertEquals(mDir + "logo.png", info.imgPath);
		assertEquals("PNG", FileTools.readFileContent(info.imgPath));

		// The info is fetched again each time; a cached image is kept.
		mPages.put("/img/logo.png", "NEW");
		mPages.put("/info", mPages.get("/info").replace("Reads", "Speaks"));
		info = (Recommend.AppInfo) get("/info");
		assertEquals("Speaks", info.desc);
		// The file still holds "PNG" although the server now serves "NEW", so an image that
		// already exists is not downloaded again.
		assertEquals("PNG", FileTools.readFileContent(info.imgPath));
	}

	@Test
	public void noNameOrFailedServerGivesNull() throws Exception {
		mPages.put("/noname", "{\"name\":\"\",\"desc\":\"Reads\"}");
		assertNull(get("/noname"));
		assertNull(get("/missing"));
		// Neither a blank name nor a missing page leaves the temporary info file behind.
		assertFalse(new File(NetTools.getTmpInfoFile(mDir)).exists());

		// A failed image download leaves no file but keeps the path.
		mPages.put("/noimg", "{\"name\":\"Reader\",\"img\":\"" + TestHost.url(mServer, "/gone.png") + "\"}");
		Recommend.AppInfo info = (Recommend.AppInfo) get("/noimg");
		assertEquals(mDir + "gone.png", info.imgPath);
		assertFalse(new File(info.imgPath).exists());
	}
}
