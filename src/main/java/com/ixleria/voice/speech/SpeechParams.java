/*
 * Reads and writes the speech settings through the mPreference and mPEdit fields inherited from
 * Params. Every setter puts its value and commits straight away. Getters supply defaults when
 * nothing is stored: the engine is ENGINE_AUTO, the rate is TTS_RATE_NORMAL, the enable and
 * recommend flags are true, and the stored strings are null. The language is kept as a lowercase
 * "language_country" string and turned back into a Locale when read.
 */
package com.ixleria.voice.speech;

import android.content.Context;
import android.util.Log;

import com.ixleria.tools.sys.Params;

import java.util.Locale;

public class SpeechParams extends Params {
    private static final String TAG = "SpeechParams";
    private static final boolean mDebug = false;

    private static final String SPEECH_LANG = "speech_lang";
    private static final String SPEECH_ENGINE = "speech_engine";
    private static final String SPEECH_RATE = "speech_rate";
    private static final String HELP_SHOW_PLAYER = "help_player";

    private static final String SPEECH_LOCAL_RECOMMEND_SYSTEM = "speech_local_recommend_system";
    private static final String SPEECH_ONLINE_RECOMMEND_SYSTEM = "speech_online_recommend_system";
    private static final String SPEECH_SYSTEM_ENGINE_ENABLE = "speech_system_engine_enable";
    private static final String SPEECH_BAIDU_ENGINE_ENABLE = "speech_baidu_engine_enable";
    private static final String SPEECH_ONLINE_ENGINE_ENABLE = "speech_online_engine_enable";
    private static final String SPEECH_LOCAL_ENGINE_ENABLE = "speech_local_engine_enable";

    private static final String SPEECH_IFLY_ID = "speech_ifly_id";
    private static final String SPEECH_BAIDU_KEY = "speech_baidu_key";
    private static final String SPEECH_BAIDU_SECRET = "speech_baidu_secret";

    private static final String SPEECH_SYSTEM_ENGINE = "speech_system_engine";

    public SpeechParams(Context context) {
        super(context);
    }

    public void setSpeechLang(Locale lang) {
        if(lang != null){
            // Stored in lowercase with an underscore: Locale("en", "US") becomes "en_us", and a
            // locale with no country becomes "en_".
            String value = lang.getLanguage().toLowerCase() + "_" + lang.getCountry().toLowerCase();
            
            Log.e(TAG, "now save lang: " + value);
            
            // A null locale leaves any saved value unchanged.
            mPEdit.putString(SPEECH_LANG, value);
            mPEdit.commit();
        }
    }
    
    private Locale localeFromString(String localeName) {
    	// The limit of -1 keeps trailing empty parts. "en_" gives ["en", ""] and Locale("en", "");
    	// "zh_cn" gives Locale("zh", "cn"); a third part starting with "#" is dropped; with four
    	// or more parts, only the first three are used.
    	final String[] parts = localeName.split("_", -1);
    	if (parts.length == 1) {
    	    return new Locale(parts[0]);
    	}else if (parts.length == 2 || (parts.length == 3 && parts[2].startsWith("#"))) {
    	    return new Locale(parts[0], parts[1]);
    	}
    	
    	return new Locale(parts[0], parts[1], parts[2]);
    }
    
    // Get speech language
    public Locale getSpeechLang() {
        Locale ret = null;

        String value = mPreference.getString(SPEECH_LANG, null);
        if(value != null){
            ret = localeFromString(value);
        }
        
        // localeFromString always returns a Locale, so the system default is used only when no
        // language has been saved.
        if(ret == null){
            ret = Locale.getDefault();
        }

        return ret;
    }

    // set speech engine
    public void setEngine(int engine) {
        mPEdit.putInt(SPEECH_ENGINE, engine);
        mPEdit.commit();
    }

    // Get speech engine
    public int getEngine() {
        // ENGINE_AUTO is the default until setEngine stores another id.
        return mPreference.getInt(SPEECH_ENGINE, SpeechDefine.ENGINE_AUTO);
    }
    
    public void setSpeechRate(int rate){
        mPEdit.putInt(SPEECH_RATE, rate);
        mPEdit.commit();
    }
    
