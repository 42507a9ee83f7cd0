// Stand-in for the com.iflytek.cloud speech SDK, which is not served: told the result of
// creating a synthesizer (0 means success).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
