// Stand-in for the com.iflytek.cloud speech SDK, which is not served: the error passed to
// SynthesizerListener.onCompleted. The stand-in never fails, so it passes null.
package com.iflytek.cloud;

/**
 * Holds no code or description, unlike the iFlytek class, which offers getErrorCode.
 */
public class SpeechError {
}
