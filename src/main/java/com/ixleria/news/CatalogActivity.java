/*
 * Shows one RSS feed as a list and lets the user open an entry in the in-app browser or as plain
 * text handed to a reader app. onCreate reads the link, title, logo and data directory from the
 * launching intent and builds the list. doConnect then starts CatalogThread, which loads the feed
 * off the main thread and posts MSG_LOAD_CATALOG_COMPLETE to mHandler; reloadList there shows
 * either the entries or a retry layout. A tapped entry is routed by the stored open method, and
 * the text route runs WebThread, whose result opens only while mLoading is still LOAD_WEB. mFeed,
 * mUrl and mLoading are shared between the worker threads and the main thread.
 */
package com.ixleria.news;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.browser.BrowserActivity;
import com.ixleria.browser.BrowserTools;
import com.ixleria.browser.HtmlParser;
import com.ixleria.tools.network.NetTools;
import com.ixleria.tools.sys.FileTools;
import com.ixleria.tools.sys.PackageTools;
import com.ixleria.tools.ui.DialogBuilder;
import com.ixleria.tools.ui.HelpMask;
import com.ixleria.tools.ui.ProgressMask;
import com.ixleria.voice.ui.AidActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.mcsoxford.rss.MediaThumbnail;
import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;
import org.mcsoxford.rss.RSSReader;

public class CatalogActivity extends AidActivity {
	private static final String TAG = "CatalogActivity";

	private boolean 		mDebug = false;

	private CatalogListView mList = null;
	/**
	 * Written by CatalogThread and read by the list listeners; it stays null until a load
	 * succeeds, and a load with no network sets it back to null.
	 */
	private RSSFeed 		mFeed = null;
	/**
	 * Default feed address, used only when the launching intent carries no extras; otherwise it is
	 * replaced by the "link" extra.
	 */
	private String			mLink = "http://rss.sina.com.cn/blog/index/ent.xml";
	private String 			mCurrentTitle = null;
	
	private static final int MSG_LOAD_CATALOG_COMPLETE = 0;
	private static final int MSG_LOAD_WEB_COMPLETE 	   = 1;

	private Dialog 			mProgressDlg = null;
	private CheckBox  		mCheckShowAgain = null;
	/**
	 * Entry URL chosen by the last item click; openBrowser and the text download read it later.
	 */
	private String			mUrl = null;

	private static final int LOAD_NONE = 0;
	private static final int LOAD_WEB  = 1;
	private static final int LOAD_WEB_CANCEL  = 2;

	/**
	 * Tracks the text download: doDownload sets LOAD_WEB, a tap on the progress mask turns it into
	 * LOAD_WEB_CANCEL, and both the completion message and the failure path reset it to LOAD_NONE.
	 */
	private int				mLoading = LOAD_NONE;

	private NewsParams		mNewsParams = null;
	private Favorate		mFavorate = null;
	private String			mCurrentLogo = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Everything below reads extras and inflated views, so setContentView and the intent
		// parsing must come before initList and doConnect.
		setSupportEnter(false);
 
		mNewsParams = new NewsParams(this);
		mFavorate = new Favorate(NewsTools.getDataPath());

		setContentView(R.layout.lnews_activity_catalog);
		
		Intent it = getIntent();
		Bundle bundle = it.getExtras();
		// Without extras the defaults stay in place: the built-in link, no title (so the app name
		// is shown) and no logo.
		if (bundle != null) {
			mLink = bundle.getString("link");
			mCurrentTitle = bundle.getString("title");
			mCurrentLogo = bundle.getString("img");
			String path = bundle.getString("data_dir");
			if (path != null) {
				NewsTools.setDataPath(path);
			}
		}
		
		// The list and connect layout must exist before doConnect, because the completion message
		// calls reloadList, which toggles both.
		initList();

