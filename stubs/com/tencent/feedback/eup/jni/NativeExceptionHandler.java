// Stand-in for the crash-report SDK's native-crash handler interface (com.tencent.feedback.eup.jni.NativeExceptionHandler).
package com.tencent.feedback.eup.jni;

public interface NativeExceptionHandler {
    void handleNativeException(int i, int i1, long l, long l1, String s, String s1, String s2, String s3);

    void handleNativeException(int i, int i1, long l, long l1, String s, String s1, String s2, String s3, int i2, String s4, int i3, int i4, int i5, String s5, String s6);

    void handleNativeException(int i, int i1, long l, long l1, String s, String s1, String s2, String s3, int i2, String s4, int i3, int i4, int i5, String s5, String s6, String[] ss);
}
