/*
 * Sends gesture-password requests and turns each server response into a GestureResult. Each method
 * builds a fresh GestureProtocol and sends one request. A retCode of 0 maps to OK, any other
 * retCode maps to FAIL with the code copied into errorCode, and a null response maps to NULL. set
 * and verify both pass the pattern through encryptPattern, so they send the same derived string
 * for the same pattern. Results are delivered on the calling thread before the method returns, and
 * only to a non-null receiver.
 */
package com.tencent.gallerymanager.privacygesture.bussiness;

import BELNONOR.GetGesturePasswordResp;
import BELNONOR.GetGesturePasswordStatResp;
import BELNONOR.SetGesturePasswordResp;
import BELNONOR.VerifyGesturePasswordResp;

import android.text.TextUtils;

import com.tencent.gallerymanager.privacygesture.protocol.GestureProtocol;
import com.tencent.gallerymanager.privacygesture.ui.LockPatternView;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.util.LogUtil;
import com.tencent.wscl.wslib.common.EncryptUtil;

import java.util.List;

public class GestureMgr {
    /**
     * 获取设置手势的结果
     */
    public static class GestureResult {
        /**
         * OK, FAIL or NULL; every path below sets it whenever a receiver is given.
         */
        public GestureRetCode resultCode;
        /**
         * Holds a Boolean in this class; it is true only when the request succeeded and, for the
         * status query, the flag was set.
         */
        public Object data;
        /**
         * Filled only on FAIL, so it stays 0 for OK and NULL.
         */
        public int errorCode = 0;
    }

    /**
     * 设置手势的结果
     */
    public interface GestureCallback {
        void onResult(GestureResult gestrueData);
    }

    /**
     * 手势错误码
     */
    public enum GestureRetCode {
        OK, FAIL, NULL
    }

    /**
     * 获取手势开关状态
     *
     * @param callback 用于接收结果
     */
    public static void fetchGestureStatus(GestureResult callback) {
        // Unlike the other methods, this fills a caller-owned result instead of calling back; the
        // request is sent even when that result is null.
        GestureProtocol mProtocol = new GestureProtocol();

        GetGesturePasswordStatResp resp = mProtocol.getGesturePasswordStat();
        if (callback != null) {
            // Defaults to false so that a NULL or FAIL outcome reads as "not enabled" in
            // isGestureEnabled.
            callback.data = false;
            if (resp == null) {
                callback.resultCode = GestureRetCode.NULL;
            } else {
                LogUtil.d("devuser", "getGestureEnabled:%d:%b", resp.retCode, resp.ifGesturePasswordInitalized);
                if (resp.retCode == 0) {
                    callback.resultCode = GestureRetCode.OK;
                    callback.data = resp.ifGesturePasswordInitalized;
                } else {
                    callback.resultCode = GestureRetCode.FAIL;
                    callback.errorCode = resp.retCode;
                }
            }
        }
    }


    /**
     * 判断手势开关状态是否开始
     */
    public static boolean isGestureEnabled() {
        GestureResult mRetData = new GestureResult();
        fetchGestureStatus(mRetData);
        // data is always a Boolean after fetchGestureStatus; the instanceof check turns anything
        // else into false, e.g. NULL gives false, OK with true gives true.
        return !(mRetData.data instanceof Boolean) ? false : (Boolean) mRetData.data;
    }

    /**
     * 设置手势密码
     *
     * @param callback 设置结果回调
     * @param pattern  手势key
     */
    public static void setGesture(GestureCallback callback, List<LockPatternView.Cell> pattern) {
        GestureProtocol mProtocol = new GestureProtocol();
        // The pattern is encrypted and sent even when callback is null; only the result delivery
        // is skipped.
        SetGesturePasswordResp resp = mProtocol.setGesturePassword(encryptPattern(pattern));
        if (callback != null) {
            GestureResult gestrueData = new GestureResult();
            gestrueData.data = false;
            if (resp == null) {
                gestrueData.resultCode = GestureRetCode.NULL;
            } else {
                if (resp.retCode == 0) {
                    gestrueData.resultCode = GestureRetCode.OK;
                    gestrueData.data = true;
                } else {
                    gestrueData.resultCode = GestureRetCode.FAIL;
                    gestrueData.errorCode = resp.retCode;
                }
            }
            callback.onResult(gestrueData);
        }

    }

    /**
     * 验证手势密码
     *
     * @param callback 验证结果回调
     * @param pattern  手势key
     */
    public static void verifyGesture(GestureCallback callback, List<LockPatternView.Cell> pattern) {
        GestureProtocol mProtocol = new GestureProtocol();
        // Same encoding as setGesture, so a pattern given here matches the one stored by
        // setGesture only through identical encryptPattern output.
        VerifyGesturePasswordResp resp = mProtocol.verifyGesturePassword(encryptPattern(pattern));
        LogUtil.d("devuser", "verifyGesture");

        if (callback != null) {
            GestureResult gestrueData = new GestureResult();
            gestrueData.data = false;
            if (resp == null) {
                gestrueData.resultCode = GestureRetCode.NULL;
            } else {
                if (resp.retCode == 0) {
                    gestrueData.resultCode = GestureRetCode.OK;
                    gestrueData.data = true;
                } else {
                    gestrueData.resultCode = GestureRetCode.FAIL;
                    gestrueData.errorCode = resp.retCode;
                }
            }
            callback.onResult(gestrueData);
        }
    }

    /**
     * 获取手势密码
     *
     * @return 手势MD5
     */
    public static String getGesturePasswordMd5() {
        GestureProtocol mProtocol = new GestureProtocol();
        GetGesturePasswordResp resp = mProtocol.getGesturePassword();
        // Three outcomes: null for no response or any retCode other than 0 and -1, "" for -1 or
        // for success with an empty value, otherwise the server value.
        String mGestureMd5 = null;
        if (resp == null) {
            mGestureMd5 = null;
        } else if (resp.retCode == 0) {
            mGestureMd5 = resp.gesturePasswordMd5;
            // The raw server value is cached before the empty check, so the account may store null
            // or empty while the caller gets "".
            AccountManager.getInstance().setGesturePasswordMd5(resp.gesturePasswordMd5);
            if (TextUtils.isEmpty(mGestureMd5)) {
                mGestureMd5 = "";
            }
        } else if (resp.retCode == -1) {
            mGestureMd5 = "";
        }
        return mGestureMd5;
    }


    /**
     * Serialises the cells with LockPatternView.patternToString and encrypts the result; the log
     * line records only that encryption ran.
     */
    public static String encryptPattern(List<LockPatternView.Cell> pattern) {
        String mGestureKey = LockPatternView.patternToString(pattern);
        // 加密
        String mGestureMd5 = EncryptUtil.encrypt(mGestureKey);
        LogUtil.d("devuser", "encryptGesture");
        return mGestureMd5;
    }

}