		ImageButton btnReturn = (ImageButton)findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();			
			}
		});

		// title
		TextView txtTitle = (TextView)findViewById(R.id.txt_title);
		if (mCurrentTitle != null && mCurrentTitle.length() > 0) {
			txtTitle.setText(mCurrentTitle);
		} else {
			txtTitle.setText(getString(R.string.lnews_app_name));
		}

		initPlayer(NewsTools.getDataPath(), new NewsParams(this), "YOUR_APP_ID");

		ImageButton btnSetting = (ImageButton)findViewById(R.id.btn_right);
		btnSetting.setImageResource(R.drawable.lnews_btn_manager);
		btnSetting.setContentDescription(getString(R.string.lbrowser_more));
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSettingDialog(CatalogActivity.this);
			}		
		});

		// Starts the first feed load; the help mask then shows over the progress mask when the
		// user has not dismissed it before.
		doConnect();
		
		showHelpMask();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session start, paired with the onPause call so each visible period is counted
		// once.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();	
	}

	private void doConnect() {
		// The thread starts before showProgress, but its completion message can only be handled on
		// the main thread after this method returns, so the mask is always up before hideProgress
		// runs.
		CatalogThread appThread = new CatalogThread();
		appThread.start();

		showProgress();
	}

	private View mConnectLayout = null;

	private void initList() {
		mConnectLayout = findViewById(R.id.layout_connect);

		TextView txtConnect = (TextView)findViewById(R.id.txt_connect);
		// The second string is underlined and red to mark it as the tappable retry; the whole text
		// view is the click target.
		txtConnect.setText(Html.fromHtml("<font color=#777777>" + getString(R.string.lnews_disconnect1) + "</font><u><font color=#ff0000>" + getString(R.string.lnews_disconnect2) + "</font></u>"));
		txtConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry starts a fresh CatalogThread and progress mask; reloadList swaps this
				// layout back out if the feed loads.
				doConnect();
   		}
		});

		mList = (CatalogListView)findViewById(R.id.list_catalog);
		
		mList.init(false);
		mList.setReadDesc(mNewsParams.getReadDesc());
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if (mFeed != null) {
					// An item without a link cannot be opened, so the user gets a toast and
					// nothing else happens.
					if (mFeed.getItems().get(position).getLink() == null) {
						Toast.makeText(CatalogActivity.this, getString(R.string.lnews_link_null), Toast.LENGTH_LONG).show();
						return;
					}
					
					mUrl = NewsTools.regularUrl(mFeed.getItems().get(position).getLink().toString());
					
					// Open method 0 asks the user each time, 1 goes straight to the browser and
					// any other value downloads the page as text; the indices match the choices in
					// showOpenMethodDialog.
					if (mNewsParams.getOpenMethod() == 0) {
						showOpenDialog(CatalogActivity.this);
					} else if (mNewsParams.getOpenMethod() == 1) {
						openBrowser();
					} else {
						doDownload();
					}
				}		
			}
			
		});
		
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The shared text is the cleaned title, plus the cleaned link on a second line
				// when the item has one.
				String txt = NewsTools.regularTitle(
						mFeed.getItems().get(position).getTitle().toString());
				if (mFeed.getItems().get(position).getLink() != null) {
					txt += "\n" + NewsTools.regularUrl(mFeed.getItems().get(position).getLink().toString());
				}
				
				showShareDialog(CatalogActivity.this, txt, position);

				// Returning true consumes the long press so it is not also handled as a normal
				// click.
				return true;
			}
			
		});
	}
	
	public void showShareDialog(final Context context, 
			final String content,
			final int position) {
		DialogBuilder builder = new DialogBuilder(context);

		ArrayList<DialogBuilder.IconItem> items = new ArrayList<DialogBuilder.IconItem>();
		items.add(new DialogBuilder.IconItem(context.getString(R.string.lbrowser_copy), R.drawable.lbrowser_menu_copy));
		items.add(new DialogBuilder.IconItem(context.getString(R.string.lbrowser_share), R.drawable.lbrowser_menu_share));

		// Choice 0 copies the text and choice 1 shares it, in the order the items were added
		// above.
		builder.setIconItems(items, false, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					BrowserTools.doCopy(context, content);
				} else if (which == 1) {
					BrowserTools.doShare(context, content);
				}
			}

		});

		// create and customize
		Dialog dlg = builder.create();

		Window window = dlg.getWindow();
		window.setGravity(Gravity.TOP);
		WindowManager.LayoutParams lp = window.getAttributes();
		
		// Only visible rows have child views, so the adapter position is shifted by the first
		// visible position; for example, position 12 with row 10 at the top gives child index 2.
		View targetView = mList.getChildAt(position - mList.getFirstVisiblePosition());
		
		Rect rect = new Rect();
		// If the row has scrolled out of view there is nothing to anchor to, and the dialog is
		// built but never shown.
		if (targetView == null) {
			if (mDebug) Log.i(TAG, "now get view " + position + " - " + mList.getFirstVisiblePosition());
			return;
		} else {
			targetView.getGlobalVisibleRect(rect);
			
			Rect frame = new Rect();
			this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			
			int statusBarHeight = frame.top;
			// With top gravity, y is measured below the status bar, so subtracting its height puts
			// the dialog just under the pressed row; a row bottom of 500 px and a 50 px status bar
			// give y = 450.
			lp.y      = rect.bottom - statusBarHeight;
		}
		
		window.setAttributes(lp);
		
		dlg.show();		
	}

	protected void showSettingDialog(final Context context) {
		DialogBuilder builder = new DialogBuilder(context);

		ArrayList<DialogBuilder.IconItem> items = new ArrayList<DialogBuilder.IconItem>();
		items.add(new DialogBuilder.IconItem(context.getString(R.string.lnews_set_read_desc), R.drawable.lnews_menu_read_content));
		items.add(new DialogBuilder.IconItem(context.getString(R.string.lnews_set_open_method), R.drawable.lnews_menu_open_method));
		items.add(new DialogBuilder.IconItem(context.getString(R.string.lnews_add_shelf), R.drawable.lnews_menu_add));

		builder.setIconItems(items, true, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					showReadDescDialog(CatalogActivity.this);
				} else if (which == 1) {
					showOpenMethodDialog(CatalogActivity.this);
				} else if (which == 2) {
					// The third item stores the current feed's title, link and logo as a
					// favourite.
					mFavorate.add(CatalogActivity.this, mCurrentTitle, mLink, mCurrentLogo);
				}
			}

		});
		
		builder.setStyle(1);
		builder.setDimBg(false);
		
		// create and customize
		Dialog dlg = builder.create();

		Window window = dlg.getWindow();
		window.setGravity(Gravity.TOP | Gravity.RIGHT);
		WindowManager.LayoutParams lp = window.getAttributes();
		
		// The width fits the widest item label plus the icon, both side paddings and one normal
		// margin, so the top-right menu is no wider than its content.
		lp.width  = DialogBuilder.getListMaxWidth(this, items)
					+ getResources().getDimensionPixelSize(R.dimen.ltools_dlg_icon_size) 
					+ getResources().getDimensionPixelSize(R.dimen.ltools_dlg_padding_left)
					+ getResources().getDimensionPixelSize(R.dimen.ltools_dlg_padding_right)
					+ getResources().getDimensionPixelSize(R.dimen.ltools_margin_normal);
		// Offsetting by the title bar height drops the menu just below the title bar that holds
		// the button.
		lp.y = getResources().getDimensionPixelSize(R.dimen.lbrowser_title_height);
		
		window.setAttributes(lp);
		
		dlg.show();
	}
	
	protected void showOpenMethodDialog(final Context context) {
		DialogBuilder builder = new DialogBuilder(context);
		builder.setTitle(context.getString(R.string.lnews_set_open_method));

		CharSequence items[] = 
			{context.getString(R.string.lnews_by_user), 
				context.getString(R.string.lnews_browser), 
				context.getString(R.string.lnews_txt)};
		
		// The current open method preselects its row; choosing a row stores 0, 1 or 2, the values
		// onItemClick branches on.
		builder.setItems(items, 1, mNewsParams.getOpenMethod(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					mNewsParams.setOpenMethod(0);
				} else if (which == 1) {
					mNewsParams.setOpenMethod(1); 
				} else if (which == 2) {
					mNewsParams.setOpenMethod(2);
				}
			}

		});
		builder.show();
	}
	
	protected void showReadDescDialog(final Context context) {
		DialogBuilder builder = new DialogBuilder(context);
		builder.setTitle(context.getString(R.string.lnews_select));

		CharSequence items[] = 
			{context.getString(R.string.lnews_not_read_desc), 
				context.getString(R.string.lnews_read_desc)};
		
		// The stored boolean maps to row 1 when descriptions are shown and row 0 when they are
		// not.
		builder.setItems(items, 1, mNewsParams.getReadDesc() ? 1 : 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					mNewsParams.setReadDesc(false);
				} else if (which == 1) {
					mNewsParams.setReadDesc(true); 
				} 
				
				// The list gets the new setting before resetViewList runs, so the refresh uses the
				// chosen mode.
				mList.setReadDesc(mNewsParams.getReadDesc());
				
				resetViewList();
			}

		});
		builder.show();
	}

	protected void doDownload() {
		// The state is set before the thread starts, so the completion message cannot arrive while
		// it is still LOAD_NONE.
		mLoading = LOAD_WEB;
		showProgress();

		WebThread thread = new WebThread();
		thread.start();
	}
	
	class WebThread extends Thread {
		public void run() {
			String txt = downloadUrl();
			if (txt != null) {
				// The extracted text travels as the message object and is opened on the main
				// thread by mHandler.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_LOAD_WEB_COMPLETE, txt));
			} else {
				// toasts need the UI thread; the mask goes and the loading state ends as on success
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(CatalogActivity.this, getString(R.string.lbrowser_parse_error), Toast.LENGTH_LONG).show();
						hideProgress();
						mLoading = LOAD_NONE;
					}
				});
			}
		}
	}	
	

	/**
	 * Runs on WebThread; it returns the content HtmlParser extracts from mUrl, or null when
	 * parsing yields nothing, which the caller reports as a parse error.
	 */
	private String downloadUrl() {
		String data = null;
		
		HtmlParser.HtmlData htmlData = HtmlParser.parse(null, mUrl);
		if (htmlData != null) {
			data = htmlData.getContent();
		}

		return data;
	}

	private void openBrowser() {
		Intent intent = new Intent();
		intent.setClass(CatalogActivity.this, BrowserActivity.class);

		Bundle myBundle = new Bundle();
		myBundle.putString("path", mUrl);
		// Tells the browser the address came from the app rather than from the user.
		myBundle.putBoolean("usr_input", false);

		intent.putExtras(myBundle);
		startActivityForResult(intent, REQUEST_BROWSER);
	}
	
	protected static final int REQUEST_BROWSER = 0;
	protected static final int REQUEST_READER = 1;

	/**
	 * Runs on CatalogThread. The loops over items and thumbnails only log when mDebug is on; they
	 * do not change the feed.
	 */
	private void loadCatalog() {
		try {
			RSSReader reader = new RSSReader(NewsTools.getDataPath());

			mFeed = reader.load(mLink);
			if (mFeed != null) {
				List<RSSItem> items = mFeed.getItems();
				for (int i = 0; i  < items.size(); i++) {
					RSSItem item = items.get(i);
					List<MediaThumbnail> thumbList = item.getThumbnails();
					for (int j = 0; j < thumbList.size(); j++) {
						MediaThumbnail thumb = thumbList.get(j);
						if (mDebug) Log.i(TAG, "thumb " + j + ", " + thumb);
					}
					if (mDebug) Log.i(TAG, "item " + i + ", content is " + item.getContent()
							+ ", title " + item.getTitle() 
							+ ", desc " + item.getDescription());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Completion is posted for a null feed or a thrown exception too, so the mask hides and
		// the retry layout appears.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_LOAD_CATALOG_COMPLETE));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key opens the player settings and is consumed; every other key goes to the
			// superclass.
			settingPlayer();

			handled = true;
		}
		
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void visitAbsListView(AbsListView list) {
		for (int i = 0; i < list.getCount(); i++) {
			// Each row view is built fresh from the adapter with no recycled view and no parent,
			// so off-screen rows are visited too.
			View v = mList.getAdapter().getView(i, null, null);
			if (mDebug) Log.i(TAG, "now add " + i + ", view " + v);
			visitViews(v);
		}
		if (mDebug) Log.i(TAG, "now add finished");
	}

	private class CatalogThread extends Thread {

		/**
		 * Checks the network first; a load attempted offline would only fail later.
		 */
		public void run() {
			// The feed is loaded unless there is no network. Without one, the feed is
			// cleared and completion is still posted, so the progress mask hides and the retry
			// layout appears.
			if (NetTools.getNetStatus(CatalogActivity.this) != NetTools.NET_STATUS_NONE) {
				loadCatalog();
			} else {
				mFeed = null;
				mHandler.sendMessage(mHandler.obtainMessage(MSG_LOAD_CATALOG_COMPLETE));
			}
		}
	}
	
	/**
	 * Messages from both worker threads end up here, so all list and dialog changes happen on the
	 * main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_LOAD_CATALOG_COMPLETE:
				
				reloadList();

				hideProgress();
				break;
			case MSG_LOAD_WEB_COMPLETE:
				hideProgress();
				
				// A cancelled download still hides the mask and clears the state, but its text is
				// dropped instead of opened.
				if (mLoading == LOAD_WEB) {
					openWeb((String)msg.obj);
				}
				
				mLoading = LOAD_NONE;
				
				break;
			}
		}
	};
	
	protected void reloadList() {
		// An empty or missing item list counts as a failed load and shows the retry layout instead
		// of an empty list.
		if (mFeed != null && mFeed.getItems() != null && mFeed.getItems().size() > 0) {
			mList.resetList(mFeed.getItems(), false, -1);
			mList.setVisibility(View.VISIBLE);
			mConnectLayout.setVisibility(View.GONE);
		} else {
			mList.setVisibility(View.GONE);
			mConnectLayout.setVisibility(View.VISIBLE);
		}
	}

	
	protected void openWeb(String txt) {
		// The text is written to one fixed temporary file, so each download overwrites the last,
		// and the reader opens that file by path.
		FileTools.writeFileContent(NewsTools.getTmpTxtFile(), txt);

		boolean isBook = false;
		String pkg = null;
		try {
			PackageInfo packInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			pkg = packInfo.packageName;
			// When this app is itself one of the two reader packages, the text goes straight to
			// its own BookActivity by explicit component.
			if (pkg.equals("com.example.book") || pkg.equals("com.ixleria.reader")) {
				isBook = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (isBook) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
	
			ComponentName cn = new ComponentName(pkg, pkg + ".BookActivity");
			intent.putExtra("book_path", NewsTools.getTmpTxtFile());
			intent.setComponent(cn);
			
			startActivity(intent);

		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Otherwise a VIEW intent for a plain-text file is pinned to the first of the two
			// reader packages that is installed; if neither is, the system resolves it.
			if (PackageTools.checkPackage(this, "com.example.book")) {
				intent.setPackage("com.example.book");
			} else if (PackageTools.checkPackage(this, "com.ixleria.reader")) {
				intent.setPackage("com.ixleria.reader");
			}
			intent.putExtra("save", false);
			// NEW_TASK is added because the reader may run in another app's task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Uri uri = Uri.fromFile(new File(NewsTools.getTmpTxtFile()));
			intent.setDataAndType(uri, "text/plain"); 
			
			startActivityForResult(intent, REQUEST_READER);				
		}
	}

	public void hideProgress() {
		try {
			if (mProgressDlg != null) {
				// The field is cleared after dismissing so the next showProgress creates a new
				// mask; calling this with no mask shown does nothing.
				if (mProgressDlg.isShowing()) mProgressDlg.dismiss();

				mProgressDlg = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showProgress() {
		// At most one mask exists at a time, so overlapping loads share one mask.
		if (mProgressDlg == null) {
			mProgressDlg = ProgressMask.showProgressMask(this, true, false, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Tapping the mask during a text download only marks it cancelled; during a
					// feed load it closes the activity.
					if (mLoading == LOAD_WEB) {
						mLoading = LOAD_WEB_CANCEL;
					} else {
						finish();
					}
				}
			});
		}
	}
	
	private void showOpenDialog(Context context) {
		DialogBuilder builder = new DialogBuilder(context);
		builder.setTitle(context.getString(R.string.ltools_info));

		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup layout = (ViewGroup)layoutInflater.inflate(R.layout.ltools_dlg_check, null);

		TextView txtView = (TextView)layout.findViewById(R.id.txt_info);
		txtView.setText(context.getString(R.string.lnews_open_method));

		mCheckShowAgain = (CheckBox)layout.findViewById(R.id.check_hide);
		mCheckShowAgain.setChecked(false);
		builder.setView(layout);

		builder.setPositiveButton(R.string.lnews_browser, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// With the box ticked, the choice is saved as the open method so later taps skip
				// this dialog; either way, the page opens now.
				if (mCheckShowAgain.isChecked()) {
					mNewsParams.setOpenMethod(1);
				}
				openBrowser();
			}	        
		});

		builder.setNegativeButton(R.string.lnews_txt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mCheckShowAgain.isChecked()) {
					mNewsParams.setOpenMethod(2);
				}
				doDownload();
			}	        
		});

		builder.show();		
	}

	public void showHelpMask() {
		if (mNewsParams.isShowHelpCatalog(true)) {
			HelpMask helpMask = new HelpMask(this);
			helpMask.show(R.layout.lnews_help_catalog, false);
			
			helpMask.setOnCloseClicked(new HelpMask.OnCloseListener() {

				@Override
				public void onCloseClicked() {
					// Closing the help mask stores the flag, so it is not shown on later launches.
					mNewsParams.setShowHelpCatalog(false); 				}
				
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
