/*
 * Wraps one speech engine (mTts) chosen from the shared TtsSetting. The constructor registers
 * setting and report callbacks and starts doCheck; the engine is built only when the setting
 * reports onCheckFinished. That step frees the old engine, recalculates the current engine for the
 * text type, builds a new one in initTts and posts MSG_DO_SET. Until then speak, isAvailable and
 * isLoading return false. Engine changes go to the owner's SpeechCallback when one is set, and
 * freeAll undoes the registrations.
 */
package com.ixleria.voice.speech;

import android.content.Context;

import com.ixleria.voice.R;
import com.ixleria.voice.ui.TtsSetting;
import com.ixleria.voice.ui.WarningReport;

public class Speech {

    private static final String TAG = "Speech";
    private static final boolean mDebug = false;

    private SpeechBase mTts = null;
    private Context mContext = null;
    private int mTextType = SpeechDefine.TYPE_TEXT_LONG;
    private SpeechDefine.SpeechListener mSpeechListener = null;
    private TtsSetting mSetting = null;
    private SpeechCallback mCallback = null;
    private WarningReport mReporter = null;
    private SpeechParams mParams = null;

    /**
     * Builds default SpeechParams from the context.
     */
    public Speech(Context context, int textType) {
        init(context, new SpeechParams(context), textType);
    }

    public Speech(Context context, SpeechParams params, int textType) {
        init(context, params, textType);
    }

    public void setCallback(SpeechCallback cb) {
        mCallback = cb;
    }

    /**
     * Registers on the shared setting and report singletons; the doCheck started here is what
     * later builds the first engine.
     */
    protected void init(Context context, SpeechParams params, int textType) {
        mContext = context;
        mParams = params;
        mTextType = textType;

        mSetting = TtsSetting.getInstance(context);
        mSetting.addCallback(mSettingCallback);
        mSetting.doCheck(mContext);

        mReporter = WarningReport.getInstance(mSetting);
        mReporter.addCallback(mReportCallback);
    }

    public TtsSetting getSetting() {
        return mSetting;
    }

    // falls back to the system engine when the chosen engine is not available
    private void initTts(Context context, String dataPath) {
        // Each engine needs its setting and its isEnable check. For example, a current engine of
        // ENGINE_BAIDU with Baidu disabled in params yields a SpeechSystem.
        if (mSetting.getCurrentEngine() == SpeechDefine.ENGINE_IFLY &&
                SpeechIfly.isEnable(context, mParams)) {
            mTts = new SpeechIfly(context, mParams);
        } else if (mSetting.getCurrentEngine() == SpeechDefine.ENGINE_LOCAL &&
                SpeechLocal.isEnable(context, mParams)) {
            mTts = new SpeechLocal(context, mParams);
        } else if (mSetting.getCurrentEngine() == SpeechDefine.ENGINE_BAIDU &&
                SpeechBaidu.isEnable(context, mParams)) {
            mTts = new SpeechBaidu(context, mParams);
        } else {
            mTts = new SpeechSystem(context, mParams, mSetting.getCurrentSystemEngine(mContext));
        }
        // The listener stored earlier is attached to each new engine before init, so its load and
        // completion events reach the owner.
        mTts.setSpeechListener(mSpeechListener);
        mTts.init();
    }

    /**
     * Applies the current rate on every call. If the engine rejects the current language, nothing
     * is spoken and false is returned.
     */
    public boolean speak(String text, int id) {
        if (mTts != null) {
            mTts.setRate(mSetting.getRate());
            if (mTts.setLanguage(mSetting.getLanguage())) {
                return mTts.speak(text, id);
            }
        }
        return false;
    }

    public void stop() {
        if (mTts != null)
            mTts.stop();
    }

    /**
     * Also kept for engines created later by initTts.
     */
    public void setSpeechListener(SpeechDefine.SpeechListener listener) {
        if (mTts != null)
            mTts.setSpeechListener(listener);

        mSpeechListener = listener;
    };

