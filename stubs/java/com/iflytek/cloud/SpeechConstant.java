// Stand-in for the speech recognition SDK's parameter names.
package com.iflytek.cloud;

public class SpeechConstant {
    /** Silence (ms) after which the recognizer takes the speech as ended. */
    public static final String VAD_EOS = "vad_eos";
}
