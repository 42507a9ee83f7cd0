/*
 * Finds which installed text-to-speech engine to use for the chosen locale. doCheck sends one
 * ACTION_CHECK_TTS_DATA request to each supported engine, using request codes from REQUEST_SPEECH
 * upward. The activity must forward its results to onResult, which stores each engine's voice
 * lists, and once every engine has answered, checkDefault binds a TextToSpeech instance to the
 * system default engine. If that engine supports mLocale it is chosen; otherwise getRecommend
 * picks one from the gathered lists. The outcome goes to TtsSetting.doCheckFinished, then
 * CheckCallback fires; setLocale should be called before doCheck.
 */
package com.ixleria.voice.speech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.ixleria.voice.ui.CheckActivity;
import com.ixleria.voice.ui.TtsSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeechChecker {
    private static final String TAG = "SpeechChecker";
    private static final boolean mDebug = false;

    /**
     * Kept below the REQUEST_SPEECH range so onResult can tell a single-engine language query from
     * a per-engine check.
     */
    public static final int REQUEST_LANG = 0xFF;// 255
    public static final int REQUEST_SPEECH = 0x100;// 256
    /**
     * onResult accepts request codes 256 to 356 inclusive; a result whose code falls outside that
     * range is ignored.
     */
    public static final int MAX_SPEECH = 100;

    private Context mContext = null;

    private CheckCallback mCheckCallback = null;

    private ArrayList<SystemTtsIn> mTtsList = new ArrayList<SystemTtsIn>();

    private Locale mLocale = null;

    public void setCheckFinished(CheckCallback callback) {
        mCheckCallback = callback;
    }

    public void doCheck(Activity activity) {
        Intent getIntent = null;

        mContext = activity;

        // Cleared so entries from an earlier check cannot count toward checkFilled or be
        // recommended.
        mTtsList.clear();

        ArrayList<SpeechTools.SystemTts> engList = SpeechTools.getSupportEngines(activity);
        // With no engines the default check runs at once, but checkEnd then searches an empty list
        // and always reports doCheckFinished(null, null).
        if(engList.size() <= 0){
            checkDefault();
        }else{
            for (int i = 0; i < engList.size(); i++) {
                SystemTtsIn engIn = new SystemTtsIn(engList.get(i));
                // Engine i gets request code 256 + i, for example 258 for the third engine, and
                // onResult uses that code to find the entry.
                engIn.mIdx = REQUEST_SPEECH + i;
                mTtsList.add(engIn);
                getIntent = new Intent();
                getIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                getIntent.setPackage(engIn.mPkgName);
                activity.startActivityForResult(getIntent, engIn.mIdx);
            }
        }
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        // A language query from getSupportLanguage only reports the available voices (or null)
        // with a null engine; it does not touch mTtsList.
        if (requestCode == REQUEST_LANG) {
            if ((data != null) && data.hasExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES)) {
                List<String> available = data.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);

                TtsSetting.getInstance(null).doCheckFinished(null, available);
            } else {
                TtsSetting.getInstance(null).doCheckFinished(null, null);
            }

            if (mCheckCallback != null) {
                mCheckCallback.onCheckFinished();
            }
        } else if ((requestCode >= REQUEST_SPEECH) && (requestCode <= (REQUEST_SPEECH + MAX_SPEECH))) {
            List<String> available = null;
            List<String> unavailable = null;
            // When the extra is missing the engine is still marked filled but keeps null voice
            // lists, so it cannot be recommended and does not block completion. A code that
            // matches no entry is ignored.
            if ((data != null) && data.hasExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES)) {
                available = data.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
                unavailable = data.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_UNAVAILABLE_VOICES);

                for (int i = 0; i < mTtsList.size(); i++) {
                    if (requestCode == mTtsList.get(i).mIdx) {
                        mTtsList.get(i).filled = true;
                        mTtsList.get(i).mAvailable = available;
                        mTtsList.get(i).mUnavailable = unavailable;
                        checkFilled();
                        return;
                    }
                }
            } else {
                for (int i = 0; i < mTtsList.size(); i++) {
                    if (requestCode == mTtsList.get(i).mIdx) {
                        mTtsList.get(i).filled = true;
                        checkFilled();
                        return;
                    }
                }
            }
        }
    }

    public void setLocale(Locale locale) {
        Log.i(TAG, "local is " + locale);
        mLocale = locale;
    }

    /**
     * Any engine that has not answered yet keeps the check waiting; the last result to arrive
     * triggers checkDefault.
     */
    private void checkFilled() {
        for (int i = 0; i < mTtsList.size(); i++) {
            if (!mTtsList.get(i).filled) {
                return;
            }
        }

        checkDefault();
    }

    /**
     * Collects the engines with at least one available voice matching mLocale, then prefers
     * IFLY_PKG, then "com.baidu.tts", and otherwise takes the first match in list order. It
     * returns null when nothing matches.
     */
    private String getRecommend(ArrayList<SystemTtsIn> current) {
        ArrayList<SystemTtsIn> fitList = new ArrayList<SystemTtsIn>();

        for (int i = 0; i < current.size(); i++) {
            if (current.get(i).mAvailable != null) {
                for (int j = 0; j < current.get(i).mAvailable.size(); j++) {
                    if (SpeechTools.matchLang(mLocale, current.get(i).mAvailable.get(j))) {
                        fitList.add(mTtsList.get(i));
                        break;
                    }
                }
            }
        }

        if (fitList.size() > 0) {
            for (int i = 0; i < fitList.size(); i++) {
                if (fitList.get(i).mPkgName.equalsIgnoreCase(SpeechDefine.IFLY_PKG)) {
                    return fitList.get(i).mPkgName;
                }
            }

            for (int i = 0; i < fitList.size(); i++) {
                if (fitList.get(i).mPkgName.equalsIgnoreCase("com.baidu.tts")) {
                    return fitList.get(i).mPkgName;
                }
            }

            return fitList.get(0).mPkgName;
        }

        return null;
    }

    private class SystemTtsIn {
        public int mIdx = -1;
        public boolean filled = false;
        public String mPkgName = null;
        public String mLabel = null;
        public List<String> mAvailable = null;
        public List<String> mUnavailable = null;

        public SystemTtsIn(SpeechTools.SystemTts tts) {
            if(tts != null){
                mPkgName = tts.mPkgName;
                mLabel = tts.mLabel;
            }
        }
    }

    public interface CheckCallback {
        public void onCheckFinished();
    }

    private TextToSpeech mTts = null;

    /**
     * TextToSpeech starts up asynchronously; the result arrives in mInitListener, which reads mTts
     * to query the default engine.
     */
    private void checkDefault() {
        mTts = new TextToSpeech(mContext, mInitListener);
    }

    private TextToSpeech.OnInitListener mInitListener = new TextToSpeech.OnInitListener() {

        public void onInit(int status) {
            if (status != TextToSpeech.SUCCESS) {
                // 初始化失败
                checkEnd(null);
            } else {
                // Any of the three "available" codes accepts the default engine; a missing-data or
                // unsupported result falls back to getRecommend through checkEnd(null).
                if ((mTts != null) && (mTts.isLanguageAvailable(mLocale) == TextToSpeech.LANG_AVAILABLE || mTts.isLanguageAvailable(mLocale) == TextToSpeech.LANG_COUNTRY_AVAILABLE || mTts.isLanguageAvailable(mLocale) == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)) {
                    checkEnd(mTts.getDefaultEngine());
                } else {
                    checkEnd(null);
                }
            }

            // The instance is used for this one query only; it is shut down before the callback,
            // after doCheckFinished has already been called.
            if (mTts != null) {
                mTts.shutdown();
                mTts = null;
            }

            if (mCheckCallback != null) {
                mCheckCallback.onCheckFinished();
            }
        }
    };

    /**
     * The default engine is accepted only if it appears in mTtsList, and its available voices are
     * passed with it. If a non-null default is not in the list, the method reports null without
     * trying getRecommend.
     */
    private void checkEnd(String defaultEng) {
        if (defaultEng == null) {
            defaultEng = getRecommend(mTtsList);
        }

        if (defaultEng != null) {
            for (int i = 0; i < mTtsList.size(); i++) {
                if (defaultEng.equals(mTtsList.get(i).mPkgName)) {
                    TtsSetting.getInstance(null).doCheckFinished(defaultEng, mTtsList.get(i).mAvailable);

                    return;
                }
            }
        }

        TtsSetting.getInstance(null).doCheckFinished(null, null);
    }

    /**
     * The answer comes back through onResult with REQUEST_LANG.
     */
    public void getSupportLanguage(CheckActivity activity, String engine) {
        Intent getIntent = new Intent();
        getIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        getIntent.setPackage(engine);
        activity.startActivityForResult(getIntent, REQUEST_LANG);
    }
}
