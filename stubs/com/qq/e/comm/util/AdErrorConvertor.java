// Stand-in for the ad SDK's error mapping: wraps the internal code in an AdError.
package com.qq.e.comm.util;

public class AdErrorConvertor {
    public static AdError formatErrorCode(int code) {
        return new AdError(code, "ad error " + code);
    }
}
