/*
 * Decides whether a Speech player may play now and, when it may not, shows a dialog that explains
 * the problem and offers a way to fix it. checkPlayer is the entry point. It first asks the player
 * whether it is available, then checks the SD card and the state of the system engine, and for the
 * online engine it checks the network. After that it may show a recommendation to install an
 * offline engine. The dialogs lead on to the system speech settings through callSystemSetting, to
 * market downloads through downloadSystemEngine, or to the dialogs of the TtsSetting. Flags kept
 * on the instance limit the non-WiFi warning and each recommendation to one showing, and
 * registered callbacks are told to play again when the user chooses to continue without WiFi.
 */
package com.ixleria.voice.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixleria.tools.sys.LangTools;
import com.ixleria.tools.sys.MarketTools;
import com.ixleria.tools.sys.PackageTools;
import com.ixleria.tools.sys.SysTools;
import com.ixleria.tools.ui.DialogBuilder;
import com.ixleria.voice.R;
import com.ixleria.voice.speech.Speech;
import com.ixleria.voice.speech.SpeechDefine;
import com.ixleria.voice.speech.SpeechTools;

import java.util.ArrayList;

/**
 * checkPlayer returns true only when the player is available and the network checks pass. The
 * recommendation dialogs are shown alongside a true result and never change it, so playback can
 * start while one of them is open.
 */
public class WarningReport {
	private final static String TAG = "CheckPlayer";
	private final static boolean mDebug = false;
	// 警告对象
	private static WarningReport gReporter = null;
	
	// 全局变量
	// 是否已经提醒警告
	private boolean mAlreadyAlarm = false;
	// 是否已经提示本地离线推荐
	private boolean mAlreadyShowLocalRecommend = false;
	// 是否已经提示在线离线推荐
	private boolean mAlreadyShowOnlineRecommend = false;
	// 是否显示再次显示该对话框
	private CheckBox mCheckShowAgain = null;

	// reporter回调列表
	private ArrayList<ReportCallback> mCallbackList = new ArrayList<ReportCallback>();
	
	// 公共对象
	private TtsSetting mSetting = null;
	
	// 构造函数
	public WarningReport(TtsSetting setting) {
		// An instance built directly keeps its own flags and callback list, separate from the
		// object that getInstance hands out.
		this.mSetting = setting;
	}

	// 获取Reporter单例对象
	public static WarningReport getInstance(TtsSetting setting) {
		// Reporter单例化
		if (gReporter == null) {
			// The setting is used only on the first call. Later calls return the existing object
			// and ignore their argument, even when they pass a different TtsSetting.
			gReporter = new WarningReport(setting);
		}
		
		// 返回单例对象
		return gReporter;
	}
	
