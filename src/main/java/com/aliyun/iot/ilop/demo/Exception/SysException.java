/*
 * Builds error objects for system faults whose code is the category base plus a caller offset,
 * e.g. UnexpectedNetworkError (1200) with offset 5 gives 1205; every category maps to the UNKNOWN
 * severity.
 */
package com.aliyun.iot.ilop.demo.Exception;

public class SysException extends TengenException {

    private static final int SYS_ERROR_CODE = 1000;

    public SysException(SysError errorType, int code, String message) {
        super(errorType.getSpriteErrorType(), errorType.getCode() + code, message);
    }

    public enum SysError {
        NotSupportedFunctionError(1100),
        UnexpectedNetworkError(1200),
        UnknownError(1900);

        int code;

        SysError(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public SpriteErrorType getSpriteErrorType() {
            return SpriteErrorType.UNKNOWN;
        }
    }
}
