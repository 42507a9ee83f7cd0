/*
 * Speech engine backed by the iFlytek cloud SpeechSynthesizer. init registers the app id from the
 * settings, creates the synthesizer and reports whether loading succeeded. speak allows one
 * utterance at a time, using mId as a busy marker, and applies the voice parameters before each
 * start. Synthesizer callbacks record buffer and playback percentages and post status changes, and
 * completion posts the finished id and frees the engine. isLoading compares the two percentages to
 * tell whether playback is waiting on buffering.
 */
package com.ixleria.voice.speech;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.util.Locale;

public class SpeechIfly extends SpeechBase {
    private static final String TAG = "SpeechIfly";
    private static final boolean mDebug = false;

    /**
     * iFly instance
     */
    private SpeechSynthesizer mTts = null;

    /**
     * -1 means idle; speak refuses to start while this holds an id.
     */
    private int mId = -1;
    private int mPlayPercent = 0;
    private int mBufferPercent = 0;

    public SpeechIfly(Context context, SpeechParams params) {
        super(context, params);
    }

    // 初始化监听器
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // The code is only logged; init reports loading by whether the synthesizer object
            // exists, not by this code.
            Log.i(TAG, "InitListener init() code = " + code);
            if (code != 0) {
                Log.e(TAG, "now init return error: " + code);
            }
        }
    };

    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            SpeechBase.sendMessage(MSG_STATUS_CHANGED, null);
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            mBufferPercent = percent;
            SpeechBase.sendMessage(MSG_STATUS_CHANGED, null);
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            mPlayPercent = percent;
            SpeechBase.sendMessage(MSG_STATUS_CHANGED, null);
        }

        @Override
        public void onCompleted(SpeechError error) {
            // Posted whether or not error is set, carrying the id that was speaking, and mId is
            // then cleared so the next speak call is accepted.
            SpeechBase.sendMessage(MSG_SPEAK_COMPLETE, mId);
            mId = -1;
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Initial iFly engine
     */
    @Override
    public void init() {
        // A failure here is only printed, and creating the synthesizer is still attempted.
        try {
            SpeechUtility.createUtility(mContext, "appid=" + mParams.getIflyId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Initial TTS
            mTts = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Loading is reported as finished even though the InitListener result may arrive later.
        if (mTts != null) {
            SpeechBase.sendMessage(MSG_LOADING_FINISHED, true);
        } else {
            SpeechBase.sendMessage(MSG_LOADING_FINISHED, false);
        }
    }

    /**
     * Destory iFly engine
     */
    @Override
    protected void destroy() {
        // stop() clears the id and progress and posts a status change before the synthesizer is
        // released.
        stop();

        if (mTts != null) {
            mTts.stopSpeaking();
            mTts.destroy();
            mTts = null;
        }
    }

    /**
     * Speak
     * 
     * @param text
     *            : specify the text to be read
     */
    @Override
    public boolean speak(String text, int id) {
        // A call made while another utterance is active returns false; it is not queued.
        if ((mTts != null) && (mId == -1)) {
            mId = id;
            mPlayPercent = 0;
            mBufferPercent = 0;
            // The voice parameters are reapplied before every utterance.
            setParam();
            int code = mTts.startSpeaking(text, mTtsListener);

            // A status change is posted whether or not the start succeeded.
            SpeechBase.sendMessage(MSG_STATUS_CHANGED, null);

            if (code != 0) {
                // No completion follows a refused utterance, so the engine is idle again.
                mId = -1;
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Stop speaking
     */
    @Override
    public void stop() {
        if (mTts != null) {
            // The id is cleared first so that a new speak call is accepted right after stopping.
            mId = -1;
            mTts.stopSpeaking();

            mPlayPercent = 0;
            mBufferPercent = 0;

            SpeechBase.sendMessage(MSG_STATUS_CHANGED, null);
        }
    }

    /**
     * set speech language
     * 
     * @param lang
     *            : the Locale
     */
    @Override
    @SuppressLint("DefaultLocale")
    public boolean setLanguage(Locale lang) {
        return true;
    }

    @Override
    public void setRate(int rate) {
        // 0 最慢
        // 50 正常
        // 100 最快
        // 默认 ：50
        if (mTts != null) {
            // The value passed is a string from 0 to 100; for example, TTS_RATE_FAST becomes "58".
            mTts.setParameter("speed", String.valueOf(getRateValue(rate)));
        }
    }

    @Override
    public boolean isLoading() {
        // Playback counts as loading only when it has caught up with a partial buffer. For
        // example, play 40 and buffer 60 gives false; play 60 and buffer 60 gives true; and right
        // after speak, with 0 and 0, it gives true.
        if ((mPlayPercent < mBufferPercent) || (mBufferPercent == 100)) {
            return false;
        }

        return true;
    }

    /**
     * Maps the rate steps 0–8 onto the 0–100 speed scale; any other value falls back to 50.
     */
    private int getRateValue(int speed) {
        int nowRate = 50;

        if (speed == SpeechDefine.TTS_RATE_VERY_SLOW) {
            nowRate = 0;
        } else if (speed == SpeechDefine.TTS_RATE_SLOW) {
            nowRate = 25;
        } else if (speed == SpeechDefine.TTS_RATE_NORMAL) {
            nowRate = 50;
        } else if (speed == SpeechDefine.TTS_RATE_FAST) {
            nowRate = 58;
        } else if (speed == SpeechDefine.TTS_RATE_FASTER) {
            nowRate = 66;
        } else if (speed == SpeechDefine.TTS_RATE_VERY_FAST) {
            nowRate = 75;
        } else if (speed == SpeechDefine.TTS_RATE_RAPID) {
            nowRate = 83;
        } else if (speed == SpeechDefine.TTS_RATE_VERY_RAPID) {
            nowRate = 91;
        } else if (speed == SpeechDefine.TTS_RATE_FASTEST) {
            nowRate = 100;
        }

        return nowRate;
    }

    private void setParam() {
        if (mTts != null) {
            // 根据合成引擎设置相应参数
            mTts.setParameter("engine_type", "cloud");
            // 设置在线合成发音人
            mTts.setParameter("voice_name", "xiaoyan");
            // 设置合成音调
            mTts.setParameter("pitch", "50");
            // 设置合成音量
            mTts.setParameter("volume", "50");
            // 设置播放器音频流类型
            mTts.setParameter("stream_type", AudioManager.STREAM_MUSIC + "");
        }
    }

    /**
     * Needs the online engine to be enabled in the settings and the "msc" library to be present.
     */
    public static boolean isEnable(Context context, SpeechParams params) {
        return params.getOnlineEngineEnable() && SpeechTools.checkLibrary(context, "msc");
    }
}
