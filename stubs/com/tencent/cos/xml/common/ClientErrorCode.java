// Stand-in for the COS SDK's ClientErrorCode: client-side failure codes.
package com.tencent.cos.xml.common;

public enum ClientErrorCode {
    INVALID_ARGUMENT(10000),
    INVALID_CREDENTIALS(10001),
    IO_ERROR(10004),
    POOR_NETWORK(10005),
    USER_CANCELLED(20002),
    SERVERERROR(30000);

    private final int code;

    ClientErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
