/*
 * Checks which status NetTools.getNetStatus reports for each pair of mobile and Wi-Fi states set
 * on Robolectric's ConnectivityManager shadow. Wi-Fi wins over mobile when both are up.
 */
package com.ixleria.tools.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The network status under the host's network states. */
@RunWith(RobolectricTestRunner.class)
public class NetToolsTest {
	/**
	 * Builds a NetworkInfo whose detailed state agrees with the coarse state, so that both views
	 * of the network say the same thing. Any state other than CONNECTED or CONNECTING, such as
	 * SUSPENDED, gets the DISCONNECTED detailed state.
	 */
	private static NetworkInfo net(int type, State state) {
		DetailedState detailed = state == State.CONNECTED ? DetailedState.CONNECTED
				: state == State.CONNECTING ? DetailedState.CONNECTING : DetailedState.DISCONNECTED;
		return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
	}

	/**
	 * Replaces both network entries before each query, so no state carries over from the previous
	 * case. A null state removes that network type from the host.
	 */
	private static int status(Activity activity, State mobile, State wifi) {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile == null ? null : net(ConnectivityManager.TYPE_MOBILE, mobile));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi == null ? null : net(ConnectivityManager.TYPE_WIFI, wifi));
		return NetTools.getNetStatus(activity);
	}

	@Test
	public void netStatusFollowsHostNetworks() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(NetTools.NET_STATUS_WIFI, status(activity, State.CONNECTED, State.CONNECTED));
		// A Wi-Fi link that is still connecting already counts as Wi-Fi.
		assertEquals(NetTools.NET_STATUS_WIFI, status(activity, State.DISCONNECTED, State.CONNECTING));
		assertEquals(NetTools.NET_STATUS_3G, status(activity, State.CONNECTED, State.DISCONNECTED));
		// A suspended Wi-Fi link does not count, but mobile counts as 3G even while it is still
		// connecting.
		assertEquals(NetTools.NET_STATUS_3G, status(activity, State.CONNECTING, State.SUSPENDED));
		assertEquals(NetTools.NET_STATUS_NONE, status(activity, State.DISCONNECTED, State.DISCONNECTED));
		// A device without one of the networks makes the query fail: no network.
		assertEquals(NetTools.NET_STATUS_NONE, status(activity, State.CONNECTED, null));
	}
}
