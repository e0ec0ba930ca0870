// Stand-in for the speech recognition SDK's error codes (the ones the app reads).
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** The recognizer heard nothing. */
    public static final int MSP_ERROR_NO_DATA = 1001;
}
