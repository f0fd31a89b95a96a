/*
 * Turns mobile-binding requests from MobilePhoneBindApi into MobileBindResult values with OK, FAIL
 * or NULL status, using the same shape as the gesture helper, and delivers them to a callback on
 * the calling thread. The locally known bound phone is kept as the account backup name in
 * AccountInfoManager. isPhoneBound reads that name, and syncBoundPhone reconciles it with the
 * server in the background and announces the outcome as a MobileBindEvent on the default EventBus.
 * maskPhone and getErrorMessage prepare values for display.
 */
package com.tencent.gallerymanager.accountsecurity;

import BELNONOR.BindMobilePhoneResp;
import BELNONOR.GetMobileBindStatResp;
import BELNONOR.SendMobilePhoneVerifyCodeResp;
import BELNONOR.VerifyMobilePhoneResp;

import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.security.net.MobilePhoneBindApi;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.Base64Codec;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import org.greenrobot.eventbus.EventBus;

public class MobilePhoneHelper {

    public enum MobileResultCode {
        OK,
        FAIL,
        NULL
    }

    public static class MobileBindResult {
        public MobileResultCode status;
        public Object value;
        /**
         * Defaults to 0, so only FAIL results carry a server code.
         */
        public int retCode = 0;
    }

    public interface MobileCallback {
        void onResult(MobileBindResult result);
    }

    /**
     * Filled only from a successful bind-status response and handed out as MobileBindResult.value.
     */
    public static class MobileBindStatus {
        public boolean bound = false;
        public String phone;
    }

    /**
     * Decides from local state alone and sends no request: any non-empty backup name counts as
     * bound, even one that syncBoundPhone has not yet confirmed.
     */
    public static boolean isPhoneBound() {
        return !TextUtils.isEmpty(AccountInfoManager.getInstance()
                .getBackupName());
    }

    /**
     * The scenario is passed through to the API unchanged. On OK the value is true; otherwise it
     * is false, and FAIL also carries the retCode.
     */
    public static void sendVerifyCode(MobileCallback callback, String phone, int scenario) {
        SendMobilePhoneVerifyCodeResp resp =
                new MobilePhoneBindApi().sendVerifyCode(phone, scenario);

        if (null == callback) {
            return;
        }

        MobileBindResult result = new MobileBindResult();
        result.value = false;

        if (null == resp) {
            result.status = MobileResultCode.NULL;
        } else if (0 == resp.retCode) {
            result.status = MobileResultCode.OK;
            result.value = true;
        } else {
            result.status = MobileResultCode.FAIL;
            result.retCode = resp.retCode;
        }

        callback.onResult(result);
    }

    /**
     * Sends the phone number together with the verification code, which earlier came through
     * sendVerifyCode. The result mapping is the same as in sendVerifyCode.
     */
    public static void bindPhone(MobileCallback callback, String phone, String code) {
        BindMobilePhoneResp resp = new MobilePhoneBindApi().bindMobilePhone(phone, code);

        if (null == callback) {
            return;
        }

        MobileBindResult result = new MobileBindResult();
        result.value = false;

        if (null == resp) {
            result.status = MobileResultCode.NULL;
        } else if (0 == resp.retCode) {
            result.status = MobileResultCode.OK;
            result.value = true;
        } else {
            result.status = MobileResultCode.FAIL;
            result.retCode = resp.retCode;
        }

        callback.onResult(result);
    }

    public static void queryBindStatus(MobileCallback callback) {
        GetMobileBindStatResp resp = new MobilePhoneBindApi().getMobileBindStat();

        if (null == callback) {
            return;
        }

        // Unlike the other calls, value gets no false default. For NULL and FAIL it stays null,
        // and only OK puts a MobileBindStatus into it.
        MobileBindResult result = new MobileBindResult();

        if (null == resp) {
            result.status = MobileResultCode.NULL;
        } else if (0 == resp.retCode) {
            result.status = MobileResultCode.OK;
            MobileBindStatus s = new MobileBindStatus();
            s.bound = resp.isBound;
            s.phone = resp.boundMobilePhoneNum;
            result.value = s;
        } else {
            result.status = MobileResultCode.FAIL;
            result.retCode = resp.retCode;
        }

        callback.onResult(result);
    }

