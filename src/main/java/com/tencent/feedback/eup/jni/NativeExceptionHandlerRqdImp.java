/*
 * Singleton entry point for native crash reports. getInstance(Context) creates the one instance on
 * its first call, and getInstance() only returns it, so it yields null until the Context overload
 * has run. The two shorter handleNativeException overloads fill in the missing arguments and chain
 * into the sixteen-argument form. That form passes every argument unchanged to the handler reached
 * through be.a().y. A tomb directory string is kept behind synchronized getter and setter.
 */
package com.tencent.feedback.eup.jni;

import android.content.Context;

import com.tencent.bugly.proguard.be;
import com.tencent.feedback.eup.a;

public class NativeExceptionHandlerRqdImp implements NativeExceptionHandler {
    /**
     * Holds the single instance and is written only inside the class-locked block of
     * getInstance(Context).
     */
    static NativeExceptionHandlerRqdImp b = null;
    public static a listener;
    private String a = null;

    /**
     * The context is accepted but not stored.
     */
    private NativeExceptionHandlerRqdImp(Context context) {
    }

    public static synchronized NativeExceptionHandlerRqdImp getInstance(Context context) {
        NativeExceptionHandlerRqdImp nativeExceptionHandlerRqdImp;
        synchronized (NativeExceptionHandlerRqdImp.class) {
            if (b == null) {
                b = new NativeExceptionHandlerRqdImp(context);
            }
            nativeExceptionHandlerRqdImp = b;
        }
        return nativeExceptionHandlerRqdImp;
    }

    public static synchronized NativeExceptionHandlerRqdImp getInstance() {
        NativeExceptionHandlerRqdImp nativeExceptionHandlerRqdImp;
        synchronized (NativeExceptionHandlerRqdImp.class) {
            nativeExceptionHandlerRqdImp = b;
        }
        return nativeExceptionHandlerRqdImp;
    }

    public synchronized String getTombDir() {
        return this.a;
    }

    @Override // com.tencent.feedback.eup.jni.NativeExceptionHandler
    public void handleNativeException(int i, int i1, long l, long l1, String s, String s1, String s2, String s3) {
        // Fills the seven missing arguments with -1234567890, an empty string, -1 three times,
        // another empty string and "unknown", then re-enters the overload chain.
        handleNativeException(i, i1, l, l1, s, s1, s2, s3, -1234567890, "", -1, -1, -1, "", "unknown");
    }

    public synchronized void setTombDir(String a1) {
        this.a = a1;
    }

    @Override // com.tencent.feedback.eup.jni.NativeExceptionHandler
    public void handleNativeException(int i, int i1, long l, long l1, String s, String s1, String s2, String s3, int i2, String s4, int i3, int i4, int i5, String s5, String s6) {
        handleNativeException(i, i1, l, l1, s, s1, s2, s3, i2, s4, i3, i4, i5, s5, s6, null);
    }

    @Override // com.tencent.feedback.eup.jni.NativeExceptionHandler
    public void handleNativeException(int i, int i1, long l, long l1, String s, String s1, String s2, String s3, int i2, String s4, int i3, int i4, int i5, String s5, String s6, String[] ss) {
        be.a().y.getNativeExceptionHandler().handleNativeException2(i, i1, l, l1, s, s1, s2, s3, i2, s4, i3, i4, i5, s5, s6, ss);
    }
}