    // Get speech rate
    public int getSpeechRate(){
        return mPreference.getInt(SPEECH_RATE, SpeechDefine.TTS_RATE_NORMAL);
    }
    
    // Set if show help player
    public void setShowHelpPlayer(boolean need) {
        mPEdit.putBoolean(HELP_SHOW_PLAYER, need);
        mPEdit.commit();
    }

    // Is show help player
    public boolean isShowHelpPlayer(boolean need) {
        // The caller's argument is the value returned when nothing has been saved yet.
        return mPreference.getBoolean(HELP_SHOW_PLAYER, need);
    }
    
    // Set if recommend system TTS
    public void setLocalRecommendSystem(boolean recommend){
        mPEdit.putBoolean(SPEECH_LOCAL_RECOMMEND_SYSTEM, recommend);
        mPEdit.commit();
    }
    
    // Get if recommend system TTS
    public boolean getLocalRecommendSystem() {
        return mPreference.getBoolean(SPEECH_LOCAL_RECOMMEND_SYSTEM, true);
    }
    
    // Get if recommend system TTS
    public boolean getOnlineRecommendSystem() {
        return mPreference.getBoolean(SPEECH_ONLINE_RECOMMEND_SYSTEM, true);
    }
    
    // Set if recommend system TTS
    public void setOnlineRecommendSystem(boolean recommend){
        mPEdit.putBoolean(SPEECH_ONLINE_RECOMMEND_SYSTEM, recommend);
        mPEdit.commit();
    }

    // Get system speech engine
    public String getSystemEngine() {
        // Null means no system engine has been saved.
        return mPreference.getString(SPEECH_SYSTEM_ENGINE, null);
    }
    
    // Set system speech engine
    public void setSystemEngine(String pkg) {
        mPEdit.putString(SPEECH_SYSTEM_ENGINE, pkg);
        mPEdit.commit();
    }
    
    public void setSystemEngineEnable(boolean value){
        mPEdit.putBoolean(SPEECH_SYSTEM_ENGINE_ENABLE, value);
        mPEdit.commit();
    }
    
    public boolean getSystemEngineEnable(){
        return mPreference.getBoolean(SPEECH_SYSTEM_ENGINE_ENABLE, true);
    }
    
    public void setBaiduEngineEnable(boolean value){
        mPEdit.putBoolean(SPEECH_BAIDU_ENGINE_ENABLE, value);
        mPEdit.commit();
    }
    
    public boolean getBaiduEngineEnable(){
        return mPreference.getBoolean(SPEECH_BAIDU_ENGINE_ENABLE, true);
    }
    
    public void setOnlineEngineEnable(boolean value){
        mPEdit.putBoolean(SPEECH_ONLINE_ENGINE_ENABLE, value);
        mPEdit.commit();
    }
    
    public boolean getOnlineEngineEnable(){
        return mPreference.getBoolean(SPEECH_ONLINE_ENGINE_ENABLE, true);
    }
    
    public void setLocalEngineEnable(boolean value){
        mPEdit.putBoolean(SPEECH_LOCAL_ENGINE_ENABLE, value);
        mPEdit.commit();
    }
    
    public boolean getLocalEngineEnable(){
        return mPreference.getBoolean(SPEECH_LOCAL_ENGINE_ENABLE, true);
    }
    
    public void setIflyId(String str){
        mPEdit.putString(SPEECH_IFLY_ID, str);
        mPEdit.commit();
    }
    
    public String getIflyId(){
        // Null until it is set; SpeechIfly.init puts this value into its "appid=" string as it is.
        return mPreference.getString(SPEECH_IFLY_ID, null);
    }
    
    public void setBaiduKey(String str){
        mPEdit.putString(SPEECH_BAIDU_KEY, str);
        mPEdit.commit();
    }
    
    public String getBaiduKey(){
        return mPreference.getString(SPEECH_BAIDU_KEY, null);
    }
    
    public void setBaiduSecret(String str){
        mPEdit.putString(SPEECH_BAIDU_SECRET, str);
        mPEdit.commit();
    }
    
    public String getBaiduSecret(){
        return mPreference.getString(SPEECH_BAIDU_SECRET, null);
    }
}
