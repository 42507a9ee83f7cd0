// Stand-in for the com.iflytek.cloud speech SDK, which is not served: the process-wide utility
// created with the app id; it only names where the speech component is offered.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static final String COMPONENT_URL = "market://details?id=com.iflytek.speechcloud";
    private static SpeechUtility sUtility = null;

    private SpeechUtility() {
    }

    /**
     * Ignores context and params, whereas the iFlytek SDK reads the app id and other settings from
     * params.
     */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (sUtility == null) {
            sUtility = new SpeechUtility();
        }
        return sUtility;
    }

    /** Null until createUtility has been called. */
    public static synchronized SpeechUtility getUtility() {
        return sUtility;
    }

    public String getComponentUrl() {
        return COMPONENT_URL;
    }
}
