/*
 * Installs voice data files into a directory given by the caller and reports the outcome through
 * its activity result. onCreate reads the dir and force extras. When data is missing or force is
 * set, a background thread installs it while a progress mask is shown. A handler message on the
 * main thread then dismisses the mask, asks TtsSetting to reset the engine, and finishes with
 * RESULT_OK. Without a directory, or with all data present and no force, the activity finishes
 * with RESULT_CANCELED.
 */
package com.ixleria.voice.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixleria.tools.sys.FileTools;
import com.ixleria.tools.sys.LangTools;
import com.ixleria.tools.ui.ProgressMask;
import com.ixleria.voice.speech.SpeechBaidu;
import com.ixleria.voice.speech.SpeechLocal;
import com.ixleria.voice.speech.SpeechParams;

import java.io.File;

/**
 * 用于语言包安装的Activity. 安装时显示进度条
 */
public class InstallActivity extends Activity {
	private static final String TAG = "InstallActivity";
	private static boolean mDebug = false;

	private Dialog mProgressDlg = null;

	private static final int MESSAGE_INSTALL_COMPLETE = 1;
	private static final int MESSAGE_INSTALL_NONE = 2;
	private String mDstDir = null;

	private SpeechParams mParams = null;

	/**
	 * Runs on the main thread, so the install thread reports back through messages rather than
	 * touching the dialog itself.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent dataIntent = new Intent();
			switch (msg.what) {
			case MESSAGE_INSTALL_COMPLETE:
				try {
					// Any exception while dismissing is printed and ignored, so the result is
					// still set and the activity still finishes.
					if (mProgressDlg != null) {
						if (mProgressDlg.isShowing()) {
							mProgressDlg.dismiss();
						}
						mProgressDlg = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 安装完成，通知引擎重置
				TtsSetting.getInstance(InstallActivity.this).userResetEngine();

				InstallActivity.this.setResult(Activity.RESULT_OK, dataIntent);
				Log.d(InstallActivity.TAG, "now install ok");
				InstallActivity.this.finish();
				break;
			case MESSAGE_INSTALL_NONE:
				InstallActivity.this.setResult(Activity.RESULT_CANCELED, dataIntent);
				Log.d(InstallActivity.TAG, "without install, return");
				InstallActivity.this.finish();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		mParams = new SpeechParams(this);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String dstDir = extras.getString("dir");
		mDstDir = dstDir;
		boolean force = extras.getBoolean("force");

		if (mDebug) {
			Log.d(InstallActivity.TAG, "onCreate(), with " + dstDir);
		}

		checkData(dstDir, mParams, force);
	}

	/**
	 * 所有语音库均已存在，返回true
	 * 
	 * @return
	 */
	public static boolean checkData(Context context, SpeechParams params, String dir) {
		// Both the local and the Baidu data must be present; the Baidu check is skipped once the
		// local one fails.
		return SpeechLocal.checkData(context, params, dir) && SpeechBaidu.checkData(context, params, dir);
	}

	private void checkData(String dir, SpeechParams params, boolean force) {
		if (dir != null) {
			// force reinstalls even when everything is already present.
			if ((!checkData(this, params, dir)) || force) {
				doInstall();
				return;
			}
		}

		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_INSTALL_NONE));
	}

	/**
	 * 安装语音库，在线程中处理
	 * 
	 * @param dir
	 */
	public static void createData(Context context, final SpeechParams params, final String dir) {
		if (mDebug) {
			Log.d(InstallActivity.TAG, "createData to " + dir);
		}
		// Returns at once unless LangTools reports Chinese, and InstallThread still sends the
		// complete message afterwards.
		if (!LangTools.isZh()) {
			return;
		}

		// 检查语音文件(库)存放目录
		FileTools.checkDir(dir);

		// Each part is installed only if its own check fails, so a forced run still skips any part
		// that is already present.
		if (!SpeechLocal.checkData(context, params, dir)) {
			SpeechLocal.installData(context, dir);
		}

		if (!SpeechBaidu.checkData(context, params, dir)) {
			SpeechBaidu.installData(context, dir);
		}
	}

	public class InstallThread extends Thread {
		@Override
		public void run() {
			// A separator is appended to the directory before it is passed on.
			createData(InstallActivity.this, mParams, mDstDir + File.separatorChar);
			mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_INSTALL_COMPLETE));
		}
	}

	/**
	 * 安装语音库，在界面中进行处理. 会显示进度条
	 */
	private void doInstall() {
		// A non-null dialog means an install is already under way, so a repeated call starts no
		// second thread.
		if (mProgressDlg == null) {
			Thread instThread = new InstallThread();
			instThread.start();
			mProgressDlg = ProgressMask.showProgressMask(this, false, false, null);
		}
	}

}