	// 检查播放器合法性
	public boolean checkPlayer(Context context, Speech player) {
		// 返回值
		boolean result = false;
		
		// 检查有效性
		if (player == null) return false;
		
		// 判断引擎有效性
		if (!isAvailable(player)) {
			// The SD card is checked before the engine type. With a card present and an engine
			// other than the system one, no dialog is shown and the call still returns false.
			if (SysTools.checkSdcard(context) == false) {
				// 提示没有Sdcard错误
				showNoSdcardDlg(context);
			} else if (mSetting.getCurrentEngine() == SpeechDefine.ENGINE_SYSTEM) {
				// 判断是否存在可用的系统引擎
				if (mSetting.hasValidSystemEngine(context) == false) {
					// 提示无引擎可用
					showSystemNoEngineDlg(context);
				} else if (mSetting.supportCurrentLang(context) == false) {
					// 判断是否当前语言
					// 显示语言不支持对话框
					showNeedResetLangDlg(context);
				} else if (SpeechTools.supportSetEngine(context) == false) {
					// 提示"当前可用系统引擎设置不对"
					showSystemNeedSetDlg(context);
				} else {
					// 默认引擎无效(可能是引擎禁用)
					showSystemNeedCheckedDlg(context);
				}
			}
		} else {
			// 在线合成检查网络
			if (mSetting.getCurrentEngine() == SpeechDefine.ENGINE_IFLY) {
				// 判断连接类型
				final int connectType = SpeechTools.getConnectedType(context);
				// 如果不支持网络连接，则弹出提示框
				if (connectType == -1) {
					// 提示没有网络连接
					showOnlineDisconnectDlg(context);
					// Both network exits return false before the recommendation checks, so no
					// recommendation appears while a network dialog is up. On mobile data the
					// warning is shown only while mAlreadyAlarm is still false. Once the user taps
					// continue, later calls on mobile data go straight through to the
					// recommendations and return true.
					return result;
				} else if (mAlreadyAlarm == false
						&& connectType != ConnectivityManager.TYPE_WIFI
						&& connectType != -1) {
					// 警告当前不是WiFi网络
					showOnlineNoWifiDlg(context);
					// 返回false
					return result;
				}
			}
			
			// 当前可用引擎推荐
			if (mSetting.getCurrentEngine() == SpeechDefine.ENGINE_IFLY
					&& mSetting.getSettingEngineType() == SpeechDefine.ENGINE_AUTO) {
				// 推荐下载"讯飞离线引擎"
				showOnlineRecommendSystemEngineDlg(context);
			}
			
			// 当前可用离线引擎推荐下载"讯飞离线引擎"
			if (mSetting.getCurrentEngine() == SpeechDefine.ENGINE_LOCAL
					&& mSetting.getSettingEngineType() == SpeechDefine.ENGINE_AUTO) {
				// This runs only for the local engine chosen automatically, at most once until
				// resetRecommend, and only while the saved flag is on.
				showLocalRecommendSystemEngineDlg(context);
			}
			
			// 返回有效识别
			result = true;
		}
		
		// 返回
		return result;
	}
	
	//----------------------------------------------------------------------------------
	// 判断引擎有效性
	public boolean isAvailable(Speech player) {
		// A null player counts as available here. checkPlayer has already returned false for null
		// before it gets here, so only other callers see this true.
		return (player == null ? true : player.isAvailable());
	}
	
