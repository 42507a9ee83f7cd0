/*
 * Wraps one lazily built Apache HttpClient that fetches a URL straight into a file. The client is
 * made on the first doConnect with the stored timeout. It is reused until shutdown closes its
 * connection manager, and the next doConnect then builds a fresh one.
 */
package com.ixleria.tools.network;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.FileOutputStream;

public class NetClient {
	/**
	 * Milliseconds, used for both the connect and the socket timeout; HttpClient reads 0 as no
	 * timeout.
	 */
	private int mTimeout = 0;
	private DefaultHttpClient mClient = null;

	public NetClient(int timeoutMs) {
		mTimeout = timeoutMs;
	}

	/**
	 * GETs uri and writes the body to path. True only on HTTP 200 with the body written.
	 * data, charset and type are not used: the app's only call passes null, null, 0 (a plain GET).
	 */
	public boolean doConnect(String uri, String data, String charset, int type, String path) {
		boolean ok = false;
		if (mClient == null) {
			mClient = getHttpClient(mTimeout);
		}
		try {
			HttpResponse response = mClient.execute(new HttpGet(uri));
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && entity != null) {
				// Opening the file truncates earlier content; if writeTo fails midway, the partial
				// file stays and false is returned.
				FileOutputStream fos = new FileOutputStream(path);
				try {
					entity.writeTo(fos);
					ok = true;
				} finally {
					fos.close();
				}
			} else {
				// Draining the body on other statuses lets the connection manager reuse the
				// connection.
				EntityUtils.consume(entity);
			}
		} catch (Exception e) {
			// Network, file and status failures all end as false; the printed stack trace is all
			// that remains of the cause.
			e.printStackTrace();
		}
		return ok;
	}

	public void shutdown() {
		shutdownHttpClient(mClient);
		mClient = null;
	}

	/**
	 * A client whose connect and read timeouts are timeoutMs.
	 */
	public static DefaultHttpClient getHttpClient(int timeoutMs) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
		HttpConnectionParams.setSoTimeout(params, timeoutMs);
		return client;
	}

	public static void shutdownHttpClient(DefaultHttpClient client) {
		if (client != null) {
			client.getConnectionManager().shutdown();
		}
	}
}
