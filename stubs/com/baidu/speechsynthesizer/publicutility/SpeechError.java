// Stand-in for the com.baidu.speechsynthesizer SDK, which is not served: an error reported to
// SpeechSynthesizerListener.onError; its text carries the error code.
package com.baidu.speechsynthesizer.publicutility;

public class SpeechError {
    private final int mCode;
    private final String mDescription;

    public SpeechError(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    @Override
    public String toString() {
        return "SpeechError " + mCode + ": " + mDescription;
    }
}