	// 在线合成无网络提示
	private void showOnlineDisconnectDlg(final Context context) {
		// 获取Dialog
		DialogBuilder dialog = new DialogBuilder(context);
		
		// 设置title、message
		dialog.setTitle(context.getString(R.string.ltools_info));
		// Offers a settings button that opens the engine type chooser, so the user can move off
		// the online engine rather than being offered a retry.
		dialog.setMessage(context.getString(R.string.lvoice_online_without_net));
		
		/* 添加确定/取消按钮 */
		// 确定按钮
		dialog.setPositiveButton(R.string.lvoice_setting, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 显示当前可用引擎设置对话框
				mSetting.showEngineTypeDialog(context);
			}
		});
		// 取消按钮
		dialog.setNegativeButton(android.R.string.cancel, null);
		// 显示对话框
		dialog.show();
	}
	
	// 在线合成非WiFi网络提示
	private void showOnlineNoWifiDlg(final Context context) {
		// 获取Dialog
		DialogBuilder dialog = new DialogBuilder(context);
		
		// 设置title、message
		dialog.setTitle(context.getString(R.string.ltools_info));
		// 获取提示文本
		dialog.setMessage(context.getString(R.string.lvoice_online_without_wifi));
		
		/* 添加确定/取消按钮 */
		// 继续播放
		dialog.setNegativeButton(R.string.lvoice_continue,
			new DialogInterface.OnClickListener() {
				// Setting mAlreadyAlarm before notifying the callbacks means that a replay which
				// runs checkPlayer again passes the WiFi check. Nothing in this class clears the
				// flag, and resetRecommend leaves it alone, so the warning is not shown again for
				// the life of this instance. Callbacks run in the order they were added.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 标记已经提醒过
					mAlreadyAlarm = true;
					// 播放当前对象
					for (int i=0; i<mCallbackList.size(); i++)
						mCallbackList.get(i).doPlayCurrentAgain();
				}
			});
		// 取消按钮
		dialog.setPositiveButton(android.R.string.cancel, null);
		// 显示对话框
		dialog.show();
	}
	
	// 跳转到应用市场下载离线引擎(点击离线或者推荐下载离线都可以调用)
	private void downloadSystemEngine(Context context) {
		// For a Chinese locale, a device with a market app goes straight to the
		// SpeechTools.IFLY_PKG page. Without a market app, installIflyLocal is tried first, and
		// the general market opens only if it returns false. Every other locale gets the general
		// market.
		if (LangTools.isZh()) {
			if (MarketTools.hasMarket(context)) {
				// 直接定位到讯飞系统离线引擎页面
				MarketTools.showMarket(context, SpeechDefine.IFLY_PKG);
			} else if (!SpeechTools.installIflyLocal(context)) {
				// 显示应用市场
				MarketTools.showMarket(context);
			}
		} else {
			// 非中文环境显示应用市场
			MarketTools.showMarket(context);
		}
	}
	
	// 本地合成推荐下载系统离线引擎
	private void showLocalRecommendSystemEngineDlg(final Context context) {
		// 是否应该显示
		if (mSetting.getParams().getLocalRecommendSystem() == false) return;
		// 是否显示过了
		if (mAlreadyShowLocalRecommend == true) return;
		// 显示了之后标记已经显示了
		mAlreadyShowLocalRecommend = true;

		// 创建对话框Builder
		DialogBuilder dialog = new DialogBuilder(context);

		// 设置标题
		dialog.setTitle(context.getString(R.string.ltools_info));
		// 获取自定义dlg
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both recommendation dialogs use this layout with a txt_info text view and a check_hide
		// box. It is inflated with no parent because DialogBuilder.setView attaches it.
		ViewGroup dlgView = (ViewGroup) inflater.inflate(R.layout.ltools_dlg_check, null);
		// 设置文本
		TextView textView = (TextView) dlgView.findViewById(R.id.txt_info);
		// Each call builds a new view and stores its checkbox in the shared mCheckShowAgain field,
		// replacing the checkbox stored by any earlier dialog.
		textView.setText(context.getString(R.string.lvoice_local_recommend_sys_engine));
		// 获取checkbox
		mCheckShowAgain = (CheckBox) dlgView.findViewById(R.id.check_hide);
		// 默认值为未选中
		mCheckShowAgain.setChecked(false);

		// 设置对话框view
		dialog.setView(dlgView);

		// 确定按钮
		dialog.setPositiveButton(R.string.ltools_install,
				new DialogInterface.OnClickListener() {
					// The listener reads mCheckShowAgain when it is clicked, so it sees whichever
					// checkbox was inflated most recently. A ticked box saves false for
					// LocalRecommendSystem. That stops every later showing, even after
					// resetRecommend, because the saved flag is checked first.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 判断该值是否为选中状态
						if (mCheckShowAgain.isChecked()) {
							// 保存LocalRecommendSystem状态
							mSetting.getParams().setLocalRecommendSystem(false);
						}
						// 跳转到市场下载讯飞离线引擎
						downloadSystemEngine(context);
					}
				});

		// 取消按钮
		dialog.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					// The cancel button saves the same opt-out as install but starts no download,
					// so a ticked box takes effect whichever button is pressed.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 判断该值是否为选中状态
						if (mCheckShowAgain.isChecked()) {
							// 保存LocalRecommendSystem状态
							mSetting.getParams().setLocalRecommendSystem(false);
						}
					}
				});

		// 显示对话框
		dialog.show();
	}

	// 推荐下载系统离线引擎
	private void showOnlineRecommendSystemEngineDlg(final Context context) {
		// 判断是否应该显示当前推荐
		if (mSetting.getParams().getOnlineRecommendSystem() == false) return;
		// 判断是否已经显示当前推荐了
		if (mAlreadyShowOnlineRecommend == true) return;
		// 标记已经显示过推荐了
		mAlreadyShowOnlineRecommend = true;

		// 创建对话框Builder
		DialogBuilder dialog = new DialogBuilder(context);

		// 设置标题
		dialog.setTitle(context.getString(R.string.ltools_info));
		
		// 获取自定义dlg
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The online recommendation reuses the local dialog's layout. Only the message string and
		// the saved flag it writes differ.
		ViewGroup dlgView = (ViewGroup) inflater.inflate(R.layout.ltools_dlg_check, null);
		// 设置文本
		TextView textView = (TextView) dlgView.findViewById(R.id.txt_info);
		// Inflating this dialog also replaces the checkbox held in mCheckShowAgain, the same field
		// the local recommendation uses.
		textView.setText(context.getString(R.string.lvoice_online_recommend_sys_engine));
		// 获取checkbox
		mCheckShowAgain = (CheckBox) dlgView.findViewById(R.id.check_hide);
		// 默认值为未选中
		mCheckShowAgain.setChecked(false);

		// 设置对话框view
		dialog.setView(dlgView);

		// 确定按钮
		dialog.setPositiveButton(R.string.ltools_install,
				new DialogInterface.OnClickListener() {
					// A ticked box clears OnlineRecommendSystem in the saved params, then the
					// download path runs just as it does for the local recommendation.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 判断该值是否为选中状态
						if (mCheckShowAgain.isChecked()) {
							// 保存OnlineRecommendSystem状态
							mSetting.getParams().setOnlineRecommendSystem(false);
						}
						// 跳转到市场下载讯飞离线引擎
						downloadSystemEngine(context);
					}
				});

		// 取消按钮
		dialog.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					// Cancel writes only the opt-out and starts no download.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 判断该值是否为选中状态
						if (mCheckShowAgain.isChecked()) {
							// 保存OnlineRecommendSystem状态
							mSetting.getParams().setOnlineRecommendSystem(false);
						}
					}
				});

		// 显示对话框
		dialog.show();
	}

	// 系统引擎为空的提示框
	public void showSystemNoEngineDlg(final Context context) {
		// 获取Dialog
		DialogBuilder dialog = new DialogBuilder(context);

		// 设置title、message
		dialog.setTitle(context.getString(R.string.ltools_info));
		// Public, so other screens can show it too. Its install button takes the same market path
		// as the recommendations.
		dialog.setMessage(context.getString(R.string.lvoice_sys_no_engine));

		/* 添加确定/取消按钮 */
		// 确定按钮
		dialog.setPositiveButton(R.string.ltools_install, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 下载系统离线引擎
				downloadSystemEngine(context);
			}
		});
		// 取消按钮
		dialog.setNegativeButton(android.R.string.cancel, null);
		// 显示对话框
		dialog.show();
	}

	// 显示设置提示框
	private void showSystemNeedSetDlg(final Context context) {
		// 获取Dialog
		DialogBuilder dialog = new DialogBuilder(context);

		// 设置title、message
		dialog.setTitle(context.getString(R.string.ltools_info));
		// The text is the two halves joined around the display name of the language, with no
		// spaces added. With "A", English and "B" the message is "AEnglishB", so any spacing must
		// come from the string resources.
		String message = context.getString(R.string.lvoice_sys_need_set1);
		message += mSetting.getLanguage().getDisplayLanguage();
		message += context.getString(R.string.lvoice_sys_need_set2);
		dialog.setMessage(message);

		/* 添加确定/取消按钮 */
		// 确定按钮
		dialog.setPositiveButton(R.string.lvoice_setting, new DialogInterface.OnClickListener() {
			// Opens the system text-to-speech settings, where the user can pick an engine that
			// suits the current language.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 呼叫系统语音设置
				callSystemSetting(context);
			}
		});

		// 取消按钮
		dialog.setNegativeButton(android.R.string.cancel, null);
		// 显示对话框
		dialog.show();
	}

	// 启动系统语音设置
	public void callSystemSetting(Context context) {
		// Any exception raised while building or starting the intent, such as an activity that
		// cannot be found, leads to the same "no TTS settings" dialog as a null intent.
		try {
			// 启动系统设置语音界面
			Intent intent = getTtsIntent(context);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
			// setFlags replaces any flags the intent already had.
			if (intent != null) {
				// 以新任务启动
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// 启动设置界面
				context.startActivity(intent);
			} else {
				// 显示找不到语音功能对话框
				showWithoutTtsSettingDlg(context);
			}
		} catch (Exception e) {
			// 显示找不到语音功能对话框
			showWithoutTtsSettingDlg(context);
		}
	}

	// 获取系统设置语音界面的intent
	private Intent getTtsIntent(Context context) {
		// 创建intent对象
		Intent intent = new Intent(Intent.ACTION_MAIN);

		// 首先获取系统语音设置Class是否存在
		if (PackageTools.isClassExist(context,
				"com.android.settings.TextToSpeechSettings")) {
			// 判断API
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
					&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
				// On API 11 to 13, where the TextToSpeechSettings class exists, the general
				// Settings screen is opened instead of that class.
				intent.setAction(Settings.ACTION_SETTINGS);
			} else {
				// The checks run in order, and the first class found decides the target. The class
				// names are checked within the package of the running settings app.
				intent.setClassName("com.android.settings",
						"com.android.settings.TextToSpeechSettings");
			}
		} else if (PackageTools
				.isClassExist(
						context,
						"com.android.settings.Settings$TextToSpeechSettingsActivity")) {
			// Only on API 14 exactly does this class fall back to the general Settings screen.
			// Every other API level opens the activity directly.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				intent.setAction(Settings.ACTION_SETTINGS);
			} else {
				intent.setClassName("com.android.settings",
						"com.android.settings.Settings$TextToSpeechSettingsActivity");
			}
		} else if (PackageTools.isClassExist(context, "com.google.tv.settings.TextToSpeechSettingsTop")) {
			// 电视上语音界面处理
			intent.setClassName("com.google.tv.settings",
					"com.google.tv.settings.TextToSpeechSettingsTop");
		} else {
			// When none of the three known classes exists, null tells callSystemSetting to show
			// the "no TTS settings" dialog.
			intent = null;
		}

		// 返回
		return intent;
	}

	// 显示默认合成引擎需要检查的对话框
	private void showSystemNeedCheckedDlg(final Context context) {
		// 获取Dialog
		DialogBuilder dialog = new DialogBuilder(context);

		// 设置title、message
		dialog.setTitle(context.getString(R.string.ltools_info));
		// The package label of the current system engine is placed between the two message halves.
		// A label such as "X" gives checked1 + " X " + checked2. With no label the message becomes
		// checked1 + " " + checked2.
		String systemEngine = PackageTools.getPackageLabel(context, mSetting.getCurrentSystemEngine(context));
		if (systemEngine == null) {
			String message = "";
			message += context.getString(R.string.lvoice_sys_need_checked1);
			message += " ";
			message += context.getString(R.string.lvoice_sys_need_checked2);
			dialog.setMessage(message);
		} else {
			String message = "";
			message += context.getString(R.string.lvoice_sys_need_checked1);
			message += " ";
			message += systemEngine;
			message += " ";
			message += context.getString(R.string.lvoice_sys_need_checked2);
			dialog.setMessage(message);
		}

		/* 添加确定/取消按钮 */
		// 确定按钮
		dialog.setPositiveButton(R.string.lvoice_setting, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 呼叫系统设置
				callSystemSetting(context);
			}
		});

		// 取消按钮
		dialog.setNegativeButton(android.R.string.cancel, null);
		// 显示对话框
		dialog.show();
	}

	// 显示没有SDcard警告
	private void showNoSdcardDlg(Context context) {
		// 获取Dialog
		DialogBuilder dialog = new DialogBuilder(context);
		// 设置title、message
		dialog.setTitle(context.getString(R.string.ltools_info));
		// An information dialog with only a dismiss button. checkPlayer still returns false after
		// showing it.
		dialog.setMessage(R.string.ltools_without_sdcard);
		dialog.setNegativeButton(android.R.string.cancel, null);
		dialog.show();
	}

	// 显示无法设置错误
	private void showWithoutTtsSettingDlg(Context context) {
		// 获取Dialog
		DialogBuilder dialog = new DialogBuilder(context);
		// 设置title、message
		dialog.setTitle(context.getString(R.string.ltools_info));
		// Reached from callSystemSetting both when no settings intent is found and when starting
		// it throws.
		dialog.setMessage(R.string.lvoice_without_tts_setting);
		dialog.setNegativeButton(android.R.string.cancel, null);
		dialog.show();
	}
	
	// 显示合成错误
	public void showSpeakErrorDlg(Context context, String message) {
		// Public, so speech code can report a synthesis error. The message text is shown as given.
		DialogBuilder dialog = new DialogBuilder(context);
		dialog.setTitle(R.string.ltools_info);
		dialog.setMessage(message);
		dialog.setNegativeButton(android.R.string.cancel, null);
		dialog.show();
	}
	
	// 显示引擎不支持当前语言对话框
	private void showNeedResetLangDlg(final Context context) {
		// 获取Dialog
		DialogBuilder dialog = new DialogBuilder(context);
		// 设置title、message
		dialog.setTitle(R.string.ltools_info);
		// getSetSystemEngine is called once for this test and once more in the else branch to get
		// the label. With no engine set, the engine name is left out: lang1 + " " + lang2 + "
		// \"Name\" " + lang3.
		if (mSetting.getSetSystemEngine(context) == null) {
			String message = "";
			message += context.getString(R.string.lvoice_engine_not_support_lang1);
			message += " ";
			message += context.getString(R.string.lvoice_engine_not_support_lang2);
			message += " ";
			// getDisplayName gives the full locale name, which includes the country where there is
			// one, for example "English (United States)". getDisplayLanguage in
			// showSystemNeedSetDlg gives only the language.
			message += "\"" + mSetting.getLanguage().getDisplayName() + "\" ";
			message += context.getString(R.string.lvoice_engine_not_support_lang3);
			dialog.setMessage(message);
		} else {
			String message = "";
			message += context.getString(R.string.lvoice_engine_not_support_lang1);
			message += " ";
			String systemEngine = PackageTools.getPackageLabel(context, mSetting.getSetSystemEngine(context));
			// Without a label the name and its quotes are dropped, as with no engine set.
			if (systemEngine != null) {
				// For a label "Y" the message becomes lang1 + " \"Y\" " + lang2 + " \"Name\" " +
				// lang3.
				message += "\"" + systemEngine + "\" ";
			}
			message += context.getString(R.string.lvoice_engine_not_support_lang2);
			message += " ";
			message += "\"" + mSetting.getLanguage().getDisplayName() + "\" ";
			message += context.getString(R.string.lvoice_engine_not_support_lang3);
			dialog.setMessage(message);
		}

		// 添加确定取消按钮
		dialog.setPositiveButton(R.string.lvoice_setting, new DialogInterface.OnClickListener() {
			// The settings button opens the TtsSetting's own settings dialog, not the system
			// speech settings, so the language or engine can be changed inside the app.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 呼叫语言设置
				mSetting.showSettingDlg(context);
			}
		});

		// Cancel only closes the dialog. checkPlayer has already returned false.
		dialog.setNegativeButton(android.R.string.cancel, null);
		// 显示对话框
		dialog.show();
	}

	// 重置推荐提示状态
	public void resetRecommend() {
		// Lets each recommendation show once more. The saved opt-out flags in the params and
		// mAlreadyAlarm are left as they are.
		mAlreadyShowOnlineRecommend = false;
		mAlreadyShowLocalRecommend = false;
	}

	// 添加callback
	public void addCallback(ReportCallback callback) {
		// The list allows duplicates, so a callback added twice is told to play twice for each
		// continue.
		mCallbackList.add(callback);
	}

	// 移除callback
	public void removeCallback(ReportCallback callback) {
		// ArrayList.remove takes out only the first matching entry, so a callback added twice
		// needs two removals.
		mCallbackList.remove(callback);
	}

	// callback提示信息
	public static interface ReportCallback {
		// 播放当前
		public void doPlayCurrentAgain();
	}
}
