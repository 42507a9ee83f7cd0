/*
 * Checks a remote service for a newer build of the running app, downloads it and hands it to the
 * system installer. doUpdate starts a background DownloadThread that fetches a server-address
 * reply into the temp info file. The main-thread Handler parses that reply, then getVersion
 * downloads the version info into the same file, and parseInfo chooses between a no-update notice,
 * a confirm dialog and a failure dialog. Confirming starts the APK download, whose progress and
 * completion messages drive the progress dialog, a signature check and the install intent. Every
 * ending path reports mStatus and the parsed flags to the OnUpdateListener through callback, and
 * setSilence suppresses dialogs for quiet outcomes.
 */
package com.ixleria.tools.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixleria.tools.R;
import com.ixleria.tools.sys.FileTools;
import com.ixleria.tools.sys.JsonTools;
import com.ixleria.tools.ui.DialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Update {
	private static final String TAG = "Update";
	private static final boolean mDebug = false;

	private Activity mActivity = null;
	private String mApkName = null;
	private Dialog mDownloadDlg = null;
	private Dialog mConnectDlg = null;
	/**
	 * Set only by the download dialog's cancel listener on the main thread and read by the
	 * download thread's copy loop, hence volatile.
	 */
	private volatile boolean mCancel = false;
	private OnUpdateListener mUpdateListener = null;
	/**
	 * Starts as STATUS_OK, or STATUS_OUTDATE when the constructor's date check passes. parseInfo
	 * overwrites it from the reply, and a successful APK handoff sets STATUS_INSTALLED. This is
	 * the value reported to the listener.
	 */
	private int mStatus = STATUS_OK;
	/**
	 * When true, outcomes that need no user decision go straight to callback without a dialog, but
	 * failures on an outdated app still show the failure dialog.
	 */
	private boolean mSilence = false;
	/**
	 * Milliseconds passed to NetClient.getHttpClient for every download.
	 */
	private int mTimeout = 75 * 1000; // 75s
	private boolean mTest = false;
	/**
	 * mWall, mUseAds and mShowDownloadDlg leave their defaults only when parseInfo reads the
	 * matching key, and nothing here sets them back.
	 */
	private boolean mWall = false;
	private boolean mUseAds = true;
	private boolean mShowDownloadDlg = true;
	private String mTmpDir = null;

	private TextView mTxtProgress = null;
	private ProgressBar mBarProgress = null;
	/**
	 * Byte count from the last MESSAGE_DOWNLOAD_LENGTH. While it is 0, percent messages are
	 * ignored, which also avoids dividing by zero.
	 */
	private int mTotalSize = 0;

	public static final int STATUS_WAIT = -1;
	public static final int STATUS_OK = 0;
	public static final int STATUS_NEW = 1;
	public static final int STATUS_OUTDATE = 2;
	public static final int STATUS_INSTALLED = 3;

	/**
	 * getServAddr supplies the version-info address when the server lookup returns nothing;
	 * updateStatus receives the final status and flags from callback.
	 */
	public interface OnUpdateListener {
		String getServAddr();

		void updateStatus(int status, boolean useAds, boolean showDownloadDlg,
				boolean wall);
	}

	/**
	 * SERVER, XML_COMPLETE and APK_COMPLETE also serve as the DownloadThread type, so each
	 * finished download arrives under its own code with arg1 1 for success or 0 for failure.
	 */
	private static final int MESSAGE_DOWNLOAD_SERVER = 0;
	private static final int MESSAGE_DOWNLOAD_XML_COMPLETE = 1;
	private static final int MESSAGE_DOWNLOAD_APK_COMPLETE = 2;
	private static final int MESSAGE_DOWNLOAD_PERCENT = 3;
	private static final int MESSAGE_DOWNLOAD_LENGTH = 4;

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs Update; the
	 * dialogs and parsing below run there, which must be a Looper thread such as the main thread.
	 */
	private Handler mHandler = new Handler() {

		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_DOWNLOAD_SERVER:
				if (msg.arg1 == 1) {
					// parseServer reads the file before getVersion starts the next download, which
					// overwrites the same temp info file.
					getVersion(parseServer());
				} else {
					// A failed lookup passes null, so getVersion falls back to the listener's
					// address or the built-in default.
					getVersion(null);
				}
				break;
			case MESSAGE_DOWNLOAD_XML_COMPLETE:
				dismissConnectDlg();

				if (msg.arg1 == 1) {
					parseInfo();
				} else {
					// Silent mode hides the failure only when the app is not outdated; an outdated
					// app always sees the failure dialog.
					if (mSilence && mStatus != STATUS_OUTDATE) {
						callback();
					} else {
						showDialog(mActivity.getString(R.string.itools_net_update_failed), true);
					}
				}
				break;
			case MESSAGE_DOWNLOAD_APK_COMPLETE:
				dismissDownloadDlg();

				// mCancel is tested first because a cancelled download is not a normal completion;
				// the partial file is removed and the listener gets the unchanged status.
				if (mCancel) {
					deleteTmpApk(mTmpDir);

					callback();
				} else {
					// The install intent goes out only if the download succeeded and the archive
					// has this app's package name and installed signatures; otherwise the failure
					// dialog appears and the APK stays on disk.
					if (msg.arg1 == 1
							&& hasInstalledSignature(NetTools.getTmpApkFile(mTmpDir))) {
						updateApk();

						mStatus = STATUS_INSTALLED;
						callback();
					} else {
						showDialog(mActivity
								.getString(R.string.itools_net_update_failed), true);
					}
				}
				break;
			// 状态提示消息
			case MESSAGE_DOWNLOAD_LENGTH:
				if (null != mDownloadDlg) {
					mTotalSize = msg.arg1;
					mBarProgress.setProgress(0);
					// Sizes show in whole kilobytes, truncated; a 1,536,000-byte package shows 0K
					// / 1500K.
					mTxtProgress.setText("0K / " + mTotalSize / 1024 + "K");
					break;
				} else {
					break;
				}
			case MESSAGE_DOWNLOAD_PERCENT:
				if (null != mDownloadDlg && mTotalSize > 0) {
					// Widened to long before multiplying so large byte counts cannot overflow;
					// 768,000 of 1,536,000 bytes gives 50 and 750K / 1500K.
					mBarProgress.setProgress((int) (msg.arg1 * 100L / mTotalSize));
					mTxtProgress.setText(msg.arg1 / 1024 + "K / " + mTotalSize
							/ 1024 + "K");
				}
				break;
			default:
				break;
			}
		};
	};

	public Update(Activity act, String tmp_dir) {
		mActivity = act;
		mTmpDir = tmp_dir;

		// Checked once here, so an app past the fixed limit starts as outdated even if the server
		// never answers.
		if (getDefaultOutdate()) {
			mStatus = STATUS_OUTDATE;
		}
	}

	/**
	 * Deletes only the temp info file; a downloaded APK is removed by deleteTmpApk.
	 */
	public void free() {
		deleteTmpInfo();
	}

	public void setSilence() {
		mSilence = true;
	}

	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	/**
	 * 开始升级
	 */
	public void doUpdate() {
		// a download cancelled in an earlier run does not stop this one
		mCancel = false;
		if (!mSilence) {
			showConnectDlg(mActivity.getString(R.string.itools_net_update_connect));
		}

		// This first request only asks for the address of the version-info server; its reply lands
		// in the temp info file.
		String serv = "http://update.example/update/update_server.php";
		// 启动新线程获取服务器地址
		DownloadThread downloadThread = new DownloadThread(serv, NetTools
				.getTmpInfoFile(mTmpDir),
				MESSAGE_DOWNLOAD_SERVER);
		downloadThread.start();
	}

	/**
	 * Returns true once the current clock is past a fixed limit date, with mTest choosing between
	 * two limits; a parse failure leaves it false.
	 */
	public boolean getDefaultOutdate() {
		boolean valid = false;
		try {
			// 获取系统时间，判断是否已过期
			SimpleDateFormat sdfLimit;
			Date dateCurrent;
			Date dateLimit;

			sdfLimit = new SimpleDateFormat("yyyy-MM-dd");
			dateCurrent = new Date();
			if (mTest)
				dateLimit = sdfLimit.parse("2012-04-01");
			else
				dateLimit = sdfLimit.parse("2016-01-01");
			if (dateCurrent.getTime() > dateLimit.getTime())
				valid = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return valid;
	}

	// ======================================================================
	// Private Methods
	// ================================================================================================================================
	/**
	 * 获取当前版本
	 */
	private void getVersion(String server) {
		String parameter = "";

		// Address precedence is the lookup's value, then the listener's getServAddr, then the
		// built-in default; an empty string counts as missing.
		if ((server == null || server.length() == 0) && mUpdateListener != null) {
			server = mUpdateListener.getServAddr();
		}
		if (server == null || server.length() == 0) {
			server = "http://update.example/update/update.php";
		}

		try {
			PackageManager pm = mActivity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), 0);

			// If the package lookup throws, the request goes out without this query string.
			parameter = "?version=" + pi.versionName + "&package="
					+ mActivity.getPackageName();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		DownloadThread downloadThread = new DownloadThread(server + parameter,
				NetTools.getTmpInfoFile(mTmpDir),
				MESSAGE_DOWNLOAD_XML_COMPLETE);
		downloadThread.start();
	}

	// 安装application
	void updateApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		/*
		 * 如果没有指定(即没有setData(Uri))Uri，而指定了类型Type, 将只匹配已初始化setData()方法的IntentFilter，
		 * 当没有指定Type而指定了Uri，则匹配的是已初始化setDataAndType()方法的IntentFilter， 通过setData()或者
		 * setType()的时候，对应的属性值也被覆盖。只有在调用setDataAndType()方法时，属性值才被同时设置。
		 */
		intent.setDataAndType(
				Uri.fromFile(new File(NetTools.getTmpApkFile(mTmpDir))),
				"application/vnd.android.package-archive");
		// The APK is not deleted on this path, so the installer can still read it from the temp
		// directory.
		mActivity.startActivity(intent);
	}

	/**
	 * Compares the downloaded archive's package name and signature array with the installed app's;
	 * Arrays.equals needs the same signatures in the same order. Missing data or any exception
	 * yields false.
	 */
	private boolean hasInstalledSignature(String apkPath) {
		try {
			PackageManager pm = mActivity.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(
					mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return mActivity.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	private void callback() {
		if (mUpdateListener != null) {
			mUpdateListener
					.updateStatus(mStatus, mUseAds, mShowDownloadDlg, mWall);
		}
	}

	/**
	 * Null or "ok" maps to STATUS_OK, and "new" and "outdate" map to their codes. Any other text
	 * keeps the current mStatus, so an unknown word leaves an outdated app outdated.
	 */
	private int getStatus(String status) {
		if (status == null || status.equals("ok")) {
			return STATUS_OK;
		}
		else if (status.equals("new")) {
			return STATUS_NEW;
		}
		else if (status.equals("outdate")) {
			return STATUS_OUTDATE;
		}

		return mStatus;
	}

	private String parseServer() {
		String server = null;

		String result = FileTools
				.readFileContent(NetTools.getTmpInfoFile(mTmpDir));

		server = JsonTools.getJsonValue(result, "server");

		return server;
	}

	private void parseInfo() {
		String strVersion = null;
		String strDesc = null;
		String strPackage = null;
		String strStatus = null;
		String strWall = null;
		String strUseAds = null;
		String strShowDlg = null;

		/*
		 * 格式如下: {"status":"ok", "package":"http://update.example/app.zip",
		 * "version":"1.0", "desc":"第一版，版本升级功能。",
		 * "wall":"true", "use_ads":"false"}
		 */
		String result = FileTools
				.readFileContent(NetTools.getTmpInfoFile(mTmpDir));

		strStatus = JsonTools.getJsonValue(result, "status");
		mStatus = getStatus(strStatus);

		strWall = JsonTools.getJsonValue(result, "wall");
		if (strWall != null && strWall.toLowerCase().equals("true")) {
			mWall = true;
		}

		strUseAds = JsonTools.getJsonValue(result, "use_ads");
		if (strUseAds != null && strUseAds.toLowerCase().equals("false")) {
			mUseAds = false;
		}

		strShowDlg = JsonTools.getJsonValue(result, "download_dlg");
		if (strShowDlg != null && strShowDlg.toLowerCase().equals("false")) {
			mShowDownloadDlg = false;
		}

		// STATUS_OK needs no download: a visible run shows the no-update notice, while a silent
		// one only reports.
		if (mStatus == STATUS_OK) {
			if (mSilence == false) {
				showDialog(
						mActivity
								.getString(R.string.itools_net_update_none),
						true);
			} else {
				callback(); // 不更新但是更新状态
			}
		} else {
			strVersion = JsonTools.getJsonValue(result, "version");
			strDesc = JsonTools.getJsonValue(result, "desc");
			strPackage = JsonTools.getJsonValue(result, "package");
			// An update needs both a non-empty description and package URL before the confirm
			// dialog is offered.
			if (strDesc != null && strPackage != null
					&& strDesc.length() > 0 && strPackage.length() > 0) {
				// 保存新版本文件address
				mApkName = strPackage;

				showConfirmDlg(strDesc, strVersion);
			} else {
				// Incomplete info counts as a failure unless the run is silent and not outdated,
				// following the same rule as a failed download; the info file is deleted either
				// way.
				if (mSilence == false || mStatus == STATUS_OUTDATE) {
					showDialog(
							mActivity
									.getString(R.string.itools_net_update_failed),
							true);
				} else {
					callback(); // 不更新但是更新状态
				}
				// 删除临时文件
				deleteTmpInfo();
			}
		}
	}

	/**
	 * Parses both version names as floats and returns true only when the server's value is
	 * strictly greater. For example, 1.5 against 1.2 gives true, while a name like 1.2.3 fails to
	 * parse and gives false.
	 */
	private boolean compareVersion(String version) {
		boolean type = false;

		try {
			// 取得当前版本信息，用来和服务器版本比较
			float new_version = Float.valueOf(version);

			PackageManager pm = mActivity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
			float old_version = Float.valueOf(pi.versionName);
			// 如果服务器比当前版本新
			if (new_version > old_version)
				type = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return type;
	}

	private void showConfirmDlg(String desc, String version) {
		try {
			String msg;
			DialogBuilder build = new DialogBuilder(mActivity);
			build.setTitle(mActivity
					.getString(R.string.itools_net_update_new));
			// An outdated app gets the outdate notice placed before the same version and
			// description text.
			if (mStatus == STATUS_OUTDATE) {
				msg = mActivity
						.getString(R.string.itools_net_update_outdate)
						+ "\n\n"
						+ mActivity
								.getString(R.string.itools_net_update_version)
						+ version
						+ "\n"
						+ mActivity
								.getString(R.string.itools_net_update_desc)
						+ "\n" + desc;
			} else {
				msg = mActivity
						.getString(R.string.itools_net_update_version)
						+ version
						+ "\n"
						+ mActivity
								.getString(R.string.itools_net_update_desc)
						+ "\n" + desc;
			}
			build.setMessage(msg);
			// Not cancelable, so the user must press a button: Update starts the APK download, and
			// Cancel reports without installing.
			build.setCancelable(false);
			build.setPositiveButton(R.string.itools_net_update_update,
					new android.content.DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// The progress dialog exists before the thread starts, so its LENGTH
							// and PERCENT messages find mDownloadDlg set.
							showDownloadDlg();

							// 下载安装包
							DownloadThread downloadThread = new DownloadThread(
									mApkName,
									NetTools.getTmpApkFile(mTmpDir),
									MESSAGE_DOWNLOAD_APK_COMPLETE);
							downloadThread.start();
						}
					});

			build.setNegativeButton(android.R.string.cancel,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback(); // 不更新但是更新状态
						}

					});

			build.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void deleteTmpInfo() {
		FileTools
				.deleteFile(NetTools.getTmpInfoFile(mTmpDir), true);
	}

	/**
	 * Static, so a leftover APK for a given temp directory can be cleared without an Update
	 * instance.
	 */
	public static void deleteTmpApk(String dir) {
		FileTools
				.deleteFile(NetTools.getTmpApkFile(dir), true);
	}

	/**
	 * 下载软件对话框
	 */
	public void showDownloadDlg() {
		// Built once per download; dismissDownloadDlg clears the field, so the next call builds
		// fresh progress views.
		if (mDownloadDlg == null) {
			DialogBuilder builder = new DialogBuilder(mActivity);
			builder.setTitle(mActivity
					.getString(R.string.itools_net_update_update));
			builder.setMessage(mActivity
					.getString(R.string.itools_net_update_download));

			// 给下载对话框添加进度条
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout v = (LinearLayout) inflater.inflate(
					R.layout.ltools_dlg_update_progress, null);
			mTxtProgress = (TextView) v.findViewById(R.id.progress_info);
			mBarProgress = (ProgressBar) v.findViewById(R.id.progress_bar);
			mBarProgress.setProgress(0);
			builder.setView(v);

			mDownloadDlg = builder.create();
			mDownloadDlg.setCanceledOnTouchOutside(false);
			// Back cancels it through mCancelListener, which stops the copy loop; touching outside
			// does not.
			mDownloadDlg.setCancelable(true);
			mDownloadDlg.setOnCancelListener(mCancelListener);
			mDownloadDlg.show();
		}
	}

	public void dismissDownloadDlg() {
		if (mDownloadDlg != null) {
			if (mDownloadDlg.isShowing()) {
				mDownloadDlg.dismiss();
			}
			mDownloadDlg = null;
		}
	}

	/**
	 * Shown only for non-silent runs and dismissed when the version-info download completes; not
	 * cancelable, so the user waits for the reply or the timeout.
	 */
	public void showConnectDlg(String status) {
		if (mConnectDlg == null) {
			DialogBuilder builder = new DialogBuilder(mActivity);
			builder.setTitle(mActivity
					.getString(R.string.itools_net_update_update));
			builder.setMessage(status);

			mConnectDlg = builder.create();
			mConnectDlg.setCancelable(false);
			mConnectDlg.show();
		}
	}

	public void dismissConnectDlg() {
		if (mConnectDlg != null) {
			if (mConnectDlg.isShowing()) {
				mConnectDlg.dismiss();
			}
			mConnectDlg = null;
		}
	}

	/**
	 * Only raises the flag: the download thread notices it at its next read, and the APK-complete
	 * handler does the cleanup.
	 */
	DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialogInterface) {
			mCancel = true;
		}
	};

	public void setUpdateListener(OnUpdateListener listener) {
		mUpdateListener = listener;
	}

	// ======================================================================
	// Util
	// ================================================================================================================================
	private void showDialog(String msg, boolean cancel) {
		try {
			DialogBuilder dialog = new DialogBuilder(mActivity);

			dialog.setTitle(mActivity.getString(R.string.itools_net_update_update));
			dialog.setMessage(msg);
			dialog.setCancelable(false);

			if (cancel) {
				dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback();
					}

				});
			}

			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// ======================================================================
	// Nested class
	// ================================================================================================================================
	/**
	 * 下载
	 */
	class DownloadThread extends Thread {
		private String url = null;
		private String path = null;
		private int type = 0;

		public DownloadThread(String url, String path, int type) {
			this.url = url;
			this.path = path;
			this.type = type;
		}

		/**
		 * Posts its own type as the message code with arg1 1 or 0, so the handler knows which
		 * stage finished.
		 */
		public void run() {
			boolean success = httpGet(url, path, type);
			// 发送消息通知UI下载任务结束
			mHandler.sendMessage(mHandler
					.obtainMessage(type, success ? 1 : 0, 0));
		}

		/**
		 * Streams the body to path in 1 KB chunks. It returns true when the byte count equals the
		 * declared length, or when the length is unknown (-1) and some bytes arrived. A declared
		 * zero length with an empty body also passes, and exceptions give false.
		 */
		public boolean httpGet(final String url, final String path, final int type) {
			boolean success = false;
			DefaultHttpClient httpClient = NetClient.getHttpClient(mTimeout);
			HttpGet req = new HttpGet(url);

			try {
				HttpResponse response = httpClient.execute(req);
				HttpEntity entity = response.getEntity();
				long len = entity.getContentLength();
				InputStream is = entity.getContent();
				FileOutputStream fos = null;

				// Only a known positive length is announced, so without one the progress dialog
				// stays at its initial state.
				if (len > 0) {
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DOWNLOAD_LENGTH, (int) len, 0));
				}

				if (null != is) {
					File file = new File(path);
					fos = new FileOutputStream(file);

					byte[] buf = new byte[1024];
					int ch = -1;

					int count = 0;
					int percent_new = 0;
					int percent_cur = 0;

					while ((ch = is.read(buf)) != -1) {
						// Checked after each read, so a cancel stops writing at the next chunk and
						// leaves the partial file for the handler to delete.
						if (mCancel)
							break;

						fos.write(buf, 0, ch);
						count += ch;
						// Progress is posted only for the APK and only when the whole percent
						// changes, so at most about 100 messages go out; 10,240 of 1,024,000 bytes
						// is 1 percent.
						if (len > 0 && type == MESSAGE_DOWNLOAD_APK_COMPLETE) {
							percent_new = (int) (count * 100 / len);

							if (percent_new != percent_cur) {
								percent_cur = percent_new;
								mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DOWNLOAD_PERCENT, count, 0));
							}
						}
					}
					if (count == len || (count > 0 && len == -1)) {
						success = true;
					}
				}
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			}
			catch (ClientProtocolException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				// Runs on every outcome, including exceptions, so the client is shut down after
				// each download.
				NetClient.shutdownHttpClient(httpClient);
			}

			return success;
		}
	}
}
