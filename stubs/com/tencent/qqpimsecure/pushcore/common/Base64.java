// Stand-in for the push core's Base64 helper (com.tencent.qqpimsecure.pushcore.common.Base64): android.util.Base64 flags.
package com.tencent.qqpimsecure.pushcore.common;

public class Base64 {
    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