    /**
     * Availability is checked by calling setLanguage on the engine with the current language.
     */
    public boolean isAvailable() {
        return mTts == null ? false : mTts.setLanguage(mSetting.getLanguage());
    }

    public boolean isLoading() {
        return mTts == null ? false : mTts.isLoading();
    }

    /**
     * Drops the destroyed engine, so later calls return false until onCheckFinished builds another.
     */
    public void doFree() {
        if (mTts != null) {
            mTts.destroy();
            mTts = null;
        }
    }

    /**
     * Frees the engine and unregisters from both singletons; this Speech then no longer reacts to
     * setting or report events.
     */
    public void freeAll() {
        doFree();
        mSetting.removeCallback(mSettingCallback);
        mReporter.removeCallback(mReportCallback);
    }

    /**
     * Only starts a check; the engine is rebuilt when onCheckFinished arrives.
     */
    public void resetEngine() {
        mSetting.doCheck(mContext);
    }

    private void resetEngineInternal() {
        doFree();
        mSetting.calcCurrentEngine(mContext, mTextType);
        initTts(mContext, SpeechDefine.getTtsDataDir(mParams.getDataDir()));
        SpeechBase.sendMessage(SpeechBase.MSG_DO_SET, true);
    }

    /**
     * Only posts MSG_DO_SET; the language itself is applied by speak or isAvailable.
     */
    private void setLanguage() {
        SpeechBase.sendMessage(SpeechBase.MSG_DO_SET, true);
    }

    private void setRate() {
        if (mTts != null) {
            mTts.setRate(mSetting.getRate());
            SpeechBase.sendMessage(SpeechBase.MSG_DO_SET, true);
        }
    }

    public void resetRecommend() {
        if (mReporter != null) {
            mReporter.resetRecommend();
        }
    }

    public void showSpeakErrorDlg(String errorInfo) {
        if (mReporter != null) {
            // For the iFly engine, the error text is wrapped between two resource strings.
            if (mSetting.getCurrentEngine() == SpeechDefine.ENGINE_IFLY) {
                mReporter.showSpeakErrorDlg(
                        mContext,
                        mContext.getString(R.string.lvoice_ifly_error1)
                                + errorInfo
                                + mContext.getString(R.string.lvoice_ifly_error2));
            } else {
                mReporter.showSpeakErrorDlg(mContext, errorInfo);
            }
        }
    }

    /**
     * With no reporter the player is treated as unusable.
     */
    public boolean checkPlayer() {
        return mReporter != null ? mReporter.checkPlayer(mContext, this) : false;
    }

    public interface SpeechCallback {
        public void onEngineChanged();

        public void doPlayCurrentAgain();
    }

    /**
     * Replay requests from the warning report are passed to the owner, if one is set.
     */
    private WarningReport.ReportCallback mReportCallback = new WarningReport.ReportCallback() {
        @Override
        public void doPlayCurrentAgain() {
            if (mCallback != null) {
                mCallback.doPlayCurrentAgain();
            }
        }
    };

    /**
     * With an owner callback set, engine changes go to the owner so it can stop and replay;
     * without one, the engine is re-checked directly.
     */
    private TtsSetting.SettingCallback mSettingCallback = new TtsSetting.SettingCallback() {
        @Override
        public void onSystemEngineChanged() {
            if (mCallback != null) {
                mCallback.onEngineChanged();
            } else {
                resetEngine();
            }
        }

        @Override
        public void onRateChanged() {
            setRate();
        }

        @Override
        public void onLanguageChanged() {
            setLanguage();
        }

        // Drops the engine but keeps the callbacks, so a later onCheckFinished can build a new
        // one.
        @Override
        public void onFreeSpeech() {
            doFree();
        }

        @Override
        public void onCheckFinished() {
            resetEngineInternal();
        }

        @Override
        public void onEngineTypeChanged() {
            if (mCallback != null) {
                mCallback.onEngineChanged();
            } else {
                resetEngine();
            }
        }
    };
}
