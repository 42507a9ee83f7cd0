/*
 * Abstract base for the speech engines: it holds the context and settings, and subclasses supply
 * init, destroy, speak, stop, setLanguage and setRate. Engines report events by calling the static
 * sendMessage from any thread. One static Handler receives those messages and turns each one into
 * a call on the single static listener. The Handler is built with the no-argument constructor
 * while the class is initialised, so it is bound to the looper of that thread, and listener
 * callbacks run there in the order they were sent.
 */
package com.ixleria.voice.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Locale;

abstract class SpeechBase {
    private static final String TAG = "SpeechBase";
    private static final boolean mDebug = false;

    /**
     * Static, so it is shared by every engine instance: calling setSpeechListener on one engine
     * replaces the listener for all of them.
     */
    protected static SpeechDefine.SpeechListener mSpeechListener = null;
    
    protected static final int MSG_LOADING_FINISHED = 0;
    protected static final int MSG_SPEAK_COMPLETE = 1;
    protected static final int MSG_STATUS_CHANGED = 2;
    protected static final int MSG_FLAG = 3;
    protected static final int MSG_DO_SET = 4;
    protected static final int MSG_SPEAK_ERROR = 5;

    /**
     * MSG_FLAG has no case here, so messages sent with that code reach no listener.
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOADING_FINISHED:
                    if (mSpeechListener != null) {
                        mSpeechListener.onLoadingFinished((Boolean) msg.obj);
                    }
                    break;
                case MSG_SPEAK_COMPLETE:
                    if (mSpeechListener != null) {
                        // For a completed utterance, type carries the utterance id taken from
                        // msg.obj and text is null, while MSG_SPEAK_ERROR below passes -1 and the
                        // error string instead.
                        mSpeechListener.onSpeakCompleted((Integer) msg.obj, null);
                    }
                    break;
                case MSG_STATUS_CHANGED:
                    if (mSpeechListener != null) {
                        mSpeechListener.onStatusChanged();
                    }
                    break;
                case MSG_DO_SET:
                    if (mSpeechListener != null) {
                        mSpeechListener.onSet();
                    }
                    break;
                case MSG_SPEAK_ERROR:
                    if (mSpeechListener != null) {
                        mSpeechListener.onSpeakCompleted(-1, (String) msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * Context info
     */
    protected Context mContext = null;

    /**
     * param
     */
    protected SpeechParams mParams = null;

    public SpeechBase(Context context, SpeechParams params) {
        mContext = context;
        mParams = params;
    }

    /**
     * Initial speech engine
     */
    public abstract void init();

    /**
     * Destroy speech engine
     */
    protected abstract void destroy();

    /**
     * Speak
     * 
     * @param text
     *            : specify the text to be read
     */
    public abstract boolean speak(String text, int id);

    /**
     * Stop speaking
     */
    public abstract void stop();

    /**
     * set speech language
     * 
     * @param lang
     *            : the Locale
     */
    abstract boolean setLanguage(Locale lang);

    /**
     * set speech rate
     * 
     * @param rate
     */
    abstract void setRate(int rate);

    /**
     * is TTS loading
     * 
     * @return : if TTS is loading return true, else return false
     */
    public boolean isLoading() {
        // Default for engines that do not track buffering: they never report that they are
        // loading.
        return false;
    }

    /**
     * set SpeechListener
     * 
     * @param listener
     *            : the SpeechListener
     */
    public void setSpeechListener(SpeechDefine.SpeechListener listener) {
        mSpeechListener = listener;
    }

    /**
     * Safe to call from engine callback threads because the message is handed to the looper-bound
     * handler rather than calling the listener directly.
     */
    public static void sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }
}
