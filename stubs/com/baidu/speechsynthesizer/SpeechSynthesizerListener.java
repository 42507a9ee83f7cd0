// Stand-in for the com.baidu.speechsynthesizer SDK, which is not served: callbacks of the
// synthesizer, each given the synthesizer that calls it.
package com.baidu.speechsynthesizer;

import com.baidu.speechsynthesizer.publicutility.SpeechError;

public interface SpeechSynthesizerListener {
    void onStartWorking(SpeechSynthesizer synth);

    void onSpeechStart(SpeechSynthesizer synth);

    void onNewDataArrive(SpeechSynthesizer synth, byte[] data, boolean more);

    void onBufferProgressChanged(SpeechSynthesizer synth, int progress);

    void onSpeechProgressChanged(SpeechSynthesizer synth, int progress);

    void onSpeechPause(SpeechSynthesizer synth);

    void onSpeechResume(SpeechSynthesizer synth);

    void onSynthesizeFinish(SpeechSynthesizer synth);

    void onSpeechFinish(SpeechSynthesizer synth);

    void onCancel(SpeechSynthesizer synth);

    void onError(SpeechSynthesizer synth, SpeechError error);
}
