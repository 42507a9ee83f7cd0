/*
 * Constants shared by the speech classes: engine identifiers, rate steps, text type codes, the
 * listener interface the engines report to, and a helper for the engine data directory.
 */
package com.ixleria.voice.speech;

public class SpeechDefine {
    public static final int ENGINE_AUTO = 0;
    public static final int ENGINE_SYSTEM = 1;
    public static final int ENGINE_IFLY = 2;
    public static final int ENGINE_BAIDU = 3;
    public static final int ENGINE_LOCAL = 4;

    public static final String BAIDU_LICENSE_FILE = "license.dat";
    public static final String IFLY_PKG = "com.iflytek.speechcloud";

    /**
     * The rate steps form an index from 0 to 8 that each engine maps to its own scale: SpeechIfly
     * maps them to 0–100 and SpeechLocal to 60–200.
     */
    public static final int TTS_RATE_VERY_SLOW = 0;
    public static final int TTS_RATE_SLOW = 1;
    public static final int TTS_RATE_NORMAL = 2;
    public static final int TTS_RATE_FAST = 3;
    public static final int TTS_RATE_FASTER = 4;
    public static final int TTS_RATE_VERY_FAST = 5;
    public static final int TTS_RATE_RAPID = 6;
    public static final int TTS_RATE_VERY_RAPID = 7;
    public static final int TTS_RATE_FASTEST = 8;

    public static final int VIBRATE_LENGTH = 50;

    public static final int TYPE_TEXT_SHORT = 0x00;
    public static final int TYPE_TEXT_LONG = 0x01;

    /**
     * On speaking listener
     */
    public interface SpeechListener {
        /**
         * As dispatched by SpeechBase, type is the finished utterance id, or -1 with text holding
         * the error message.
         */
        public void onSpeakCompleted(int type, String text);

        public void onStatusChanged();

        public void onLoadingFinished(boolean res);

        public void onSet();
    }
    
    private static final String TTS_DATA_INNER_DIR = ".data/";

    /**
     * Appends ".data/" without adding a separator, so dataDir must already end with one: "files/"
     * gives "files/.data/". A null dataDir returns null.
     */
    public static String getTtsDataDir(String dataDir){
        if(dataDir == null){
            return null;
        }

        return dataDir + TTS_DATA_INNER_DIR;
    }
}
