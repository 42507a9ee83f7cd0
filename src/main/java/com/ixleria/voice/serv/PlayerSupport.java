/*
 * Keeps one process-wide player that starts and binds VoiceService, then uses the bound service as
 * the Context for a Speech object. speak() cleans up the text and either hands it to the speaker
 * under a new id or, while an engine is loading, leaves it to mHandler. The handler retries every
 * LOADING_DELAY ms through checkLoading and doPlayAgain. Speech events come back through the
 * callback and listener installed in initSpeaker and are passed on to every registered
 * OnStatusListener. mLoading, mIsSpeaking, mCurrentSentence and mCurrentCaller are shared by these
 * paths. init must run first, because resetSpeaker builds nothing until onServiceConnected has set
 * mContext.
 */
package com.ixleria.voice.serv;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixleria.voice.R;
import com.ixleria.voice.speech.Speech;
import com.ixleria.voice.speech.SpeechDefine;
import com.ixleria.voice.speech.SpeechParams;
import com.ixleria.voice.speech.SpeechTools;
import com.ixleria.voice.ui.TtsSetting;

import java.util.ArrayList;

public class PlayerSupport {
    private static final boolean mDebug = true;
    private static final String TAG = "PlayerSupport";

    /**
     * Milliseconds between MESSAGE_REAL_PLAY retries while the engine is still loading.
     */
    private static final int LOADING_DELAY = 500;
    private static final int MESSAGE_REAL_PLAY = 0;
    private static final int MESSAGE_FREE = 1;
    /**
     * 60 * 1000 = 60000 ms, so freeSpeakerLater releases the speaker one minute after the last
     * scheduling call.
     */
    private static final long DELAY_FREE = 60 * 1000;

    private VoiceService mService;
    /**
     * Static, so the speaker is held by the class; null means no speaker has been built yet or it
     * has been freed.
     */
    private static Speech mSpeaker = null;
    private boolean mIsSpeaking = false;
    private ArrayList<OnStatusListener> mListener;
    private static PlayerSupport mPlayerSupport = null;
    /**
     * Id of the latest sentence handed to the engine; completions carrying any other id are
     * reported with stop = true.
     */
    private int mId = 0;

    private Context mContext = null;
    /**
     * True from initSpeaker or setEngine until onLoadingFinished. While it is set, speak defers
     * playback and completions are not passed on as onPlayCompleted.
     */
    private boolean mLoading = false;

    private TtsSetting mSetting = null;

    private int mType = SpeechDefine.TYPE_TEXT_SHORT;
    /**
     * Last sentence and its caller; doPlayAgain replays them and onPlayCompleted reports the
     * caller.
     */
    private String mCurrentSentence = null;
    private String mCurrentCaller = null;

    public interface OnStatusListener {
        public void onSpeakingStatusChanged(boolean speeking);

        public void onCurrentEngineChanged(int engine);

        public void onUpdateWait(boolean wait);

        public void onPlayCompleted(boolean stop, boolean success, String caller);
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static PlayerSupport getInstance() {
        if (null == mPlayerSupport) {
            mPlayerSupport = new PlayerSupport();
        }
        return mPlayerSupport;
    }

    private PlayerSupport() {
        mListener = new ArrayList<OnStatusListener>();
    }

    /**
     * Starts the service and binds to it; mContext and the speaker only appear later, in
     * onServiceConnected.
     */
    public void init(Context context, SpeechParams params, int type) {
        Intent intent = new Intent(context, VoiceService.class);
        context.startService(intent);
        context.bindService(intent, mConnect, Context.BIND_AUTO_CREATE);
        mType = type;
    }

    /**
     * Builds the speaker once the service has connected; before that there is no context for it.
     */
    public void resetSpeaker() {
        if (mSpeaker == null && mContext != null) {
            initSpeaker();
        }
    }

