// Stand-in for the crash-report SDK crash SDK's core holder, shipped under a shrunk name (com.tencent.bugly.proguard.be): no native crash library here, a handed native crash is only logged.
package com.tencent.bugly.proguard;

import android.util.Log;

public class be {
    private static final be INSTANCE = new be();
    public final Strategy y = new Strategy();

    public static be a() {
        return INSTANCE;
    }

    public static class Strategy {
        private final Handler handler = new Handler();

        public Handler getNativeExceptionHandler() {
            return handler;
        }
    }

    public static class Handler {
        public void handleNativeException2(int i, int i1, long l, long l1, String s, String s1, String s2, String s3, int i2, String s4, int i3, int i4, int i5, String s5, String s6, String[] ss) {
            Log.w("be", "native crash " + s + " " + s1);
        }
    }
}
