/*
 * Wraps the gesture-password requests of GestureProtocol into a GestureResult that holds a status
 * (OK, FAIL or NULL), a value and the server retCode. A drawn pattern is never sent as drawn:
 * encodePattern turns it into the MD5 hex digest of LockPatternView's string form, and that digest
 * is what setPattern and verifyPattern send. setPattern and verifyPattern report through a
 * callback on the calling thread. queryEnabled fills a result object that the caller supplies, and
 * isEnabled reduces that result to a boolean. Each method issues its request before it checks its
 * callback or result argument, so a null argument still sends the request.
 */
package com.tencent.gallerymanager.accountsecurity;

import BELNONOR.GetGesturePasswordResp;
import BELNONOR.GetGesturePasswordStatResp;
import BELNONOR.SetGesturePasswordResp;
import BELNONOR.VerifyGesturePasswordResp;

import android.text.TextUtils;

import com.tencent.gallerymanager.privacygesture.ui.LockPatternView;
import com.tencent.gallerymanager.privacygesture.protocol.GestureProtocol;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

import crypto.digest.DigestUtil;

import java.util.List;

public class GesturePasswordHelper {

    public enum GestureResultCode {
        OK,
        FAIL,
        NULL
    }

    public static class GestureResult {
        public GestureResultCode status;
        public Object value;
        public int retCode;
    }

    public interface GestureCallback {
        void onResult(GestureResult result);
    }


    /**
     * Returns true only when the query succeeded and reported true. A NULL or FAIL result reads as
     * false, because queryEnabled sets value to false before it inspects the response.
     */
    public static boolean isEnabled() {
        boolean isEnabled = false;
        GestureResult result = new GestureResult();
        queryEnabled(result);

        if (result.value instanceof Boolean && ((boolean) result.value)) {
            isEnabled = true;
        }

        return isEnabled;
    }

    /**
     * The same pattern always gives the same 32-character hex digest, so the server can compare
     * digests without seeing the cell sequence.
     */
    public static String encodePattern(List<LockPatternView.Cell> pattern) {
        return DigestUtil.stringMd5Hex(LockPatternView.patternToString(pattern));
    }

    public static void queryEnabled(GestureResult result) {
        GetGesturePasswordStatResp resp = new GestureProtocol().getGesturePasswordStat();

        if (null == result) {
            return;
        }
        // Sets the default before the response is checked, so a missing or failed response leaves
        // a Boolean false rather than a stale value from an earlier call.
        result.value = false;

        if (null == resp) {
            result.status = GestureResultCode.NULL;
            return;
        }

        if (0 == resp.retCode) {
            result.status = GestureResultCode.OK;
            result.value = resp.ifGesturePasswordInitalized;
        } else {
            result.status = GestureResultCode.FAIL;
            // The FAIL status keeps the server code so that callers can map it to a message, for
            // example with MobilePhoneHelper.getErrorMessage.
            result.retCode = resp.retCode;
        }
    }

    public static void setPattern(GestureCallback callback, List<LockPatternView.Cell> pattern) {
        SetGesturePasswordResp resp = new GestureProtocol().setGesturePassword(encodePattern(pattern));

        if (null == callback) {
            return;
        }

        GestureResult result = new GestureResult();
        // On success value becomes true. For NULL and FAIL it stays false, and only FAIL carries a
        // non-zero retCode.
        result.value = false;

        if (null == resp) {
            result.status = GestureResultCode.NULL;
        } else if (0 == resp.retCode) {
            result.status = GestureResultCode.OK;
            result.value = true;
        } else {
            result.status = GestureResultCode.FAIL;
            result.retCode = resp.retCode;
        }

        callback.onResult(result);
    }

    public static void verifyPattern(GestureCallback callback, List<LockPatternView.Cell> pattern) {
        VerifyGesturePasswordResp resp = new GestureProtocol().verifyGesturePassword(encodePattern(pattern));

        if (null == callback) {
            return;
        }

        GestureResult result = new GestureResult();
        // Uses the same mapping as setPattern. A wrong pattern shows up as FAIL with the server's
        // code, not as a separate status.
        result.value = false;

        if (null == resp) {
            result.status = GestureResultCode.NULL;
        } else if (0 == resp.retCode) {
            result.status = GestureResultCode.OK;
            result.value = true;
        } else {
            result.status = GestureResultCode.FAIL;
            result.retCode = resp.retCode;
        }

        callback.onResult(result);
    }

    /**
     * Returns one of three results. On retCode 0 it returns the stored hash, or "" when that hash
     * is empty. On retCode -1 it returns "". It returns null when there is no response or any
     * other code comes back, so callers can tell "no password" from "request failed".
     */
    public static String getPasswordMd5() {
        GetGesturePasswordResp resp = new GestureProtocol().getGesturePassword();

        if (resp != null) {
            if (0 == resp.retCode) {
                String md5 = resp.gesturePasswordMd5;
                // Stores the fetched hash as the account access key on every successful response,
                // including an empty or null hash.
                AccountInfoManager.getInstance().setAccessKey(md5);
                return TextUtils.isEmpty(md5) ? "" : md5;
            } else if (-1 == resp.retCode) {
                return "";
            }
        }

        return null;
    }
}
