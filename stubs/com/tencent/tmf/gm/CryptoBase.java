// Stand-in for the TMF SM2/SM4 library's base class (com.tencent.tmf.gm.CryptoBase): result holder, error codes, length check.
package com.tencent.tmf.gm;

public class CryptoBase {
    public static final int ERR_INVALID_LENGTH = -1;
    public static final int ERR_EMPTY_INPUT = -2;
    public static final int ERR_EXCEPTION = -3;

    protected static boolean checkLength(byte[] value, int length) {
        return value != null && value.length == length;
    }

    public static class CryptoResult {
        public int code;
        public byte[] data;
    }
}