    /**
     * Returns a null or empty input, a non-numeric string, or a string shorter than 11 characters
     * unchanged. Otherwise the greedy (.*) leaves exactly the last eight digits to the two groups;
     * for example, "13812345678" becomes "138****5678".
     */
    public static String maskPhone(String mPhone) {
        if (TextUtils.isEmpty(mPhone)) {
            return mPhone;
        }
        if (!Base64Codec.isNumeric(mPhone)) {
            return mPhone;
        }
        // Hide the four digits that precede the last four
        return mPhone.length() >= 11 ? mPhone.replaceAll("(.*)\\d{4}(\\d{4})", "$1****$2") : mPhone;
    }

    /**
     * Maps server codes, including the gesture-password codes -30001 to -30003, to localized
     * strings. Any code not listed returns null, so callers need their own fallback text.
     */
    public static String getErrorMessage(int code) {
        switch (code) {
            case -1:
                return GalleryActionUtils.getStringRes(R.string.gmret_system_error);
            case 1:
                return GalleryActionUtils.getStringRes(R.string.gmret_fail);
            case 2:
                return GalleryActionUtils.getStringRes(R.string.gmret_expire);
            case -10001:
                return GalleryActionUtils.getStringRes(R.string.gmret_auth_failed);
            case -10002:
                return GalleryActionUtils.getStringRes(R.string.gmret_auth_invalid_uin);
            case -20001:
                return GalleryActionUtils.getStringRes(R.string.gmret_secure_mobile_phone_not_bound);
            case -20002:
                return GalleryActionUtils.getStringRes(R.string.gmret_invalid_secure_mobile_phone);
            case -20003:
                return GalleryActionUtils
                        .getStringRes(R.string.gmret_invalid_mobile_phone_verify_scenario);
            case -20004:
                return GalleryActionUtils.getStringRes(R.string.gmret_mobile_phone_verify_failed);
            case -20005:
                return GalleryActionUtils
                        .getStringRes(R.string.gmret_mobile_phone_verify_code_req_too_often);
            case -30001:
                return GalleryActionUtils
                        .getStringRes(R.string.gmret_gesture_password_not_initialized);
            case -30002:
                return GalleryActionUtils
                        .getStringRes(R.string.gmret_gesture_password_initialized);
            case -30003:
                return GalleryActionUtils
                        .getStringRes(R.string.gmret_gesture_password_verify_failed);
            default:
                return null;
        }
    }

    /**
     * Returns the locally stored phone at once; the server check runs later on a pool thread. The
     * callback runs on that same pool thread, so events are posted from it. If the server phone
     * matches, state 1 is posted. If the phone differs, it is stored and state 0 is posted. If no
     * phone is bound, the local name is cleared and state 2 is posted. A NULL or FAIL response
     * posts nothing and leaves the local name as it was.
     */
    public static String syncBoundPhone() {
        String oldPhone = AccountInfoManager.getInstance().getBackupName();
        ThreadPoolManager.getInstance().submitLegacyCommon(() -> {
            queryBindStatus(mo -> {
                if (mo.status == MobileResultCode.OK
                        && mo.value instanceof MobilePhoneHelper.MobileBindStatus) {
                    MobileBindStatus mBS = (MobileBindStatus) mo.value;
                    if (mBS.bound) {
                        if (mBS.phone.equals(AccountInfoManager.getInstance().getBackupName())) {
                            EventBus.getDefault().post(new MobileBindEvent(1));
                        } else {
                            AccountInfoManager.getInstance().setBackupName(mBS.phone);
                            EventBus.getDefault().post(new MobileBindEvent(0));
                        }
                    } else {
                        AccountInfoManager.getInstance().clearBackupName();
                        AccountInfoManager.getInstance().setBackupName("");
                        EventBus.getDefault().post(new MobileBindEvent(2));
                    }
                }
            });
        });
        return oldPhone;
    }

    /**
     * Here the scenario is a String, unlike the int in sendVerifyCode. The result mapping is the
     * same as in sendVerifyCode.
     */
    public static void verifyPhone(MobileCallback callback, String phone, String scenario) {
        VerifyMobilePhoneResp resp =
                new MobilePhoneBindApi().verifyMobilePhone(phone, scenario);

        if (null == callback) {
            return;
        }

        MobileBindResult result = new MobileBindResult();
        result.value = false;

        if (null == resp) {
            result.status = MobileResultCode.NULL;
        } else if (0 == resp.retCode) {
            result.status = MobileResultCode.OK;
            result.value = true;
        } else {
            result.status = MobileResultCode.FAIL;
            result.retCode = resp.retCode;
        }

        callback.onResult(result);
    }
}
