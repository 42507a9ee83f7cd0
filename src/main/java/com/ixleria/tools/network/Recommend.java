/*
 * Fetches a JSON description of a recommended app on a background thread and reports the parsed
 * result to a listener. get() starts DownloadThread, which downloads the description into the
 * temporary directory, reads the name, addr, desc, package and img keys, and caches the image
 * under its file name. Set the listener before calling get(), because the thread reads it only
 * once it has finished.
 */
package com.ixleria.tools.network;

import android.app.Activity;
import android.util.Log;

import com.ixleria.tools.sys.FileTools;
import com.ixleria.tools.sys.JsonTools;

import java.io.File;

public class Recommend {
    public static final int CONNECT_TIME_OUT = 30000;
    private static boolean mDebug = false;
    private static final String TAG = "Recommend";
    private String mUri = null;
    private String mTmpDir = null;
    private RecommendListener mListener = null;

    public interface RecommendListener {
        void onFinished(AppInfo appInfo);
    }

    public static class AppInfo {
        public String name = null;
        public String desc = null;
        public String imgPath = null;
        public String addr = null;
        public String pkg = null;
    }

    public Recommend(Activity activity, String tmpDir, String url) {
        this.mTmpDir = tmpDir;
        this.mUri = url;
    }

    public void setListener(RecommendListener listener) {
        this.mListener = listener;
    }

    /**
     * Each call starts a new, independent thread. Calls do not cancel or wait for each other, and
     * they share the same temporary file.
     */
    public void get() {
        DownloadThread thread = new DownloadThread();
        thread.start();
    }

    class DownloadThread extends Thread {
        @Override
        public void run() {
            AppInfo info = null;
            // The description is always downloaded again (needDownload true), so a stale cached
            // copy is never parsed.
            if (downloadToFile(mUri, NetTools.getTmpInfoFile(mTmpDir), true)) {
                String str = FileTools.readFileContent(NetTools.getTmpInfoFile(mTmpDir));
                String title = JsonTools.getJsonValue(str, "name");
                // A missing or empty "name" key counts as no recommendation, so the listener
                // receives null.
                if (title != null && title.length() > 0) {
                    info = new AppInfo();
                    info.name = title;
                    info.addr = JsonTools.getJsonValue(str, "addr");
                    info.desc = JsonTools.getJsonValue(str, "desc");
                    info.pkg = JsonTools.getJsonValue(str, "package");
                    String uri = JsonTools.getJsonValue(str, "img");
                    if (uri != null && uri.length() > 0) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(mTmpDir);
                        sb.append(getImgPath(uri));
                        info.imgPath = sb.toString();
                        // An image already in the cache is reused. imgPath is set whether or not
                        // the image download succeeds.
                        if (!FileTools.isExist(info.imgPath)) {
                            downloadToFile(uri, info.imgPath, false);
                        }
                    }
                }
            }
            // Called on the worker thread, not the UI thread. Any failure along the way arrives
            // here as a null AppInfo.
            if (mListener != null) {
                mListener.onFinished(info);
            }
        }
    }

    public static String getImgPath(String imgUri) {
        if (imgUri == null) {
            return null;
        }
        if (imgUri.indexOf("/") != -1) {
            return imgUri.substring(imgUri.lastIndexOf("/") + 1);
        }
        return imgUri;
    }

    public static boolean downloadToFile(String uri, String path, boolean needDownload) {
        boolean success = false;
        if (path != null && uri != null) {
            File file = new File(path);
            // If the file exists and needDownload is false, nothing is fetched and the method
            // returns false, not true.
            if (needDownload || !file.exists()) {
                if (mDebug) {
                    Log.i(TAG, "now download " + uri + ", to " + path);
                }
                NetClient net = new NetClient(CONNECT_TIME_OUT);
                success = net.doConnect(uri, null, null, 0, path);
                // Deleting the partial file keeps a later existence check from treating it as a
                // valid cache.
                if (!success) {
                    FileTools.deleteFile(path, false);
                }
                net.shutdown();
            }
        }
        return success;
    }
}
