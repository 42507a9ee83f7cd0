/*
 * Manages text-to-speech settings: it wraps a SpeechParams store, builds the dialogs where the
 * user picks engine type, system engine package, language and speech rate, and writes each choice
 * back to that store. Changes are announced to registered SettingCallback listeners in
 * registration order. A ContentObserver on the platform's default-synth and use-defaults secure
 * settings relays outside changes as onSystemEngineChanged. doCheck starts CheckActivity, and
 * doCheckFinished caches the recommended package and language list that the language dialog and
 * supportCurrentLang read later. calcCurrentEngine resolves the engine to use for a given text
 * type and stores it for getCurrentEngine.
 */
package com.ixleria.voice.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.ixleria.tools.sys.LangTools;
import com.ixleria.tools.sys.PackageTools;
import com.ixleria.tools.ui.DialogBuilder;
import com.ixleria.voice.R;
import com.ixleria.voice.speech.SpeechBaidu;
import com.ixleria.voice.speech.SpeechDefine;
import com.ixleria.voice.speech.SpeechIfly;
import com.ixleria.voice.speech.SpeechLocal;
import com.ixleria.voice.speech.SpeechParams;
import com.ixleria.voice.speech.SpeechSystem;
import com.ixleria.voice.speech.SpeechTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TtsSetting {
    private static final String TAG = "TtsSetting";
    private static final boolean mDebug = false;

    /**
     * Shared instance from getInstance, built with the context of the first call.
     */
    private static TtsSetting gTtsSetting = null;

    /**
     * Persistent store for engine type, system package, language and rate; every getter and setter
     * below reads or writes through it.
     */
    private SpeechParams mParams = null;
    /**
     * Listeners for every change event; addCallback does not check for duplicates, so a listener
     * added twice is called twice.
     */
    private ArrayList<SettingCallback> mCallbackList = new ArrayList<SettingCallback>();
    /**
     * Labels of the most recent engine type dialog; its click handler reads this list back, so
     * positions here must match the items that dialog showed.
     */
    private ArrayList<String> mEngineTypeList = new ArrayList<String>();
    // 引擎类型：0 自动，1 系统，2 在线，3 百度，4 自建
    private int mCurrentEngine = SpeechDefine.ENGINE_LOCAL;
    /**
     * Package suggested by the last check, used by getCurrentSystemEngine when no usable package
     * is stored; only replaced by non-null values.
     */
    private String mRecommendSystemEngine = null;
    /**
     * Language codes from the last check; null before doCheckFinished runs and set to null again
     * when a check is skipped for non-system engines.
     */
    private List<String> mCurrentAvailable = null;

    // 回调函数
    public interface SettingCallback {
	public void onFreeSpeech();
	public void onCheckFinished();
	public void onSystemEngineChanged();
	public void onLanguageChanged();
	public void onRateChanged();
	public void onEngineTypeChanged();
    }
    
    /**
     * The Handler binds to the looper of the thread that builds this object. The callbacks fire
     * only when the setting is auto or system and no package is stored, which is the case where
     * the platform default governs.
     */
    private final ContentObserver mSettingObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
        	// TextToSpeech 使用设置，有的情况下，设置的包为 null
        	if(((getSettingEngineType() == SpeechDefine.ENGINE_AUTO)
        			|| (getSettingEngineType() == SpeechDefine.ENGINE_SYSTEM))
        			&& (mParams.getSystemEngine() == null)) {
        		for (int k = 0; k < mCallbackList.size(); k++) {
        		    mCallbackList.get(k).onSystemEngineChanged();
        		}
        	}
        }
    };

    // 通知所有回调系统引擎已变化
    public void userResetEngine() {
	for (int k = 0; k < mCallbackList.size(); k++) {
	    mCallbackList.get(k).onSystemEngineChanged();
	}
    }

    // 当 sdcard 挂载时的处理
    public void mediaMounted() {
	// Only the self-built engine triggers a reset after mounting.
	if (getCurrentEngine() == SpeechDefine.ENGINE_LOCAL) {
	    userResetEngine();
	}
    }

    /**
     * Creates the instance on first use; the context passed to later calls is ignored.
     */
    public static TtsSetting getInstance(Context context) {
	if (gTtsSetting == null) {
	    gTtsSetting = new TtsSetting(context);
	}
	return gTtsSetting;
    }
    
    public TtsSetting(Context context) {
	mParams = new SpeechParams(context);

	ContentResolver resolver = context.getContentResolver();
	// Both secure settings feed the same observer, so a change to either one triggers the same
	// check.
	Uri uri = Settings.Secure.getUriFor(Settings.Secure.TTS_DEFAULT_SYNTH);
	resolver.registerContentObserver(uri, false, mSettingObserver);
	uri = Settings.Secure.getUriFor(Settings.Secure.TTS_USE_DEFAULTS);
	resolver.registerContentObserver(uri, false, mSettingObserver);
    }

    public SpeechParams getParams() {
	return mParams;
    }

    /**
     * defPackage is kept only when non-null, but languages always replaces the cached list, so
     * passing null empties the language dialog and makes supportCurrentLang return false.
     */
    public void doCheckFinished(String defPackage, List<String> languages) {
	if (defPackage != null) {
	    mRecommendSystemEngine = defPackage;
	}

	mCurrentAvailable = languages;

	for (int k = 0; k < mCallbackList.size(); k++) {
	    mCallbackList.get(k).onCheckFinished();
	}
    }

    public void showSettingDlg(Context context) {
	// The system-only menu is used when the UI is not Chinese, or when the system engine is the
	// only enabled one. Otherwise the choice follows getCurrentEngine, which is the value from the
	// last calcCurrentEngine, not the stored setting.
	if ((!SpeechLocal.isEnable(context, mParams)
		&& !SpeechIfly.isEnable(context, mParams)
		&& !SpeechBaidu.isEnable(context, mParams)
		&& SpeechSystem.isEnable(context, mParams)) || !LangTools.isZh()) {
	    // 只有系统引擎可用或非中文时，只设置系统引擎
	    showOtherSystemDlg(context);
	} else if (getCurrentEngine() == SpeechDefine.ENGINE_SYSTEM) {
	    // 系统
	    showZhSystemDlg(context);
	} else {
	    // 其他引擎
	    showZhOtherDlg(context);
	}
    }

    private void showZhSystemDlg(final Context context) {
	DialogBuilder dlgBuilder = new DialogBuilder(context);
	CharSequence[] items = new CharSequence[] { 
	    context.getString(R.string.lvoice_set_tts_engine) + " : " + getEngineStr(context)
	    ,context.getString(R.string.lvoice_set_tts_system)
	    , context.getString(R.string.lvoice_set_tts_language)
	    , context.getString(R.string.lvoice_set_tts_rate)
	};

	dlgBuilder.setItems(items, 2, -1,
		new DialogInterface.OnClickListener() {
		@Override
		    public void onClick(DialogInterface dialog, int which) {
		    // The index follows the items order: 0 engine type, 1 system engine, 2 language,
		    // anything else rate.
		    if (which == 0) {
		    	showEngineTypeDialog(context);
		    } else if (which == 1) {
			showSystemEngineDialog(context);
		    } else if (which == 2) {
			showLangDialog(context);
		    } else {
			showRateDialog(context);
		    }
		}
	    });

	dlgBuilder.setTitle(R.string.lvoice_set_tts);
	dlgBuilder.show();
    }
    
    private void showZhOtherDlg(final Context context) {
	DialogBuilder dlgBuilder = new DialogBuilder(context);
	CharSequence[] items = new CharSequence[] { 
	    context.getString(R.string.lvoice_set_tts_engine) + " : " + getEngineStr(context), 
	    context.getString(R.string.lvoice_set_tts_rate)
	};

	dlgBuilder.setItems(items, 2, -1,
		new DialogInterface.OnClickListener() {
		@Override
		    public void onClick(DialogInterface dialog, int which) {
		    // Only two entries here, so index 0 opens engine type and 1 opens rate.
		    if (which == 0) {
			showEngineTypeDialog(context);
		    } else if (which == 1) {
			showRateDialog(context);
		    }
		}
	    });

	dlgBuilder.setTitle(R.string.lvoice_set_tts);
	dlgBuilder.show();
    }
    
    private void showOtherSystemDlg(final Context context) {
	DialogBuilder dlgBuilder = new DialogBuilder(context);
	CharSequence[] items = new CharSequence[] { 
	    context.getString(R.string.lvoice_set_tts_system)
	    , context.getString(R.string.lvoice_set_tts_language)
	    , context.getString(R.string.lvoice_set_tts_rate)
	};

	dlgBuilder.setItems(items, 2, -1,
		new DialogInterface.OnClickListener() {
		@Override
		    public void onClick(DialogInterface dialog, int which) {
		    // Without the engine type row, index 0 is the system engine, 1 language and 2 rate.
		    if (which == 0) {
			showSystemEngineDialog(context);
		    } else if (which == 1) {
			showLangDialog(context);
		    } else if(which == 2) {
			showRateDialog(context);
		    }
		}
	    });
	dlgBuilder.setTitle(R.string.lvoice_set_tts);
	dlgBuilder.show();
    }
    
    /**
     * Returns "" for any unknown engine code. In that case no entry is preselected in the
     * engine type dialog.
     */
    private String getEngineStr(Context context) {
    	// Each branch asks getSettingEngineType again, so outside Chinese locales this returns the
    	// system label whatever is stored.
    	String descrip = "";
		if (getSettingEngineType() == SpeechDefine.ENGINE_AUTO) {
			    descrip += context.getString(R.string.lvoice_set_tts_auto);
			} else if (getSettingEngineType() == SpeechDefine.ENGINE_SYSTEM) {
			    descrip += context.getString(R.string.lvoice_set_tts_system);
			} else if (getSettingEngineType() == SpeechDefine.ENGINE_IFLY) {
			    descrip += context.getString(R.string.lvoice_set_tts_online);
			} else if (getSettingEngineType() == SpeechDefine.ENGINE_LOCAL) {
			    descrip += context.getString(R.string.lvoice_set_tts_self);
			} else if (getSettingEngineType() == SpeechDefine.ENGINE_BAIDU) {
			    descrip += context.getString(R.string.lvoice_set_tts_baidu);
			}
		return descrip;
    }
    protected void showSystemEngineDialog(final Context context) {
	final ArrayList<SpeechTools.SystemTts> engineList = SpeechTools.getSupportEngines(context);

	// A null or empty engine list shows the warning dialog and no picker.
	if ((engineList == null) || (engineList.size() == 0)) {
	    WarningReport.getInstance(this).showSystemNoEngineDlg(context);
	    return;
	}

	DialogBuilder dlgBuilder = new DialogBuilder(context);

	CharSequence[] items = new CharSequence[engineList.size()];
	for (int k = 0; k < engineList.size(); k++) {
	    items[k] = engineList.get(k).mLabel;
	}

	// Preselects the engine whose package matches, ignoring case, the stored package or else the
	// recommended one; stays -1 when nothing matches.
	int sel = -1;
	String pkgName = getCurrentSystemEngine(context);
	if (pkgName != null) {
	    for (int k = 0; k < items.length; k++) {
		if (pkgName.equalsIgnoreCase(engineList.get(k).mPkgName)) {
		    sel = k;
		    break;
		}
	    }
	}

	dlgBuilder.setItems(items, 1, sel,
		new DialogInterface.OnClickListener() {
		@Override
		    public void onClick(DialogInterface dialog, int which) {
		    // which indexes engineList directly because items were built in the same order.
		    setSystemEngine(context, engineList.get(which).mPkgName);
		}
	    });

		dlgBuilder.setTitle(R.string.lvoice_set_tts_system);
		dlgBuilder.show();
    }

    protected void showLangDialog(final Context context) {
	final ArrayList<Locale> list = new ArrayList<Locale>();

	DialogBuilder dlgBuilder = new DialogBuilder(context);

	list.clear();
	// The choices come from the cached check result, not a live query, so they reflect the last
	// doCheckFinished.
	if (mCurrentAvailable != null) {
	    for (int k = 0; k < mCurrentAvailable.size(); k++) {
		list.add(SpeechTools.toLocale(mCurrentAvailable.get(k)));
	    }
	}

	if (list.size() > 0) {
	    CharSequence[] items = new CharSequence[list.size()];
	    for (int k = 0; k < list.size(); k++) {
		items[k] = list.get(k).getDisplayName();
	    }

	    int sel = -1;
	    Locale lang = getLanguage();
	    if (lang != null) {
		for (int k = 0; k < items.length; k++) {
		    // Matches the stored locale against each entry's toString form, such as "zh_CN" for
		    // Chinese in China.
		    if (SpeechTools.matchLang(lang, list.get(k).toString())) {
			sel = k;
			break;
		    }
		}
	    }

	    dlgBuilder.setItems(items, 1, sel,
		    new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dialog, int which) {
			setLanguage(context, list.get(which));
		    }
		});
	} else {
	    // With no known languages, the dialog offers to open the system engine picker instead.
	    dlgBuilder.setMessage(R.string.lvoice_set_tts_none);
	    dlgBuilder.setPositiveButton(R.string.lvoice_setting,
		    new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dialog, int which) {
			showSystemEngineDialog(context);
		    }
		});
	}

	dlgBuilder.setTitle(R.string.lvoice_set_tts_language);
	dlgBuilder.show();
    }

    protected void showRateDialog(final Context context) {
	DialogBuilder builder = new DialogBuilder(context);

		CharSequence[] items = new CharSequence[] { 
		    context.getString(R.string.lvoice_set_tts_very_slow)
		    , context.getString(R.string.lvoice_set_tts_slow)
		    , context.getString(R.string.lvoice_set_tts_normal)
		    , context.getString(R.string.lvoice_set_tts_fast)
		    , context.getString(R.string.lvoice_set_tts_faster)
		    , context.getString(R.string.lvoice_set_tts_very_fast)
		    ,context.getString(R.string.lvoice_set_tts_rapid)
		    , context.getString(R.string.lvoice_set_tts_very_rapid)
		    , context.getString(R.string.lvoice_set_tts_fastest)
		};


		// The stored rate doubles as the preselected index; setRate stores the clicked index, so
		// values set here run 0 to 8, e.g. 2 marks the normal entry.
		int rate = getRate();
		builder.setItems(items, 1, rate,
		new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			setRate(context, which);
		    }
		});

		builder.setTitle(R.string.lvoice_set_tts_rate);
		builder.show();
	}
    
    public void showEngineTypeDialog(final Context context) {
		DialogBuilder builder = new DialogBuilder(context);
		// 自动*/系统/讯飞在线/佳音离线/百度离线
		mEngineTypeList.clear();
		// Auto always comes first, then one entry per enabled engine in fixed order, so positions
		// shift; with only the self-built engine enabled, index 1 is self-built, not system.
		mEngineTypeList.add(context.getString(R.string.lvoice_set_tts_auto));
		if (SpeechSystem.isEnable(context, mParams)) {
			mEngineTypeList.add(context.getString(R.string.lvoice_set_tts_system));
		}
		if (SpeechIfly.isEnable(context, mParams)) {
			mEngineTypeList.add(context.getString(R.string.lvoice_set_tts_online));
		}
		if (SpeechLocal.isEnable(context, mParams)) {
			mEngineTypeList.add(context.getString(R.string.lvoice_set_tts_self));
		}
		if (SpeechBaidu.isEnable(context, mParams)) {
			mEngineTypeList.add(context.getString(R.string.lvoice_set_tts_baidu));
		}
		CharSequence[] items = new CharSequence[mEngineTypeList.size()];
		int sel = -1;
		for (int k = 0; k < mEngineTypeList.size(); k++) {
			items[k] = mEngineTypeList.get(k);
			// Preselects by label text, so if the stored engine is not enabled, nothing is
			// selected.
			if(getEngineStr(context).equals((items[k]))){
				sel = k;
			}
		}
		builder.setItems(items, 1,sel,
				new DialogInterface.OnClickListener() {
				@Override
				    public void onClick(DialogInterface dialog, int which) {
					if(mEngineTypeList.size()>=which){
						String engineStr = mEngineTypeList.get(which);
						if(engineStr != null){
							// Labels map to engine codes, which do not follow list order.
							if (engineStr.equals(context.getString(R.string.lvoice_set_tts_auto))) {
								setEngineType(context, SpeechDefine.ENGINE_AUTO);
							}
							else if (engineStr.equals(context.getString(R.string.lvoice_set_tts_system))) {
								setEngineType(context, SpeechDefine.ENGINE_SYSTEM);
							}
							else if (engineStr.equals(context.getString(R.string.lvoice_set_tts_online))) {
								setEngineType(context, SpeechDefine.ENGINE_IFLY);
							}
							else if (engineStr.equals(context.getString(R.string.lvoice_set_tts_self))) {
								setEngineType(context, SpeechDefine.ENGINE_LOCAL);
							}
							else if (engineStr.equals(context.getString(R.string.lvoice_set_tts_baidu))) {
								setEngineType(context, SpeechDefine.ENGINE_BAIDU);
							}
						}
					}
				    }
				});

		builder.setTitle(R.string.lvoice_set_tts_engine);
		builder.show();
    }
    
    /**
     * Listeners are called in the order they were added.
     */
    public void addCallback(SettingCallback callback) {
	mCallbackList.add(callback);
    }

    /**
     * Removes only the first occurrence of the listener.
     */
    public void removeCallback(SettingCallback callback) {
	mCallbackList.remove(callback);
    }

    /**
     * Value from the last calcCurrentEngine; ENGINE_LOCAL until that runs.
     */
    public int getCurrentEngine() {
		return mCurrentEngine;
    }
    
    /**
     * Non-Chinese locales always report the system engine. The stored engine in mParams is left
     * untouched.
     */
    public int getSettingEngineType() {
    	if (!LangTools.isZh()) {
    	    // 非中文强制设置为系统
    	    return SpeechDefine.ENGINE_SYSTEM;
    	}
    	return mParams.getEngine();
    }

    public String getSetSystemEngine(Context context) {
	// The stored package is dropped, returning null, when PackageTools.checkPackage rejects it.
	String pkgName = mParams.getSystemEngine();
	if ((pkgName != null) && (!PackageTools.checkPackage(context, pkgName))) {
	    pkgName = null;
	}
	return pkgName;
    }

    public String getCurrentSystemEngine(Context context) {
	// Falls back to the recommendation from the last check, which may also be null.
	String pkgName = getSetSystemEngine(context);
	if (pkgName == null) {
	    pkgName = mRecommendSystemEngine;
	}
	return pkgName;
    }

    private boolean isCurrentEngine(Context context, String pkgName) {
	String curEngine = getCurrentSystemEngine(context);
	return (pkgName != null) && pkgName.equalsIgnoreCase(curEngine);
    }

    public Locale getLanguage() {
	return mParams.getSpeechLang();
    }

    public int getRate() {
	return mParams.getSpeechRate();
    }

    private void setLanguage(Context context, Locale locale) {
	// A null locale means the device default.
	if (locale == null) {
	    locale = Locale.getDefault();
	}

	Locale oldLocale = mParams.getSpeechLang();
	// Compares only language and country, ignoring case, so callbacks fire only when one of them
	// differs; a change that keeps both is treated as no change and is not stored.
	if (!oldLocale.getCountry().equalsIgnoreCase(locale.getCountry())
		|| !oldLocale.getLanguage()
		.equalsIgnoreCase(locale.getLanguage())) {
	    mParams.setSpeechLang(locale);

	    for (int k = 0; k < mCallbackList.size(); k++) {
		mCallbackList.get(k).onLanguageChanged();
	    }
	}
    }

    private void setRate(Context context, int rate) {
	// Stores and notifies even when the rate is unchanged.
	mParams.setSpeechRate(rate);

	for (int k = 0; k < mCallbackList.size(); k++) {
	    mCallbackList.get(k).onRateChanged();
	}
    }

    private void setSystemEngine(Context context, String pkgName) {
	// Ignores null and a package equal to the currently valid stored one; if the stored package
	// fails the check, picking it again stores it again and notifies.
	if ((pkgName == null) || pkgName.equalsIgnoreCase(getSetSystemEngine(context))) {
	    return;
	}

	mParams.setSystemEngine(pkgName);

	for (int k = 0; k < mCallbackList.size(); k++) {
	    mCallbackList.get(k).onSystemEngineChanged();
	}
    }

    //重新设置engine
    private void setEngineType(Context context, int engineType) {
	// Compares with the raw stored engine, not the locale-forced value, and skips notification
	// when nothing changes.
	if (engineType == mParams.getEngine()) {
	    return;
	}
	
	mParams.setEngine(engineType);
	for (int k = 0; k < mCallbackList.size(); k++) {
	    mCallbackList.get(k).onEngineTypeChanged();
	}
    }
    
    //计算当前使用的Engine
    public void calcCurrentEngine(Context context, int textType) {
    	// Non-auto settings are used as they are. For auto, the order is: system when a package is
    	// known and system is enabled, then ENGINE_BAIDU, then ENGINE_IFLY for long text on Wi-Fi,
    	// then self-built, then ENGINE_IFLY, else self-built. Example: short text, no system
    	// package, ENGINE_BAIDU and self-built disabled, ENGINE_IFLY enabled gives ENGINE_IFLY,
    	// and the check below keeps it.
    	int tmpEngine = getSettingEngineType();
		if (tmpEngine == SpeechDefine.ENGINE_AUTO) {
		    if ((getCurrentSystemEngine(context) != null)
			    && SpeechSystem.isEnable(context, mParams)) {
				tmpEngine = SpeechDefine.ENGINE_SYSTEM;
		    }
		     else if (SpeechBaidu.isEnable(context, mParams)) {
			    //百度引擎
			    tmpEngine = SpeechDefine.ENGINE_BAIDU;
			} else if ((textType == SpeechDefine.TYPE_TEXT_LONG)
			    && (SpeechTools.getConnectedType(context) == ConnectivityManager.TYPE_WIFI)
			    && SpeechIfly.isEnable(context, mParams)) {
				// If self-built is enabled, this choice is replaced by it below. So the Wi-Fi
				// branch only yields online when self-built is disabled.
				tmpEngine = SpeechDefine.ENGINE_IFLY;
			    } else if (SpeechLocal.isEnable(context, mParams)) {
			    	tmpEngine = SpeechDefine.ENGINE_LOCAL;
			    } else if (SpeechIfly.isEnable(context, mParams)) {
			    	tmpEngine = SpeechDefine.ENGINE_IFLY;
			    } else {
			    	// 没有可用引擎时使用自建
			    	tmpEngine = SpeechDefine.ENGINE_LOCAL;
			    }
		    
	
		    // 自建可用时优先于在线
		    if (tmpEngine == SpeechDefine.ENGINE_IFLY) {
			if (SpeechLocal.isEnable(context, mParams)) {
			    tmpEngine = SpeechDefine.ENGINE_LOCAL;
			}
		    }
		}
		// mediaMounted compares this value with the local engine.
		mCurrentEngine = tmpEngine;
    }

    // 当前是否有可用的系统引擎
    public boolean hasValidSystemEngine(Context context) {
	// Same null-or-empty test that makes showSystemEngineDialog show its warning.
	ArrayList<SpeechTools.SystemTts> list = SpeechTools
	    .getSupportEngines(context);
	return ((list != null) && (list.size() != 0));
    }

    // 当前是否支持当前语言
    public boolean supportCurrentLang(Context context) {
	// Returns false when no check result is cached yet.
	if (mCurrentAvailable != null) {
	    for (int k = 0; k < mCurrentAvailable.size(); k++) {
		String lang = mCurrentAvailable.get(k);
		if (SpeechTools.matchLang(this.getLanguage(), lang)) {
		    return true;
		}
	    }
	}
	return false;
    }
    
    private void check(Context context, String pkgName) {
		Intent checkIntent = new Intent(context, CheckActivity.class);
		// The package extra may be null, letting the check work without a chosen package; the
		// locale extra carries the stored speech language.
		checkIntent.putExtra("package", pkgName);
		checkIntent.putExtra("locale", mParams.getSpeechLang());
		// NEW_TASK is needed because context may not be an activity.
		checkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(checkIntent);
    }

    public void doCheck(Context context) {
	// Only auto and system need a check; others finish at once with nulls, which clears the cached
	// languages and keeps the previous recommendation.
	if ((getSettingEngineType() != SpeechDefine.ENGINE_AUTO)
		&& (getSettingEngineType() != SpeechDefine.ENGINE_SYSTEM)) {
	    // 非系统语音，不检查
	    doCheckFinished(null, null);
	} else {
	    // 检查并设置引擎
	    String pkgName = mParams.getSystemEngine();
	    // The stored package is passed only when PackageTools.checkPackage accepts it, otherwise
	    // the check runs with null.
	    if ((pkgName != null)
		    && PackageTools.checkPackage(context, pkgName)) {
		check(context, pkgName);
	    } else {
		check(context, null);
	    }
	}
    }
}
