/*
 * Lets the user step through the readable views of the current screen and hear each one spoken
 * through the shared PlayerSupport. Playback is driven by a play bar placed beside the activity's
 * own layout. Subclasses put their layout inside the base frame through setContentView and then
 * call initPlayer, which builds the PlayerUI bar and registers mListener. Play, forward and
 * backward rebuild mViewList by walking the whole view tree, then speak the item at mIdx and move
 * focus to it. When speech finishes successfully, the status listener posts a delayed message
 * whose handler moves on to the next item. A phone call state other than idle, or the stop button,
 * clears the list and returns focus to the bar.
 */
package com.ixleria.voice.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleria.voice.R;
import com.ixleria.voice.serv.PlayerSupport;
import com.ixleria.voice.speech.SpeechDefine;
import com.ixleria.voice.speech.SpeechParams;
import com.ixleria.voice.speech.SpeechTools;

import java.util.ArrayList;

/**
 * 带<ctrlbar_with_seek/>的Acitivty
 */
public class AidActivity extends Activity {
	private static final String TAG = "AidActivity";
	private static final boolean mDebug = false;

	/**
	 * Code for messages posted to mHandler after a successful completion; arg1 carries manual and
	 * arg2 carries success, each as 1 or 0.
	 */
	protected static final int MESSAGE_SPEAK_COMPLETE = 0;

	// 存放所有View的数据
	private ArrayList<ReadItem> mViewList = new ArrayList<ReadItem>();

	// 当前阅读索引号
	private int mIdx = 0;

	/**
	 * Container that holds the play bar; focus returns here whenever reading stops or runs off
	 * either end of the list.
	 */
	private ViewGroup mBarParent = null;
	/**
	 * Cleared in onCreate when SpeechTools.isAccessibilityEnabled returns true, so the activity
	 * then moves no focus itself while reading.
	 */
	private boolean mFocusEnabled = true;
	// 是否可以添加、阅读播放栏
	private boolean mReadBar = false;
	/**
	 * Created only by initPlayer, so it is null before that; resetEnter checks for this.
	 */
	private PlayerUI mPlayerUI = null;
	/**
	 * True while a spoken item belongs to the current reading sequence; doPlayCompleted only
	 * schedules the next item while it is set, and doPause or a false speak result clears it.
	 */
	private boolean mIsReading = false;
	/**
	 * True between onResume and onStop; a completion that arrives while the activity is stopped
	 * ends the reading sequence instead of advancing it.
	 */
	private boolean mIsActive = false;

	/**
	 * When a subclass sets this before initPlayer, setPlayer asks PlayerSupport to reset its
	 * recommendation after the listener is registered.
	 */
	protected boolean mNeedResetRecommend = false;

	/**
	 * Shared instance set by initSpeaker; it is null until initPlayer runs, and resetViewList,
	 * isSpeaking and isAvailable treat null as no player.
	 */
	private PlayerSupport mPlayerSupport = null;

	// 是否显示进入按钮
	private boolean mSupportEnter = true;

	/**
	 * Kept so that onDestroy can unregister the same listener with LISTEN_NONE.
	 */
	private PhoneStateListener mPhoneListener = null;