    private void initSpeaker() {
        Log.i(TAG, "AAAAA now init speaker");
        if (mDebug) {
            Log.i(TAG, "initSpeaker " + mContext);
        }

        // Set before the Speech is built so that its onLoadingFinished callback is what clears it.
        mLoading = true;
        mSpeaker = new Speech(mContext, mType);
        if (mDebug) {
            Log.i(TAG, "mSpeaker is " + mSpeaker);
        }
        // Cached so getCurrentEngine can read the engine without going through mSpeaker.
        mSetting = mSpeaker.getSetting();

        // Engine changes are routed to setEngine so playback stops and resumes after reloading;
        // replay requests from the warning report go to doPlayAgain.
        mSpeaker.setCallback(new Speech.SpeechCallback() {
            @Override
            public void onEngineChanged() {
                setEngine();
            }

            @Override
            public void doPlayCurrentAgain() {
                doPlayAgain();
            }
        });

        mSpeaker.setSpeechListener(new SpeechDefine.SpeechListener() {
            @Override
            public void onSet() {
            }

            @Override
            public void onStatusChanged() {
                // Listeners show a wait state only when a sentence is pending and the engine is
                // still loading.
                for (int i = 0; i < mListener.size(); i++) {
                    mListener.get(i)
                            .onUpdateWait(isSpeaking() && mSpeaker.isLoading());
                }
            }

            @Override
            public void onSpeakCompleted(int id, String errorInfo) {
                // Example: mId is 5 and a completion for id 4 arrives from a superseded sentence;
                // force stays true, so listeners see stop = true.
                boolean force = true;
                if (id == mId) {
                    force = false;
                }

                // A failed sentence shows the error dialog and schedules the speaker to be freed
                // after DELAY_FREE unless playback resumes.
                if (errorInfo != null) {
                    mSpeaker.showSpeakErrorDlg(errorInfo);
                    freeSpeakerLater();
                }
                // Completions that arrive during an engine reload are not reported as finished
                // playback, but the wait state below is still refreshed.
                if (!mLoading) {
                    for (int i = 0; i < mListener.size(); i++) {
                        mListener.get(i).onPlayCompleted(force,
                                errorInfo == null, mCurrentCaller);
                    }
                }
                if (mDebug) {
                    Log.i(TAG, "now player recv completed, id " + id
                            + ", error " + errorInfo);
                }
                for (int i = 0; i < mListener.size(); i++) {
                    mListener.get(i)
                            .onUpdateWait(isSpeaking() && mSpeaker.isLoading());
                }
            }

            @Override
            public void onLoadingFinished(boolean success) {
                if (mDebug) {
                    Log.i(TAG, "onInit callback, current Context " + mContext);
                }
                // Clearing the flag lets the pending MESSAGE_REAL_PLAY retry call doPlayAgain
                // instead of rescheduling.
                mLoading = false;
                for (int i = 0; i < mListener.size(); i++) {
                    mListener.get(i).onCurrentEngineChanged(getCurrentEngine());
                }
            }
        });
    }

    /**
     * Always stops and drops the speaker. Only with force is the engine destroyed through
     * Speech.doFree. The setting and report callbacks that Speech registered are removed only by
     * doFree below, through freeAll.
     */
    public void freeSpeaker(boolean force) {
        setSpeaking(false);
        if (mSpeaker != null) {
            mSpeaker.stop();
            if (force) {
                mSpeaker.doFree();
            }
            mSpeaker = null;
        }
        System.gc();
    }

    /**
     * Always clears the speaking state, which also stops pending handler retries from replaying;
     * the engine is halted only when stop is true.
     */
    public void setStop(boolean stop) {
        setSpeaking(false);
        if (stop && mSpeaker != null)
            mSpeaker.stop();
    }

    /**
     * Returns false for a null sentence, a missing speaker or a failed player check. It returns
     * true both when the engine accepts the sentence and when playback is deferred for loading.
     * Example: "  Hi\r\nthere " becomes "Hithere", because line breaks are removed rather than
     * replaced.
     */
    public boolean speak(String sentence, String caller) {
        boolean result = true;
        mCurrentCaller = caller;
        resetSpeaker();
        if (null != sentence) {
            sentence = sentence.replace("\r", "");
            sentence = sentence.replace("\n", "");
        } else {
            return false;
        }
        sentence = sentence.trim();

        if (mDebug) {
            Log.i(TAG, "***" + sentence + "***, " + sentence.length());
            if (sentence.length() == 1) {
                char c = sentence.charAt(0);
                Log.i(TAG, "*** char " + (int)c);
            }
            Log.i(TAG, "mSpeaker is " + mSpeaker);
        }

        // The player check is skipped while loading, since the engine is not ready to be checked
        // yet.
        if (mSpeaker == null || (!mLoading && !mSpeaker.checkPlayer())) {
            setSpeaking(false);
            result = false;
        } else {
            mCurrentSentence = sentence;
            setSpeaking(true);

            // while the engine loads, playback is retried later by the handler
            if (!checkLoading()) {
                // Ids run 1..32767 and then wrap: 32767 + 1 = 32768 resets mId to 0.
                mId++;
                if (mId >= 32768)
                    mId = 0;

                // A low volume only shows a warning; the sentence is still spoken.
                if (!SpeechTools.canHear(mContext)) {
                    Toast.makeText(mContext, mContext.getString(R.string.lvoice_volume_low), Toast.LENGTH_LONG).show();
                }

                if (!mSpeaker.speak(sentence, mId)) {
                    setSpeaking(false);
                    result = false;
                }
            }
        }
        return result;
    }

