/*
 * Adapts the Baidu SpeechSynthesizer to SpeechBase. The constructor loads the native libraries
 * once per process and derives the data directory. init creates the synthesizer with key, license
 * and model files, then posts MSG_LOADING_FINISHED. Only one utterance runs at a time: mId holds
 * the id being spoken, or -1 when idle, and the listener's finish and error callbacks post the
 * outcome and reset it. The static checkData and installData handle the two model files under a
 * data path.
 */
package com.ixleria.voice.speech;

import android.content.Context;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.DataInfoUtils;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.ixleria.tools.sys.FileTools;
import com.ixleria.tools.sys.SysTools;
import com.ixleria.voice.R;

import java.util.Locale;

public class SpeechBaidu extends SpeechBase {
    /**
     * These names are joined to the data path with no separator added, so that path must already
     * end with one for the files to be found inside the directory.
     */
    private static final String BD_TTS_DATA_1 = "bd_etts_text.dat";
    private static final String BD_TTS_DATA_2 = "bd_etts_speech_female.dat";

    private static final String TAG = "SpeechBaidu";
    private static final boolean mDebug = false;

    /**
     * Static, and set after the first attempt even when loading failed, so the libraries are tried
     * once per process.
     */
    private static boolean mLibLoaded = false;

    private SpeechSynthesizer mSynth = null;
    /**
     * Id of the utterance in progress; -1 means idle and lets speak accept a new one.
     */
    private int mId = -1;
    private String mDataPath = null;

    public SpeechBaidu(Context context, SpeechParams params) {
        super(context, params);
        loadLibrary(context);
        mDataPath = SpeechDefine.getTtsDataDir(params.getDataDir());
    }

    /**
     * Cancels what is pending and drops the synthesizer with its listener.
     */
    @Override
    protected void destroy() {
        if (mSynth != null) {
            stop();
            mSynth = null;
        }
    }

    @Override
    public void init() {
        // 获取语音合成对象
        mSynth = SpeechSynthesizer.newInstance(
                2, mContext, "holder",
                mListener);

        // 设置在线鉴权
        mSynth.setApiKey(mParams.getBaiduKey(),
                mParams.getBaiduSecret());

        // The license file, unlike the model files, gets an explicit "/" between directory and
        // name.
        mSynth.setParam("tts_license_file", mDataPath + "/" + SpeechDefine.BAIDU_LICENSE_FILE);

        String ttsTextModelFilePath = mDataPath + BD_TTS_DATA_1;
        String ttsSpeechModelFilePath = mDataPath + BD_TTS_DATA_2;

        mSynth.setParam("tts_text_model_file",
                ttsTextModelFilePath);
        mSynth.setParam("tts_speech_model_file",
                ttsSpeechModelFilePath);
        DataInfoUtils.verifyDataFile(ttsTextModelFilePath);
        mSynth.setParam("tts_thread_priority", "10");
        mSynth.setParam("tts_vocoder_optimization", "0");

        DataInfoUtils.getDataFileParam(ttsTextModelFilePath, 0);
        DataInfoUtils.getDataFileParam(ttsTextModelFilePath, 1);
        DataInfoUtils.getDataFileParam(ttsTextModelFilePath, 2);
        DataInfoUtils.getDataFileParam(ttsTextModelFilePath, 3);
        DataInfoUtils.getDataFileParam(ttsTextModelFilePath, 4);

        // 合成初始化
        mSynth.initEngine();
        
        // Loading is reported as successful once initEngine returns.
        sendMessage(MSG_LOADING_FINISHED, true);
    }

    @Override
    boolean setLanguage(Locale l) {
        return true;
    }

    @Override
    public boolean speak(String text, int id) {
        if (mId != -1) {
            return false;
        } else {
            mSynth.speak(text);
            mId = id;
            return true;
        }
    }

    @Override
    public void stop() {
        mSynth.cancel();
        mId = -1;
    }

    @Override
    void setRate(int rate) {
        if (rate == SpeechDefine.TTS_RATE_VERY_SLOW) {
            mSynth.setParam("spd", String.valueOf(3));
        } else if (rate == SpeechDefine.TTS_RATE_SLOW) {
            mSynth.setParam("spd", String.valueOf(4));
        } else if (rate == SpeechDefine.TTS_RATE_NORMAL) {
            mSynth.setParam("spd", String.valueOf(5));
        } else if (rate == SpeechDefine.TTS_RATE_FAST) {
            mSynth.setParam("spd", String.valueOf(6));
        } else if (rate == SpeechDefine.TTS_RATE_FASTER) {
            mSynth.setParam("spd", String.valueOf(7));
        } else if (rate == SpeechDefine.TTS_RATE_VERY_FAST) {
            mSynth.setParam("spd", String.valueOf(8));
        } else if (rate == SpeechDefine.TTS_RATE_RAPID) {
            mSynth.setParam("spd", String.valueOf(9));
        } else if (rate == SpeechDefine.TTS_RATE_VERY_RAPID) {
            mSynth.setParam("spd", String.valueOf(9));
        } else if (rate == SpeechDefine.TTS_RATE_FASTEST) {
            mSynth.setParam("spd", String.valueOf(9));
        }
    }