	/**
	 * Registered on the shared PlayerSupport in initSpeaker and removed in onDestroy; it passes
	 * speaking and waiting state to the bar and hands completions to doPlayCompleted.
	 */
	PlayerSupport.OnStatusListener mListener = new PlayerSupport.OnStatusListener() {

		@Override
		public void onSpeakingStatusChanged(boolean isSpeaking) {
			mPlayerUI.resetPlayButton(isSpeaking);
		}

		@Override
		public void onPlayCompleted(boolean manual, boolean success, String caller) {
			// When doPlayCompleted schedules no next item and the speech failed, the player's stop
			// state is cleared.
			if (!doPlayCompleted(manual, success)) {
				if (!success) {
					mPlayerSupport.setStop(false);
				}
			}
		}

		@Override
		public void onCurrentEngineChanged(int engine) {
		}

		@Override
		public void onUpdateWait(boolean isLoading) {
			mPlayerUI.updateWaiting(isLoading);
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.lvoice_activity_aid);

		if (SpeechTools.isAccessibilityEnabled(this)) {
			mFocusEnabled = false;
		}

		TelephonyManager teleman = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Ringing and off-hook both end reading; returning to idle does not restart it.
				if (state != TelephonyManager.CALL_STATE_IDLE) {
					resetViewList();
				}
			}
		};
		teleman.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneListener,
				PhoneStateListener.LISTEN_NONE);

		// initPlayer may never have run, so the player can still be null here.
		if (mPlayerSupport != null) {
			mPlayerSupport.removeStatusListener(mListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		mIsActive = true;
	}

	@Override
	protected void onStop() {
		super.onStop();

		mIsActive = false;
	}

	private void initSpeaker() {
		mPlayerSupport = PlayerSupport.getInstance();
		// Initialised for short text, with settings read fresh from this context.
		mPlayerSupport.init(this, new SpeechParams(this), SpeechDefine.TYPE_TEXT_SHORT);
		mPlayerSupport.addStatusListener(mListener);
	}

	/**
	 * Returns true only when the next step has been scheduled, which needs an active activity, a
	 * reading sequence in progress and successful speech. When the activity is inactive,
	 * mIsReading is cleared. When no sequence is running, the player's stop state is cleared. A
	 * failure returns false, and the listener then clears the stop state itself.
	 */
	public boolean doPlayCompleted(boolean manual, boolean success) {

		if (!mIsActive) {
			mIsReading = false;
			return false;
		}

		if (!mIsReading) {
			mPlayerSupport.setStop(false);
			return false;
		}

		// The 500 ms delay leaves a pause before the next item is read.
		if (success) {
			// 发送更新消息
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_SPEAK_COMPLETE, manual ? 1 : 0, success ? 1 : 0),
					500);
			return true;
		}

		return false;
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SPEAK_COMPLETE:
				// The next item is spoken only when the completion was not manual and the player
				// still reports speaking; running past the last item ends reading and clears the
				// list.
				if (msg.arg2 == 1) {
					if (isSpeaking() && (msg.arg1 == 0)) {
						if (!speakNext()) {
							mIsReading = false;
							doPause();
							resetViewList();
						}
					}
				} else {
					resetViewList();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Must be set before the list is built; while it is false, the play bar's layout and all its
	 * children are left out of mViewList.
	 */
	protected void setReadBar(boolean readBar) {
		mReadBar = readBar;
	}

	/**
	 * 增加到原layout_real_activity里
	 */
	@Override
	public void setContentView(int layoutResID) {
		// The base layout set in onCreate provides layout_real_activity, so subclass layouts are
		// nested inside it next to the play bar; if that container or the inflated view is
		// missing, nothing is added.
		ViewGroup rootParent = (ViewGroup) findViewById(R.id.layout_real_activity);
		View view = getLayoutInflater().inflate(layoutResID, null);
		if (rootParent != null && view != null) {
			rootParent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Needs the base layout from onCreate, because setPlayer looks up layout_bar and
	 * layout_support in it.
	 */
	protected void initPlayer(String packageId, SpeechParams params, String baiduAppId) {
		setPlayer(this, packageId, params, baiduAppId);
	}

	protected void settingPlayer() {
		TtsSetting.getInstance(this).showSettingDlg(this);
	}

	private void setPlayer(final Context context, String packageId, SpeechParams params, String baiduAppId) {
		// Built for short text, with jump turned off and seek turned on.
		mPlayerUI = new PlayerUI();
		mPlayerUI.init(this, false, true, SpeechDefine.TYPE_TEXT_SHORT);

		mPlayerUI.setXBtn(R.drawable.lvoice_enter, R.string.lvoice_desc_enter);
		// Enabled later by resetEnter once a list has been built and the player is available.
		mPlayerUI.setXBtnEnabled(false);
		mPlayerUI.setXBtnShow(mSupportEnter);

		mBarParent = (ViewGroup) findViewById(R.id.layout_bar);
		mBarParent.addView(mPlayerUI.getBarView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ViewGroup supportRL = (ViewGroup) findViewById(R.id.layout_support);
		supportRL.addView(mPlayerUI.getSupportView(), new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Each button that starts reading first pauses and rebuilds the list from the current view
		// tree, so reading follows what is on screen at that moment; if nothing can be spoken,
		// focus goes back to the bar.
		mPlayerUI.setOptListener(new PlayerUI.OnOptListener() {
			@Override
			public void onPlayClicked() {
				doPause();
				getViewList();
				if (!speakCurrent()) {
					resetFocus();
				}
			}

			public void onPauseClicked() {
				doPause();
				// 暂停后释放声音
				mPlayerSupport.freeSpeakerLater();
			}

			@Override
			public void onForwardClicked() {
				doPause();
				getViewList();
				if (!speakNext()) {
					resetFocus();
				}
			}

			@Override
			public void onBackwardClicked() {
				doPause();
				getViewList();
				if (!speakPrev()) {
					resetFocus();
				}
			}

			@Override
			public void onStopClicked() {
				// 停止后释放声音
				doPause();
				mPlayerSupport.freeSpeakerLater();
				resetViewList();
			}

			@Override
			public void onPrevClicked() {

			}

			@Override
			public void onNextClicked() {

			}

			@Override
			public void onSettingClicked() {
				settingPlayer();
			}

			@Override
			public void onXBtnClicked() {
				// Clicks the item at the current index, or the nearest ancestor that handles the
				// click; a handled click ends reading and vibrates as feedback.
				if (mIdx >= 0 && mIdx < mViewList.size()) {
					if (clickView(mViewList.get(mIdx).mView)) {
						resetViewList();
						((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(SpeechDefine.VIBRATE_LENGTH);
					}
				}
			}
		});

		initSpeaker();

		// The shared player may already be speaking when the bar is built, so the play button is
		// set to match.
		if (isSpeaking()) {
			mPlayerUI.resetPlayButton(true);
		}

		if (mNeedResetRecommend) {
			resetRecommend();
		}
	}

	/**
	 * Climbs parent by parent until performClick reports that a click listener ran, and returns
	 * false once the root is passed with none found; for example, a label inside a clickable row
	 * is handled by the row.
	 */
	protected boolean clickView(View view) {
		if (view.performClick()) {
			return true;
		} else {
			ViewParent parent = view.getParent();
			if (parent != null && parent instanceof View) {
				return clickView((View) parent);
			}
		}
		return false;
	}

	/**
	 * <pre>
	 * 获取该View的描述 
	 * 1、若不可见，则返回 null； 
	 * 2、若可见，返回对应描述，若描述为空，则再以其Text为描述（若Text也为空，再返回null）；
	 * </pre>
	 * 
	 * @param view
	 * @return
	 */
	protected String getDesc(View view) {
		// A view whose content description is an empty string returns that empty string rather
		// than null or its text; addView filters it out.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}

		String desc = null;
		if (view.getContentDescription() != null) {
			desc = view.getContentDescription().toString();
		}
		if (desc == null) {
			if (view instanceof TextView) {
				if (((TextView) view).getText() != null) {
					desc = (((TextView) view).getText().toString());
				}
			}

			if (desc != null && desc.length() > 0) {
				return desc;
			}

			return null;
		}

		return desc;
	}

	/**
	 * 朗读上一个控件
	 * 
	 * @return
	 */
	protected boolean speakPrev() {
		// A rebuilt list may be shorter than the saved index, so stepping back starts after its
		// last item. At the first item the index is left unchanged and focus goes back to the bar.
		if (mIdx > mViewList.size()) {
			mIdx = mViewList.size();
		}
		if (mIdx <= 0) {
			resetFocus();
			return false;
		}
		mIdx--;
		return doSpeak(mViewList.get(mIdx));
	}

	/**
	 * 朗读当前控件
	 * 
	 * @return
	 */
	protected boolean speakCurrent() {
		// An index past the end, left over from a longer earlier list, restarts reading at the
		// first item.
		if (mViewList.size() == 0) {
			return false;
		}
		if (mIdx >= mViewList.size()) {
			mIdx = 0;
		}
		return doSpeak(mViewList.get(mIdx));
	}

	/**
	 * 朗读下一个控件
	 * 
	 * @return
	 */
	protected boolean speakNext() {
		// Also true for an empty list, where size minus one is -1, so 0 >= -1 leaves the index
		// unchanged and returns false.
		if (mIdx >= mViewList.size() - 1) {
			resetFocus();
			return false;
		}
		mIdx++;
		return doSpeak(mViewList.get(mIdx));
	}

	/**
	 * 播放数据. 正常情况下不需要重写
	 * 
	 * @param item
	 *            数据对象
	 * @return 播放是否成功. 播放成功返回true
	 */
	protected boolean doSpeak(ReadItem item) {
		// A view that was not focusable is made focusable so it can take focus; resetFocusable
		// later restores the state recorded when the item was built.
		if (!item.mFocusable) {
			item.mView.setFocusable(true);
		}
		if (mFocusEnabled) {
			boolean isListView = (item.mView instanceof ListView);
			// ListView不直接请求焦点
			if (!isListView) {
				boolean ret = item.mView.requestFocus();
				if (!ret) {
					item.mView.requestFocusFromTouch();
				}
			}
			// Every other item is put back to its recorded focusability, so only the current one
			// keeps forced focus.
			resetFocusable(item);
		}

		// The result becomes mIsReading, so a view with no readable text ends the reading
		// sequence.
		mIsReading = playString(getDesc(mViewList.get(mIdx).mView));
		return mIsReading;
	}

	/**
	 * 所有View信息全部来自此方法
	 * 
	 * @param view
	 */
	private void addView(View view) {
		// Views are added in tree order, so mViewList follows the layout; a view with id txt_title
		// goes to the front so the title is read first.
		String desc = getDesc(view);
		if (desc != null && (!desc.equals(""))) {
			if (view.getId() == R.id.txt_title) {
				mViewList.add(0, new ReadItem(view));
			} else {
				mViewList.add(new ReadItem(view));
			}
		}
	}

	/**
	 * ListView或者GridView. 逐个访问其当前显示的子控件
	 * 
	 * @param list
	 */
	protected void visitAbsListView(AbsListView list) {
		// Only children currently attached to the list are visited, so rows scrolled out of view
		// are not read.
		for (int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i);
			visitViews(view);
		}
	}

	/**
	 * <pre>
	 * 将所有可读数据添加到List中。以下为特殊处理控件：
	 *    （1）ListView、GridView(由visitAbsListView处理)
	 *    （2）播放条(mReadBar为false时排除)
	 * </pre>
	 * 
	 * @param parent
	 */
	protected void visitViews(View parent) {
		// An invisible or gone view cuts off its whole subtree.
		if (parent == null || parent.getVisibility() != View.VISIBLE) {
			return;
		}

		// 排除播放条
		if (parent.getId() == R.id.lvoice_bar_layout && !mReadBar) {
			return;
		}

		// A group is added before its children, so a container with its own description is read
		// before what it contains.
		addView(parent);

		if (parent instanceof AbsListView) {
			visitAbsListView((AbsListView) parent);
		} else if (parent instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) parent;

			int count = viewGroup.getChildCount();

			for (int i = 0; i < count; ++i) {
				View childView = viewGroup.getChildAt(i);
				visitViews(childView);
			}
		}
	}

	/**
	 * 重置列表. 会清除所有数据
	 */
	public void resetViewList() {
		// Before initPlayer there is nothing to reset, so the list and index are kept.
		if (mPlayerSupport == null) {
			return;
		}

		// Speech that is not part of a reading sequence is not stopped here.
		if (isSpeaking() && mIsReading) {
			doPause();
		}

		mViewList.clear();
		resetFocus();
		resetEnter();
		mIdx = 0;
	}

	@SuppressLint("NewApi")
	private void resetFocus() {
		// With accessibility active, focus is left where it is, but the focusability of list items
		// is still restored.
		if (mFocusEnabled) {
			if (mBarParent != null) {
				mBarParent.setFocusable(true);
				mBarParent.requestFocus();
			}
		}
		resetFocusable(null);
	}

	/**
	 * Passing null restores every item; passing an item skips it so it keeps forced focus while
	 * being read. Items are compared by identity.
	 */
	private void resetFocusable(ReadItem item) {
		for (int i = 0; i < mViewList.size(); i++) {
			if (mViewList.get(i) != item) {
				mViewList.get(i).resetFocusable();
			}
		}
	}

	/**
	 * 获取数据列表. 所有数据都来源获取
	 */
	private void getViewList() {
		// Starts from the window root rather than the content view, so the play bar and the rest
		// of the decor are walked too; the bar is skipped unless mReadBar is set.
		mViewList.clear();
		View rootView = findViewById(android.R.id.content).getRootView();
		visitViews(rootView);
		resetEnter();
	}

	protected void setSupportEnter(boolean supportEnter) {
		mSupportEnter = supportEnter;
	}

	/**
	 * The enter button is enabled only with a non-empty list and an available player, and it is
	 * hidden altogether when mSupportEnter is false.
	 */
	private void resetEnter() {
		if (mPlayerUI != null) {
			if (!mSupportEnter) {
				mPlayerUI.setXBtnShow(false);
			} else {
				mPlayerUI.setXBtnShow(true);
				if (mViewList.size() > 0 && isAvailable()) {
					mPlayerUI.setXBtnEnabled(true);
				} else {
					mPlayerUI.setXBtnEnabled(false);
				}
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	protected void resetRecommend() {
		if (mPlayerSupport != null) {
			mPlayerSupport.resetRecommend();
		}
	}

	/**
	 * Stops speech, ends the sequence and restores focusability, but keeps mIdx so a later play
	 * resumes at the same position.
	 */
	private void doPause() {
		stopSpeaking();
		mIsReading = false;
		resetFocusable(null);
	}

	public boolean isSpeaking() {
		return mPlayerSupport != null ? mPlayerSupport.isSpeaking() : false;
	}

	private void stopSpeaking() {
		if (isSpeaking()) {
			mPlayerSupport.stopSpeak();
		}
	}

	public boolean isAvailable() {
		return mPlayerSupport != null ? mPlayerSupport.isAvailable() : false;
	}

	public void resetPlayer() {
		if (mPlayerSupport != null) {
			mPlayerSupport.reset();
		}
	}

	/**
	 * A null text stops nothing and returns false; otherwise the current speech is stopped first
	 * so the new text replaces it.
	 */
	public boolean playString(String text) {
		if (text != null) {
			stopSpeaking();
			return mPlayerSupport.speak(text, "AidActivity");
		}
		return false;
	}

	/**
	 * 项单击处理类. 以模拟真实单击触发<br>
	 * 若为ListItem，当单击ListItem时，若触发ListView的OnItemClickListener
	 * 事件，则构造此类对象，传递给触发控件. <br>
	 * 如：btnList.setOnClickListener(new MyClickListener(position,
	 * lsvFileListr));
	 * 
	 */
	public static class MyClickListener implements View.OnClickListener {

		/**
		 * Passed to performItemClick with a null view and id -1, so the list's item click listener
		 * receives only the position.
		 */
		private int mPosition = 0;
		private ListView mList = null;

		public MyClickListener(int position, ListView list) {
			mPosition = position;
			mList = list;
		}

		@Override
		public void onClick(View view) {
			if (mList != null) {
				mList.performItemClick(null, mPosition, -1);
			}
		}

	}

	/**
	 * 项长按处理类. 以模拟真实长按触发<br>
	 * 若为ListItem，当长按ListItem时，若触发ListView的OnItemLongClickListener
	 * 事件，则构造此类对象，传递给触发控件. <br>
	 * 如：lblNodeTitle.setOnLongClickListener(new MyLongClickListener(position,
	 * lsvTreeNode));
	 * 
	 */
	public static class MyLongClickListener implements View.OnLongClickListener {

		private int mPosition = 0;
		private ListView mList = null;

		public MyLongClickListener(int position, ListView list) {
			mPosition = position;
			mList = list;
		}

		@Override
		public boolean onLongClick(View view) {
			if (mList != null) {
				// The long-click listener is called directly with a null parent and view and id
				// -1; without a listener the long press stays unhandled.
				AdapterView.OnItemLongClickListener longListener = mList.getOnItemLongClickListener();
				if (longListener != null) {
					longListener.onItemLongClick(null, null, mPosition, -1);
					return true;
				}
			}
			return false;
		}

	}

	/**
	 * 数据类
	 */
	class ReadItem {
		View mView = null;
		/**
		 * Focusability captured when the item was built, before doSpeak may force it on;
		 * resetFocusable writes it back.
		 */
		boolean mFocusable = false;

		public ReadItem(View view) {
			mView = view;
			if (mView != null) {
				mFocusable = mView.isFocusable();
			}
		}

		public void resetFocusable() {
			if (mView != null) {
				mView.setFocusable(mFocusable);
			}
		}

	}

}
