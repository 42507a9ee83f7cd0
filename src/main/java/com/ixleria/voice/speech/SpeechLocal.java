/*
 * Speech engine that hands every call to LyraTts, whose data directory is the ".data/" folder
 * under the data directory from the settings. The constructor turns LyraTts callbacks into
 * SpeechBase messages; init must then be called, and loading is reported only when LyraTts signals
 * that initialisation is complete. Rate steps are mapped to a 60–200 scale, with 100 as normal.
 */
package com.ixleria.voice.speech;

import android.content.Context;

import com.ixleria.tts.LyraTts;
import com.ixleria.voice.R;

import java.util.Locale;

public class SpeechLocal extends SpeechBase {
    private static final String TAG = "SpeechLocal";
    private static final boolean mDebug = false;
    
    /**
     * Local TTS instance
     */
    private LyraTts mTts = null;

    public SpeechLocal(Context context, SpeechParams params) {
        super(context, params);

        mTts = new LyraTts(context, SpeechDefine.getTtsDataDir(params.getDataDir()));
        // Completion, initialisation and flag events are all routed through
        // SpeechBase.sendMessage, so the shared listener sees them on the handler's thread.
        mTts.setListener(new LyraTts.TtsListener(){

            @Override
            public void onSpeakCompleted(int id) {
                SpeechBase.sendMessage(MSG_SPEAK_COMPLETE, id);    
            }
            
            @Override
            public void onInitCompleted(){
                // This listener only ever reports success; the callback carries no failure case.
                SpeechBase.sendMessage(MSG_LOADING_FINISHED, true);    
            }
            
            @Override
            public void onFlagCallback(String flag){
            	// SpeechBase's handler has no case for MSG_FLAG, so this message reaches no
            	// listener.
            	SpeechBase.sendMessage(MSG_FLAG, flag);    
            }
        });
    }
    
    @Override
        public void init(){
            mTts.init();
        }

    @Override
    protected void destroy() {
        mTts.destroy();
    }

    @Override
    public boolean speak(String text, int id) {
        return mTts.speak(text, id);
    }

    @Override
    public void stop() {
        mTts.stop();
    }
    @Override
    public boolean setLanguage(Locale locale) {
        return mTts.setLanguage(locale);
    }
    
    @Override
    public void setRate(int rate){
        mTts.setRate(getRateValue(rate));
    }

    /**
     * Unknown values fall back to 100; for example, TTS_RATE_VERY_FAST maps to 150.
     */
    private int getRateValue(int rateVal) {
        int rate = 100;

        if (rateVal == SpeechDefine.TTS_RATE_VERY_SLOW) {
            rate = 60;
        } else if (rateVal == SpeechDefine.TTS_RATE_SLOW) {
            rate = 80;
        } else if (rateVal == SpeechDefine.TTS_RATE_NORMAL) {
            rate = 100;
        } else if (rateVal == SpeechDefine.TTS_RATE_FAST) {
            rate = 116;
        } else if (rateVal == SpeechDefine.TTS_RATE_FASTER) {
            rate = 133;
        } else if (rateVal == SpeechDefine.TTS_RATE_VERY_FAST) {
            rate = 150;
        } else if (rateVal == SpeechDefine.TTS_RATE_RAPID) {
            rate = 166;
        } else if (rateVal == SpeechDefine.TTS_RATE_VERY_RAPID) {
            rate = 183;
        } else if (rateVal == SpeechDefine.TTS_RATE_FASTEST) {
            rate = 200;
        } 

        return rate;
    }

    public static boolean isEnable(Context context, SpeechParams params) {
        return params.getLocalEngineEnable() && LyraTts.isEnable(context);
    }

    /**
     * Returns true when the local engine is not usable, so the data check passes for it.
     */
    public static boolean checkData(Context context, SpeechParams params, String dataPath){
        if(!isEnable(context, params)){
            return true;
        }

        return LyraTts.checkData(context, dataPath);
    }
    
    public static void installData(Context context, String dataPath){
        // Installs the data bundled as a raw resource into dataPath.
        LyraTts.installData(context, R.raw.lvoice_data, dataPath);
    }
}