    public boolean isSpeaking() {
        return mIsSpeaking;
    }

    /**
     * Listeners hear only real transitions, so setting the same value twice notifies nobody.
     */
    private void setSpeaking(boolean speeking) {
        boolean oldStatus = mIsSpeaking;
        mIsSpeaking = speeking;
        if (oldStatus != mIsSpeaking) {
            for (int i = 0; i < mListener.size(); i++) {
                mListener.get(i).onSpeakingStatusChanged(mIsSpeaking);
            }
        }
    }

    /**
     * Null and an already registered listener (compared by identity) are ignored, so each listener
     * is called once per event.
     */
    public void addStatusListener(OnStatusListener listener) {
        if (listener != null) {
            for (int i = 0; i < mListener.size(); i++) {
                if (mListener.get(i) == listener) {
                    return;
                }
            }
            mListener.add(listener);
        }
    }

    public void removeStatusListener(OnStatusListener listener) {
        if (null != listener)
            mListener.remove(listener);
    }

    /**
     * Replays only while still marked speaking, so a stop between retries cancels the pending
     * sentence.
     */
    public void doPlayAgain() {
        if (mIsSpeaking && mCurrentSentence != null) {
            speak(mCurrentSentence, mCurrentCaller);
        }
    }

    /**
     * While loading, it returns true and keeps exactly one MESSAGE_REAL_PLAY pending 500 ms ahead,
     * because removeMessages drops any earlier one first.
     */
    public boolean checkLoading() {
        boolean result = false;
        if (mDebug) {
            Log.i(TAG, "checkLoading(), mLoading " + mLoading);
        }

        if (mLoading) {
            mHandler.removeMessages(MESSAGE_REAL_PLAY);
            mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(MESSAGE_REAL_PLAY), LOADING_DELAY);
            result = true;
        }
        return result;
    }

    /**
     * Remembers whether a sentence was playing, stops it and marks loading while Speech re-checks
     * the engine. If a sentence was playing, checkLoading schedules the retry that replays it
     * after reloading.
     */
    public void setEngine() {
        boolean isSpeaking = false;
        if (isSpeaking()) {
            mSpeaker.stop();
            isSpeaking = true;
        }
        if (mSpeaker != null) {
            mLoading = true;
            mSpeaker.resetEngine();
        }
        if (isSpeaking) {
            checkLoading();
        }
    }

    public int getCurrentEngine() {
        // Reports the local engine when no speaker exists.
        return mSpeaker == null ? SpeechDefine.ENGINE_LOCAL : mSetting.getCurrentEngine();
    }

    /**
     * Only acts while speaking; setStop(true) then halts the engine.
     */
    public void stopSpeak() {
        if (isSpeaking()) {
            setStop(true);
        }
    }

    public void resetRecommend() {
        if (mSpeaker != null) {
            mSpeaker.resetRecommend();
        }
    }

    /**
     * Full release: it also calls freeAll, which unregisters the setting and report callbacks;
     * MESSAGE_FREE runs this.
     */
    public void doFree() {
        setSpeaking(false);
        if (mSpeaker != null) {
            mSpeaker.resetRecommend();
            mSpeaker.stop();
            mSpeaker.freeAll();
            mSpeaker = null;
        }
        System.gc();
        Log.i(TAG, "AAAAA now free speaker");
    }

    public void reset() {
        if (mSpeaker != null) {
            mSpeaker.resetEngine();
        }
    }

    /**
     * Without a speaker the answer is false; otherwise the engine is asked to accept the current
     * language.
     */
    public boolean isAvailable() {
        return mSpeaker != null ? mSpeaker.isAvailable() : false;
    }

    /**
     * Each call restarts the one-minute countdown, so repeated errors push the release back.
     */
    public void freeSpeakerLater() {
        mHandler.removeMessages(MESSAGE_FREE);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_FREE), DELAY_FREE);
    }

    private ServiceConnection mConnect = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only mService is cleared; mContext keeps the service reference it was given.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The bound service becomes the Context for the speaker, which is built right away.
            mService = ((VoiceService.LocalBinder) service).getService();
            mContext = mService;

            resetSpeaker();
        }
    };

    /**
     * Handler() binds to the looper of the thread that creates the instance, so retries and frees
     * run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_REAL_PLAY:
                // Still loading: checkLoading reschedules itself; otherwise the current sentence
                // is replayed.
                if (!checkLoading()) {
                    doPlayAgain();
                }
                break;

            case MESSAGE_FREE:
                // A pending free is dropped, not rescheduled, when a sentence is playing at that
                // moment.
                if (!isSpeaking())
                    doFree();
                break;

            default:
                break;
            }
        };
    };
}
