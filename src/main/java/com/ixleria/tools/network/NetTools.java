/*
 * Reports the device's current connection type and builds the file paths used for downloads in a
 * given directory. The status check queries the system connectivity service once per call, and the
 * path helpers join a directory and a fixed file name after calling FileTools.checkDir on the
 * directory.
 */
package com.ixleria.tools.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ixleria.tools.sys.FileTools;

public class NetTools {
    private static final String APK_FILE = "new.apk";
    public static final int NET_STATUS_3G = 2;
    public static final int NET_STATUS_NONE = 3;
    public static final int NET_STATUS_UNKNOWN = 0;
    public static final int NET_STATUS_WIFI = 1;
    private static final String TAG = "NetTools";
    private static final String XML_FILE = "update.xml";
    private static final boolean mDebug = false;

    public static int getNetStatus(Activity activity) {
        // any failure while querying the connectivity service counts as no network
        int status = NET_STATUS_NONE;
        try {
            ConnectivityManager conMan = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State g3 = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            NetworkInfo.State wi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            // Wi-Fi is tested first, so it wins when both links are up, and a link that is still
            // connecting already counts as available.
            if (wi == NetworkInfo.State.CONNECTING || wi == NetworkInfo.State.CONNECTED) {
                status = NET_STATUS_WIFI;
            } else if (g3 == NetworkInfo.State.CONNECTING || g3 == NetworkInfo.State.CONNECTED) {
                status = NET_STATUS_3G;
            }
        } catch (Exception e) {
            // Any exception, including a null NetworkInfo for a missing network type, leaves the
            // result at NET_STATUS_NONE even if the other link is up.
            e.printStackTrace();
            Log.d(TAG, "get net status exception, now return status none");
        }
        return status;
    }

    /**
     * The directory is joined without a separator, so it must end with one: "/sdcard/tmp/" gives
     * "/sdcard/tmp/new.apk".
     */
    public static String getTmpApkFile(String path) {
        FileTools.checkDir(path);
        StringBuilder sb = new StringBuilder();
        sb.append(path);
        sb.append(APK_FILE);
        return sb.toString();
    }

    public static String getTmpInfoFile(String path) {
        FileTools.checkDir(path);
        StringBuilder sb = new StringBuilder();
        sb.append(path);
        sb.append(XML_FILE);
        return sb.toString();
    }
}