    /**
     * Each library is loaded only if checkLibrary finds it; a load failure is printed and
     * otherwise ignored.
     */
    private void loadLibrary(Context context) {
        if (!mLibLoaded) {
            try {
                if (SpeechTools.checkLibrary(context, "BDSpeechDecoder_V1"))
                    System.loadLibrary("BDSpeechDecoder_V1");
                if (SpeechTools.checkLibrary(context, "bd_etts"))
                    System.loadLibrary("bd_etts");
                if (SpeechTools.checkLibrary(context, "bds"))
                    System.loadLibrary("bds");
            } catch (Exception | UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
            mLibLoaded = true;
        }
    }

    /**
     * Needs the params flag plus bd_etts and bds; BDSpeechDecoder_V1 is not required.
     */
    public static boolean isEnable(Context context, SpeechParams params) {
        return params.getBaiduEngineEnable() 
                && SpeechTools.checkLibrary(context, "bd_etts")
                && SpeechTools.checkLibrary(context, "bds");
    }

    SpeechSynthesizerListener mListener = new SpeechSynthesizerListener() {

        @Override
        public void onSpeechStart(SpeechSynthesizer arg0) {
        }

        @Override
        public void onSynthesizeFinish(SpeechSynthesizer arg0) {
        }

        @Override
        public void onSpeechResume(SpeechSynthesizer arg0) {
        }

        @Override
        public void onSpeechProgressChanged(SpeechSynthesizer arg0, int arg1) {
        }

        @Override
        public void onSpeechPause(SpeechSynthesizer arg0) {
        }

        // Reports the finished id to the owner first, then marks the engine idle.
        @Override
        public void onSpeechFinish(SpeechSynthesizer arg0) {
            sendMessage(MSG_SPEAK_COMPLETE, mId);
            mId = -1;
        }

        @Override
        public void onCancel(SpeechSynthesizer arg0) {
        }

        @Override
        public void onBufferProgressChanged(SpeechSynthesizer arg0, int arg1) {
        }

        @Override
        public void onError(SpeechSynthesizer arg0, SpeechError err) {
            // String.valueOf turns a null error into "null", so error is never null here; the
            // match is on substrings, so any text containing those digits counts.
            String error = String.valueOf(err);
            // error codes 1001/1002 are reported as a missing network connection
            if (error != null && (error.contains("1002") || error.contains("1001"))) {
                error = mContext.getString(R.string.lvoice_baidu_need_connect);
            } else {
                error = String.valueOf(err);
            }
            sendMessage(MSG_SPEAK_ERROR, error);
            // An error also frees the engine for the next sentence.
            mId = -1;
        }

        @Override
        public void onNewDataArrive(SpeechSynthesizer arg0, byte[] arg1,
                boolean arg2) {
        }

        @Override
        public void onStartWorking(SpeechSynthesizer arg0) {
        }
    };

    /**
     * Returns true when the engine is disabled. Otherwise both model files must exist under dataPath.
     */
    public static boolean checkData(Context context, SpeechParams params, String dataPath) {
        boolean result = true;
        if (isEnable(context, params)) {
            String ttsTextModelFilePath = dataPath + BD_TTS_DATA_1;
            String ttsSpeechModelFilePath = dataPath + BD_TTS_DATA_2;
            // The speech model is checked first; either file missing makes the result false.
            if (!FileTools.isExist(ttsSpeechModelFilePath)) {
                result = false;
            } else if (!FileTools.isExist(ttsTextModelFilePath)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Copies each model from raw resources only when it is missing, leaving existing files
     * untouched.
     */
    public static void installData(Context context, String dataPath) {
        String ttsTextModelFilePath = dataPath + BD_TTS_DATA_1;
        String ttsSpeechModelFilePath = dataPath + BD_TTS_DATA_2;
        if (!FileTools.isExist(ttsSpeechModelFilePath)) {
            SysTools.installFileData(context, R.raw.bd_etts_speech_female, ttsSpeechModelFilePath);
        }
        if (!FileTools.isExist(ttsTextModelFilePath)) {
            SysTools.installFileData(context, R.raw.bd_etts_text, ttsTextModelFilePath);
        }
    };

}
