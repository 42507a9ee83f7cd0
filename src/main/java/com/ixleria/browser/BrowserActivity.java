/*
 * Hosts a WebView that loads a page, pulls its body HTML back through JavaScript prompts, parses
 * it into a list of text segments and reads them aloud one at a time through a shared
 * PlayerSupport speech player. Each finished page load runs a script whose prompts are caught in
 * onJsPrompt and handed to WebViewClientCallback, which fills mHtmlData. Player buttons and
 * playback-completion callbacks move mIdx through that list. A Handler delays each automatic
 * advance by SHOW_MENU_DELAY. mIsActive, mIsReading and mIdx are shared by the UI callbacks, the
 * Handler and the status listener.
 */
package com.ixleria.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.tools.ui.DialogBuilder;
import com.ixleria.tools.ui.ProgressMask;
import com.ixleria.voice.serv.PlayerSupport;
import com.ixleria.voice.speech.SpeechDefine;
import com.ixleria.voice.speech.SpeechParams;
import com.ixleria.voice.ui.InstallActivity;
import com.ixleria.voice.ui.PlayerUI;
import com.ixleria.voice.ui.TtsSetting;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BrowserActivity extends Activity {
	public static final String TAG = "BrowserActivity";
	private EditText mEditUrl = null;
	private ImageButton mBtnSearch = null;
	private WebView mWebView = null;
	private boolean mDebug = true;
	private Dialog mProgressDlg = null;
	private PlayerUI mPlayerUI = null;
	private ViewGroup mBarParent = null;

	/**
	 * Position of the segment being read in mHtmlData.mList; -1 means none yet, so speakNext
	 * starts at 0 and speakCurrent clamps it to 0.
	 */
	private int mIdx = -1;

	/**
	 * Segments of the current page from HtmlParser; replaced on every parse, null before the first
	 * one or when parsing fails.
	 */
	private HtmlParser.HtmlData mHtmlData = null;
	/**
	 * True while segments should chain automatically; set from doSpeak's result and cleared by
	 * doPause.
	 */
	private boolean mIsReading = false;
	/**
	 * True between onResume and onStop; doPlayCompleted stops chaining when it is false.
	 */
	private boolean mIsActive = false;

	/**
	 * Delay in ms used both to wait for more menu presses and before speaking the next segment.
	 */
	private final static int SHOW_MENU_DELAY = 500;
	private static final int REQUEST_INSTALL = 0;

	/**
	 * When set before initPlayer runs, setPlayer also calls resetRecommend on the player.
	 */
	protected boolean mNeedResetRecommend = false;

	protected static final int MESSAGE_SPEAK_COMPLETE = 0;
	protected static final int MESSAGE_SHOW_MENU = 1;
	private TextView mTxtTitle = null;

	/**
	 * From the usr_input extra; when false the URL bar starts hidden.
	 */
	private boolean mUserInput = false;
	private View mLayoutEdit = null;

	/**
	 * Last URL from doOpen or onPageFinished; passed to HtmlParser.parse and added to the share
	 * text.
	 */
	private String mCurrentUrl = null;

	private PlayerSupport mPlayerSupport = null;

	private BrowserParams mParams = null;

	private PhoneStateListener mPhoneListener = null;

	@SuppressLint({ "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lbrowser_activity_main);

		mParams = new BrowserParams(this);

		mEditUrl = (EditText) findViewById(R.id.edit_url);
		mBtnSearch = (ImageButton) findViewById(R.id.btn_search);
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String url = mEditUrl.getText().toString();
				if (url == null || url.length() == 0) {
					Toast.makeText(BrowserActivity.this, "please input url",
							Toast.LENGTH_LONG).show();
				} else if (url.toLowerCase().indexOf("http://") != 0
						&& url.toLowerCase().indexOf("https://") != 0) {
					mWebView.loadUrl("http://" + url);
				} else {
					mWebView.loadUrl(mEditUrl.getText().toString());
				}
			}
		});
		mLayoutEdit = findViewById(R.id.layout_edit);
		// initSpeaker, reached from here, registers mListener on the shared PlayerSupport.
		initPlayer(mParams);

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);

		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		String url = null;

		// Optional extras: path is the start URL, data_dir overrides BrowserTools' data path
		// before checkInstall reads it, and usr_input shows the URL bar.
		if (bundle != null) {
			url = bundle.getString("path");
			String dataDir = bundle.getString("data_dir");
			if (dataDir != null) {
				BrowserTools.setDataPath(dataDir);
			}
			mUserInput = bundle.getBoolean("usr_input");
		}
		// The edit bar starts hidden unless usr_input is set. Five or more quick menu presses show
		// it (see MESSAGE_SHOW_MENU).
		if (!mUserInput) {
			mLayoutEdit.setVisibility(View.GONE);
		}

		// A missing or empty path falls back to a fixed start page.
		if (url == null || url.length() == 0) {
			url = "http://www.baidu.com/";
		}

		doOpen(url);

		final WebViewClientCallback client = new WebViewClientCallback(
				mWebView, null, null);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page title fills the title bar and later becomes the first line of the share
				// text.
				mTxtTitle.setText(title);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url,
					String message, String defaultValue, JsPromptResult result) {
				// The script from setupJscript sends data through prompt(); these two messages are
				// consumed here, and confirming the result keeps WebView from showing a prompt
				// dialog. Other prompts get the default handling.
				if ("android.parse".equals(message)) {
					client.parse(defaultValue);
					result.confirm();
					return true;
				} else if ("android.log".equals(message)) {
					client.log(defaultValue);
					result.confirm();
					return true;
				}
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}
		});

		mWebView.setWebViewClient(client);

		ImageButton btnReturn = (ImageButton) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Steps back in WebView history when possible, otherwise closes the screen.
				if (!doReturn()) {
					finish();
				}
			}
		});
		ImageButton btnRight = (ImageButton) findViewById(R.id.btn_right);
		btnRight.setImageResource(R.drawable.lbrowser_btn_close);
		btnRight.setContentDescription(getString(R.string.lbrowser_close));
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		ImageButton btnMore = (ImageButton) findViewById(R.id.btn_more);
		btnMore.setContentDescription(getString(R.string.lbrowser_more));
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		mTxtTitle = (TextView) findViewById(R.id.txt_title);

		TelephonyManager teleman = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (mDebug) {
					Log.i(TAG, "now onCallStateChanged, state " + state);
				}
				// Any non-idle state, ringing or off-hook, stops speech and automatic chaining.
				if (state != TelephonyManager.CALL_STATE_IDLE) {
					doPause();
				}
			}

		};
		teleman.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		checkInstall();
	}

	@Override
	public void onDestroy() {
		if (mWebView != null) {
			try {
				mWebView.destroy();
				mWebView = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// PlayerSupport is obtained through getInstance, so it can outlive this activity. Removing
		// the listeners stops it and the telephony service calling into a destroyed screen.
		mPlayerSupport.removeStatusListener(mListener);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneListener,
				PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	/**
	 * If checkData reports the TTS data under BrowserTools.getTtsDataDir() as missing, forces
	 * InstallActivity; onActivityResult then resets the player.
	 */
	private void checkInstall() {
		if (!InstallActivity.checkData(this, mParams, BrowserTools
				.getTtsDataDir())) {
			Intent intent = new Intent();
			intent.setClass(BrowserActivity.this, InstallActivity.class);
			intent.putExtra("dir", BrowserTools.getTtsDataDir());
			intent.putExtra("force", true);
			startActivityForResult(intent, REQUEST_INSTALL);
		}
	}

	/**
	 * Registered on the shared player in initSpeaker and removed in onDestroy.
	 */
	PlayerSupport.OnStatusListener mListener = new PlayerSupport.OnStatusListener() {
		@Override
		public void onSpeakingStatusChanged(boolean isspeaking) {
			mPlayerUI.resetPlayButton(isspeaking);
		}

		@Override
		public void onCurrentEngineChanged(int engine) {

		}

		@Override
		public void onPlayCompleted(boolean completed, boolean shouldNext,
				String text) {
			if (mDebug) {
				Log.i(TAG, "onPlayCompleted, speaking " + isSpeaking()
						+ ", manual " + completed);
			}
			// When the next segment has been queued, the player is left as is; otherwise a
			// finished playback with shouldNext false is followed by setStop(false).
			if (doPlayCompleted(completed, shouldNext)) {
				return;
			}
			if (!shouldNext) {
				mPlayerSupport.setStop(false);
			}
		}

		@Override
		public void onUpdateWait(boolean isLoading) {
			mPlayerUI.updateWaiting(isLoading);
		}
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mDebug) {
				Log.i(TAG, "msg " + msg.what + ", arg1 " + msg.arg1 + ", arg2 "
						+ msg.arg2);
			}
			switch (msg.what) {
			case MESSAGE_SPEAK_COMPLETE:
				// Advances only when arg2 is 1 (shouldNext), the player still reports speaking and
				// arg1 is 0 (completed was false); e.g. doPlayCompleted(false, true) posts arg1 0,
				// arg2 1. With no later segment, reading stops.
				if (msg.arg2 == 1) {
					if (isSpeaking()) {
						if (msg.arg1 == 0) {
							if (!speakNext()) {
								mIsReading = false;
								doPause();
							}
						}
					}
				}
				break;
			case MESSAGE_SHOW_MENU:
				// Runs only after SHOW_MENU_DELAY passes with no new menu press; e.g. five presses
				// each under 500 ms apart give mMenuTimes 5 and reveal the URL bar, fewer open the
				// TTS settings.
				if (mMenuTimes >= 5) {
					mLayoutEdit.setVisibility(View.VISIBLE);
				} else {
					TtsSetting.getInstance(BrowserActivity.this).showSettingDlg(
							BrowserActivity.this);
				}

				// Cleared either way so the next burst of presses counts from zero.
				mMenuTimes = 0;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns true only when the next segment was queued. After onStop it drops reading; while
	 * reading with shouldNext it posts MESSAGE_SPEAK_COMPLETE carrying completed and shouldNext as
	 * arg1 and arg2; when not reading it calls setStop(false).
	 */
	public boolean doPlayCompleted(boolean completed, boolean shouldNext) {
		if (!mIsActive) {
			mIsReading = false;
			return false;
		} else if (mIsReading) {
			if (shouldNext) {
				mHandler.sendMessageDelayed(mHandler.obtainMessage(
						MESSAGE_SPEAK_COMPLETE, completed ? 1 : 0,
						shouldNext ? 1 : 0), SHOW_MENU_DELAY);
				return true;
			}
		} else {
			mPlayerSupport.setStop(false);
		}
		return false;
	}

	protected void initPlayer(SpeechParams params) {
		setPlayer(this, params);
	}

	/**
	 * Builds the PlayerUI, puts its bar and support views into layout_bar and layout_support,
	 * wires its buttons, then attaches to the shared PlayerSupport.
	 */
	private void setPlayer(Context context, SpeechParams params) {
		mPlayerUI = new PlayerUI();
		mPlayerUI.init(this, false, true, SpeechDefine.TYPE_TEXT_SHORT);
		mPlayerUI.setXBtnShow(false);
		mPlayerUI.setXBtn(R.drawable.lvoice_enter,
				R.string.lvoice_desc_enter);
		mPlayerUI.setXBtnEnabled(false);

		mBarParent = (ViewGroup) findViewById(R.id.layout_bar);
		mBarParent.addView(mPlayerUI.getBarView(), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		ViewGroup supportParent = (ViewGroup) findViewById(R.id.layout_support);
		supportParent.addView(mPlayerUI.getSupportView(),
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
		mPlayerUI.setOptListener(new PlayerUI.OnOptListener() {
			@Override
			public void onXBtnClicked() {

			}

			@Override
			public void onBackwardClicked() {
				// Each navigation button first stops speech and chaining, so the chosen segment
				// starts from a stopped player.
				doPause();
				speakPrev();
			}

			@Override
			public void onForwardClicked() {
				doPause();
				speakNext();
			}

			@Override
			public void onPauseClicked() {
				doPause();
				mPlayerSupport.freeSpeakerLater();
			}

			@Override
			public void onPlayClicked() {
				// Restarts the segment at mIdx from its beginning rather than resuming
				// mid-segment.
				doPause();
				speakCurrent();
			}

			@Override
			public void onNextClicked() {

			}

			@Override
			public void onPrevClicked() {

			}

			@Override
			public void onStopClicked() {
				doPause();
				mPlayerSupport.freeSpeakerLater();
				// Resetting to -1 makes the next play start at the first segment through
				// speakCurrent's clamp.
				mIdx = -1;
			}

			@Override
			public void onSettingClicked() {
				TtsSetting.getInstance(BrowserActivity.this).showSettingDlg(
						BrowserActivity.this);
			}

		});

		initSpeaker();
		// The player is shared, so it may already be speaking when this screen opens; the play
		// button then shows that state.
		if (isSpeaking()) {
			mPlayerUI.resetPlayButton(true);
		}

		if (mNeedResetRecommend) {
			resetRecommend();
		}
	}

	public class WebViewClientCallback extends WebViewClient {
		public int log(String string) {
			if (mDebug) {
				Log.i(TAG, "log " + string);
			}
			if (string != null && string.length() > 0
					&& !string.equalsIgnoreCase("undefined")) {
				if (mDebug) {
					Log.e(TAG, string);
				}
			}
			return 0;
		}

		public int parse(String info) {
			// onPageFinished sets mCurrentUrl before setupJscript runs, so the URL passed here
			// belongs to the page being parsed.
			mHtmlData = HtmlParser.parse(info,
					mCurrentUrl);
			if (mHtmlData == null) {
				showParseError();
			}
			return 0;
		}

		/**
		 * Keeps none of its arguments; its methods act on the activity's fields.
		 */
		public WebViewClientCallback(WebView web, PlayerSupport player,
				PlayerUI playerUI) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			hideProgress();
			if (mDebug) {
				Log.i(TAG, "onPageFinished setting android interface");
			}
			// A new page invalidates the old position; mHtmlData is replaced only when the parse
			// prompt arrives.
			mIdx = -1;
			setUrl(url);
			setupJscript();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			showProgress();
		}

		// Passes the page body back through a prompt for parsing.
		void setupJscript() {
			if (mDebug) {
				Log.i(TAG, "setupJscript");
			}
			// Sends the body's child count to android.log and the body's innerHTML to
			// android.parse, both caught in onJsPrompt.
			String cmd = "javascript:var x=document.getElementsByTagName('body')[0]; prompt('android.log', '' + x.children.length);prompt('android.parse', x.innerHTML);";
			if (mDebug) {
				Log.i(TAG, "load jsp: " + cmd);
			}
			mWebView.loadUrl(cmd);
		}
	}

	/**
	 * Returns true when it moved back in WebView history, which lets callers skip closing the
	 * screen.
	 */
	protected boolean doReturn() {
		boolean result = false;
		if (mDebug) {
			Log.i(TAG, "now doReturn");
		}
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			result = true;
			if (mDebug) {
				Log.i(TAG, "now return true");
			}
		} else {
			if (mDebug) {
				Log.i(TAG, "now return false");
			}
		}
		return result;
	}

	/**
	 * Only logs each WebView child view, and TextView children a second time; it speaks nothing.
	 */
	protected void doPlay() {
		for (int i = 0; i < mWebView.getChildCount(); i++) {
			View view = mWebView.getChildAt(i);
			if (mDebug) {
				Log.i(TAG, "" + i + ": " + view.toString());
			}
			if (view instanceof TextView) {
				TextView text = (TextView) view;
				if (mDebug) {
					Log.i(TAG, "text: " + text);
				}
			}
		}
	}

	/**
	 * Dismisses the mask and drops the reference so showProgress builds a new one next time;
	 * exceptions from dismiss are swallowed.
	 */
	public void hideProgress() {
		try {
			if (mProgressDlg != null) {
				if (mProgressDlg.isShowing()) {
					mProgressDlg.dismiss();
				}
				mProgressDlg = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showProgress() {
		// Only one mask exists at a time, so repeated onPageStarted calls do not stack them;
		// tapping it goes back or closes.
		if (mProgressDlg == null) {
			mProgressDlg = ProgressMask.showProgressMask(this, true, false,
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (!doReturn()) {
								finish();
							}
						}
					});
		}
	}

	private void doOpen(String url) {
		if (mDebug) {
			Log.i(TAG, "URL doOpen" + url);
		}
		mWebView.loadUrl(url);
		setUrl(url);
	}

	public void showParseError() {
		Toast.makeText(this, getString(R.string.lbrowser_parse_error),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * The edit box mirrors the page URL, including the one reported by onPageFinished.
	 */
	public void setUrl(String url) {
		mCurrentUrl = url;
		Log.i(TAG, "curremt url is " + url);
		mEditUrl.setText(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back walks history first; only when there is none does the default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (doReturn()) {
				return result;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Restarting the delayed message on each press makes it fire once per burst, while
			// mMenuTimes counts the presses.
			mHandler.removeMessages(MESSAGE_SHOW_MENU);
			mHandler.sendMessageDelayed(
					mHandler.obtainMessage(MESSAGE_SHOW_MENU), SHOW_MENU_DELAY);
			mMenuTimes++;
			return result;
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	private int mMenuTimes = 0;

	private void showMenu() {
		// The shared text is the title, a newline, then the URL.
		if (mCurrentUrl != null) {
			showShareDialog(this,
					mTxtTitle.getText().toString() + "\n" + mCurrentUrl);
		} else {
			Toast.makeText(this, getString(R.string.lbrowser_share_null),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void showShareDialog(final Context context, final String content) {
		DialogBuilder build = new DialogBuilder(context);
		final ArrayList<DialogBuilder.IconItem> list = new ArrayList<DialogBuilder.IconItem>();
		list.add(new DialogBuilder.IconItem(context.getString(R.string.lbrowser_copy),
				R.drawable.lbrowser_menu_copy_white));
		list.add(new DialogBuilder.IconItem(context.getString(R.string.lbrowser_share),
				R.drawable.lbrowser_menu_share_white));
		// Item positions match the list: 0 copies, 1 shares.
		build.setIconItems(list, true,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							BrowserTools.doCopy(context, content);
						} else if (which == 1) {
							BrowserTools.doShare(context, content);
						}
					}
				});
		build.setDimBg(false);
		build.setStyle(1);
		Dialog dialog = build.create();
		Window win = dialog.getWindow();

		win.setGravity(Gravity.RIGHT | Gravity.TOP);
		WindowManager.LayoutParams params = win.getAttributes();
		// Width fits the widest item text plus icon, both paddings and a margin; y places the
		// dialog below the title bar at the top-right.
		params.width = DialogBuilder.getListMaxWidth(this, list)
				+ getResources().getDimensionPixelSize(R.dimen.ltools_dlg_icon_size)
				+ getResources().getDimensionPixelSize(R.dimen.ltools_dlg_padding_left)
				+ getResources().getDimensionPixelSize(R.dimen.ltools_dlg_padding_right)
				+ getResources().getDimensionPixelSize(R.dimen.ltools_margin_normal);
		params.y = getResources().getDimensionPixelSize(R.dimen.lbrowser_title_height);
		win.setAttributes(params);
		dialog.show();
	}

	/**
	 * Clearing mIsReading makes a later doPlayCompleted stop the player instead of queueing the
	 * next segment.
	 */
	private void doPause() {
		if (isSpeaking()) {
			mPlayerSupport.stopSpeak();
		}
		mIsReading = false;
	}

	protected boolean speakPrev() {
		boolean result = false;
		// There is nothing before the first segment: from mIdx 0 or -1 it returns false and mIdx
		// stays put.
		if (mIdx <= 0) {
			result = false;
		} else {
			mIdx--;
			result = doSpeak();
		}
		return result;
	}

	protected boolean speakNext() {
		boolean result = false;
		if (mHtmlData != null) {
			// Stops at the last segment: with 3 segments, mIdx 2 stays and false is returned; from
			// -1 it moves to 0.
			if (mIdx < mHtmlData.mList.size() - 1) {
				mIdx++;
				result = doSpeak();
			}
		}
		return result;
	}

	protected boolean speakCurrent() {
		boolean result = false;
		if (mHtmlData == null) {
			return false;
		}
		if (mHtmlData.mList.size() == 0) {
			return false;
		}
		// Clamps an out-of-range position to 0, so a stale index from an earlier page restarts at
		// the first segment.
		if (mIdx >= mHtmlData.mList.size()) {
			mIdx = 0;
		}
		if (mIdx < 0) {
			mIdx = 0;
		}
		result = doSpeak();
		return result;
	}

	/**
	 * Needs mIdx inside mHtmlData.mList; mIsReading follows whether speech started, so a failed
	 * start ends chaining.
	 */
	protected boolean doSpeak() {
		boolean playRet = false;
		if (mHtmlData != null) {
			String string = mHtmlData.mList.get(mIdx);
			playRet = playString(string);
		}
		mIsReading = playRet;
		return playRet;

	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
		// The analytics session and the WebView pause here and resume in onResume.
		mWebView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		mWebView.onResume();
		mIsActive = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleared on stop, not on pause, so chaining continues while the screen is only partly
		// covered.
		mIsActive = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Resets the player after the install screen returns, whatever its result code.
		if (requestCode == REQUEST_INSTALL) {
			resetPlayer();
		}
	}

	public boolean isSpeaking() {
		boolean speacking = false;
		if (mPlayerSupport != null) {
			speacking = mPlayerSupport.isSpeaking();
		}
		return speacking;
	}

	public void resetPlayer() {
		if (mPlayerSupport != null) {
			mPlayerSupport.reset();
		}
	}

	protected void resetRecommend() {
		if (mPlayerSupport != null) {
			mPlayerSupport.resetRecommend();
		}
	}

	public boolean playString(String string) {
		boolean ret = false;
		// A null segment is skipped; otherwise any ongoing speech is stopped first and the text is
		// spoken under TAG.
		if (string != null) {
			if (isSpeaking()) {
				mPlayerSupport.stopSpeak();
			}
			ret =  mPlayerSupport.speak(string, TAG);
		}
		return ret;
	}

	private void initSpeaker() {
		mPlayerSupport = PlayerSupport.getInstance();
		// init receives fresh SpeechParams, not the BrowserParams passed to initPlayer.
		mPlayerSupport.init(this, new SpeechParams(this), SpeechDefine.TYPE_TEXT_SHORT);
		mPlayerSupport.addStatusListener(mListener);
	}

}
