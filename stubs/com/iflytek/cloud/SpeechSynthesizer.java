// Stand-in for the com.iflytek.cloud speech SDK (a cloud speech service), which is not served:
// produces no sound; startSpeaking reports begin, full buffer, full progress and completion to
// its listener on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synth = new SpeechSynthesizer();
        if (listener != null) {
            listener.onInit(0);
        }
        return synth;
    }

    /**
     * Ignores the key and value and always returns true, whereas the iFlytek SDK applies such
     * parameters, like voice and speed, to later synthesis.
     */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        final int len = text == null ? 0 : text.length();
        mHandler.post(() -> {
            listener.onSpeakBegin();
            listener.onBufferProgress(100, 0, len, null);
            listener.onSpeakProgress(100, 0, len);
            listener.onCompleted(null);
        });
        return 0;
    }

    public void stopSpeaking() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
