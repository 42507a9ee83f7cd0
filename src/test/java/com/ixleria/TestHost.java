/*
 * Helpers for Robolectric tests. They bind the real VoiceService, reset static state to simulate a
 * new process, serve pages from a local HTTP server and pump the main looper while background
 * threads finish. newProcess uses reflection, so its class and field names must match the app's
 * code.
 */
package com.ixleria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ixleria.voice.serv.VoiceService;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The host's part under Robolectric, shared by the start and the tests. */
public final class TestHost {
	private TestHost() {
	}

	/** Android hands bound clients the service's binder; Robolectric needs it registered. */
	public static VoiceService bindVoiceService() {
		Application app = RuntimeEnvironment.getApplication();
		VoiceService service = Robolectric.buildService(VoiceService.class).create().get();
		Intent intent = new Intent(app, VoiceService.class);
		// Registering the binder for this component makes a later bindService to VoiceService
		// receive this instance's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, VoiceService.class), service.onBind(intent));
		return service;
	}

	/** A new process: the app's singletons start empty. */
	public static void newProcess() {
		clear("com.ixleria.voice.serv.PlayerSupport", "mPlayerSupport", "mSpeaker");
		clear("com.ixleria.voice.ui.TtsSetting", "gTtsSetting");
		clear("com.ixleria.voice.ui.WarningReport", "gReporter");
		clear("com.ixleria.news.ClassifyData", "mInstance");
		clear("com.ixleria.news.NewsTools", "mDataDir");
		clear("com.ixleria.browser.BrowserTools", "mDataDir");
	}

	private static void clear(String cls, String... fields) {
		try {
			for (String name : fields) {
				Field f = Class.forName(cls).getDeclaredField(name);
				f.setAccessible(true);
				// Static fields are set to null; for NewsTools.mDataDir, this restores the default
				// data path.
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			// A renamed class or field fails test setup at once instead of leaving stale state.
			throw new IllegalStateException(e);
		}
	}

	/** Serves each path's body on 127.0.0.1; 404 for others. */
	public static HttpServer serve(final Map<String, String> pages) throws Exception {
		// Port 0 lets the OS pick a free port; url reads it back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = pages.get(exchange.getRequestURI().getPath());
			byte[] data = body == null ? new byte[0] : body.getBytes("UTF-8");
			// A length of -1 tells HttpServer there is no body, both for a 404 and for an empty
			// page.
			exchange.sendResponseHeaders(body == null ? 404 : 200, data.length == 0 ? -1 : data.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(data);
			}
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Runs the main looper until worker threads have posted their results. */
	public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 20 ms, about 4 seconds; on timeout it returns quietly, so the test
		// must check the condition itself.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}
}
