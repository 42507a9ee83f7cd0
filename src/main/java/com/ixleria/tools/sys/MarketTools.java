package com.ixleria.tools.sys;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ixleria.tools.R;

public class MarketTools {
	private static final String MARKET_DETAILS = "market://details?id=";
	private static final String MARKET_SEARCH = "market://search?q=";

	/**
	 * True when some activity handles a market details link.
	 */
	public static boolean hasMarket(Context context) {
		// The app's own package serves only as a probe: if any details link resolves, a store is
		// present.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_DETAILS + context.getPackageName()));
		return intent.resolveActivity(context.getPackageManager()) != null;
	}

	/**
	 * Opens the market page of the package.
	 */
	public static void showMarket(Context context, String pkgName) {
		startMarket(context, Uri.parse(MARKET_DETAILS + pkgName));
	}

	/**
	 * Opens the market's search for speech engines.
	 */
	public static void showMarket(Context context) {
		startMarket(context, Uri.parse(MARKET_SEARCH + "tts"));
	}

	private static void startMarket(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK lets a context that is not an activity, such as the application, start the
		// store.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		} else {
			Toast.makeText(context, context.getString(R.string.ltools_without_market),
					Toast.LENGTH_SHORT).show();
		}
	}
}
