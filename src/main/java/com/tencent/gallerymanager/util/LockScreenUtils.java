/*
 * Decides whether the device has a secure lock screen by OR-ing three independent probes: the
 * lock_pattern_autolock system setting, reflective calls into the hidden LockPatternUtils class,
 * and KeyguardManager on API 16 and up. Each probe returns false when it fails, so a failing probe
 * can only make the answer false, never true.
 */
package com.tencent.gallerymanager.util;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.lang.reflect.Method;

/**
 * 锁屏工具类
 */
public class LockScreenUtils {

    /**
     * Tries isSecure first; if it is false or throws, it falls back to getActivePasswordQuality
     * being non-zero. If the constructor fails, lockPatternUtils stays null and both invocations
     * throw, which ends in false.
     */
    private static boolean isLockPatternSecure(Context context) {
        Class lockPatternClass;
        try {
            lockPatternClass = Class.forName("com.android.internal.widget.LockPatternUtils");
        } catch (ClassNotFoundException e) {
            lockPatternClass = null;
        }

        if (lockPatternClass == null) {
            return false;
        }

        boolean result = false;
        Object lockPatternUtils = null;
        try {
            lockPatternUtils = lockPatternClass.getConstructor(Context.class).newInstance(context);

            Method m = lockPatternClass.getMethod("isSecure");
            result = (Boolean) m.invoke(lockPatternUtils);
        } catch (Exception e) {
        }

        if (result) {
            return true;
        }

        try {
            Method method = lockPatternClass.getMethod("getActivePasswordQuality");
            result = ((Integer) method.invoke(lockPatternUtils)) != 0;
        } catch (Exception e) {
        }

        return result;
    }


    private static boolean isAutoLockPatternEnabled() {
        try {
            ContentResolver resolver = AppContextHolder.appContext.getContentResolver();
            // getInt without a default throws SettingNotFoundException when the setting is absent;
            // that is caught and gives false.
            return Settings.System.getInt(resolver, "lock_pattern_autolock") == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static boolean isKeyguardSecure(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return false;
        }
        try {
            KeyguardManager keyManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            keyManager.isKeyguardLocked(); //判断是否处于锁屏状态
            // Any Throwable, including a missing service, gives false.
            return keyManager.isKeyguardSecure();
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * 判断设备是否设置了安全锁屏
     *
     * @param context
     * @return
     */
    public static boolean isDeviceSecured(Context context) {
        // Evaluated left to right and stops at the first true, so the reflective probe runs only
        // when the setting check fails.
        return isAutoLockPatternEnabled() || isLockPatternSecure(context) || isKeyguardSecure(context);
    }

}
