// Stand-in for the com.baidu.speechsynthesizer SDK, which is not served: produces no sound;
// speak reports start and then finish to its listener on the main looper, cancel drops what is
// still pending and reports the cancel.
package com.baidu.speechsynthesizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SpeechSynthesizerListener mListener;

    private SpeechSynthesizer(SpeechSynthesizerListener listener) {
        mListener = listener;
    }

    public static SpeechSynthesizer newInstance(int type, Context context, String appId,
            SpeechSynthesizerListener listener) {
        return new SpeechSynthesizer(listener);
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    public int setParam(String key, String value) {
        return 0;
    }

    public int initEngine() {
        return 0;
    }

    public int speak(String text) {
        mHandler.post(() -> {
            mListener.onStartWorking(this);
            mListener.onSpeechStart(this);
        });
        mHandler.post(() -> mListener.onSpeechFinish(this));
        return 0;
    }

    public void cancel() {
        mHandler.removeCallbacksAndMessages(null);
        mListener.onCancel(this);
    }
}
