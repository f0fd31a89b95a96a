/*
 * Wraps phone-binding requests (send code, verify code, bind, query status) in the same way as the
 * gesture requests. Each method makes one PhoneProtocol call and maps retCode 0 to OK, any other
 * code to FAIL plus errorCode, and no response to NULL. queryBindStatus carries a PhoneBindInfo
 * instead of a Boolean. getPhoneNumber answers at once from the number cached in AccountManager
 * and refreshes that cache on a pool thread. Once the server reply arrives, it publishes the
 * outcome as a PhoneBindEvent. getErrorMessage turns a FAIL errorCode into a string resource for
 * display.
 */
package com.tencent.gallerymanager.privacygesture.bussiness;

import BELNONOR.BindMobilePhoneResp;
import BELNONOR.GetMobileBindStatResp;
import BELNONOR.SendMobilePhoneVerifyCodeResp;
import BELNONOR.VerifyMobilePhoneResp;

import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.privacygesture.protocol.PhoneProtocol;
import com.tencent.gallerymanager.util.StringUtil;
import com.tencent.gallerymanager.util.UIUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.wscl.wslib.log.WsLog;

import java.util.concurrent.atomic.AtomicInteger;

public class PhoneNumberMgr {
    /**
     * 获取手机号绑定信息的的结果
     */
    public static class PhoneBindInfo {
        /**
         * Stays false with a null phoneNumber unless copied from a successful status response.
         */
        public boolean bound = false;
        public String phoneNumber;
    }

    /**
     * 手机相关操作的结果
     */
    public static class PhoneResult {
        public PhoneRetCode resultCode;
        /**
         * Boolean for send, verify and bind; PhoneBindInfo for queryBindStatus on OK; null for
         * queryBindStatus on NULL or FAIL.
         */
        public Object data;
        /**
         * Set only on FAIL and meant to be passed to getErrorMessage.
         */
        public int errorCode = 0;
    }

    /**
     * 手机相关操作的结果回调
     */
    public interface PhoneCallback {
        void onResult(PhoneResult phoneData);
    }

    /**
     * 手机相关错误码
     */
    public enum PhoneRetCode {
        OK, FAIL, NULL
    }

    /**
     * 发送手机验证码
     *
     * @param callback 发送结果回调
     * @param number   手机号码
     * @param scenes   使用场景
     */
    public static void sendVerifyCode(PhoneCallback callback, String number, int scenes) {
        // The request goes out even without a callback; the response is then discarded.
        PhoneProtocol mProtocol = new PhoneProtocol();
        SendMobilePhoneVerifyCodeResp resp = mProtocol.sendMobilePhoneVerifyCode(number, scenes);
        if (callback != null) {
            PhoneResult gestrueData = new PhoneResult();
            // Preset to false so that only a retCode of 0 flips it to true.
            gestrueData.data = false;
            if (resp == null) {
                gestrueData.resultCode = PhoneRetCode.NULL;
            } else {
                if (resp.retCode == 0) {
                    gestrueData.resultCode = PhoneRetCode.OK;
                    gestrueData.data = true;
                } else {
                    gestrueData.resultCode = PhoneRetCode.FAIL;
                    gestrueData.errorCode = resp.retCode;
                }
            }
            callback.onResult(gestrueData);
        }
    }

    /**
     * 屏蔽手机号中间4位
     *
     * @param number 手机号
     * @return 屏蔽后的手机号
     */
    public static String maskPhoneNumber(String number) {
        // Masks only a non-empty string that StringUtil.isPhoneNumber accepts and that has at
        // least 11 characters; anything else, null included, comes back unchanged.
        if (!TextUtils.isEmpty(number) && StringUtil.isPhoneNumber(number)) {
            if (number.length() >= 11) {
                // The greedy group keeps everything before the last eight digits and masks the
                // first four of those, e.g. "12345678901" gives "123****8901".
                number = number.replaceAll("(.*)\\d{4}(\\d{4})", "$1****$2");  //这里是将手机号中间的四位星号加密
            }
        }
        return number;
    }

    /**
     * 校验验证码
     *
     * @param callback 校验结果回调
     * @param number   手机号
     * @param code     验证码
     */
    public static void verifyPhoneCode(PhoneCallback callback, String number, String code) {
        PhoneProtocol mProtocol = new PhoneProtocol();
        // Both the number and the code go to the server; success is judged only by retCode.
        VerifyMobilePhoneResp resp = mProtocol.verifyMobilePhone(number, code);
        if (callback != null) {
            PhoneResult gestrueData = new PhoneResult();
            gestrueData.data = false;
            if (resp == null) {
                gestrueData.resultCode = PhoneRetCode.NULL;
            } else {
                if (resp.retCode == 0) {
                    gestrueData.resultCode = PhoneRetCode.OK;
                    gestrueData.data = true;
                } else {
                    gestrueData.resultCode = PhoneRetCode.FAIL;
                    gestrueData.errorCode = resp.retCode;
                }
            }
            callback.onResult(gestrueData);
        }
    }

    /**
     * 绑定手机号
     *
     * @param callback 绑定结果的回调
     * @param number   手机号
     * @param code     验证码
     */
    public static void bindPhoneNumber(PhoneCallback callback, String number, String code) {
        PhoneProtocol mProtocol = new PhoneProtocol();
        // Same mapping as verifyPhoneCode; data true means the server accepted the bind.
        BindMobilePhoneResp resp = mProtocol.bindMobilePhone(number, code);
        if (callback != null) {
            PhoneResult gestrueData = new PhoneResult();
            gestrueData.data = false;
            if (resp == null) {
                gestrueData.resultCode = PhoneRetCode.NULL;
            } else {
                if (resp.retCode == 0) {
                    gestrueData.resultCode = PhoneRetCode.OK;
                    gestrueData.data = true;
                } else {
                    gestrueData.resultCode = PhoneRetCode.FAIL;
                    gestrueData.errorCode = resp.retCode;
                }
            }
            callback.onResult(gestrueData);
        }
    }

    /**
     * 查询手机号绑定状态
     *
     * @param callback 查询结果回调
     */
    public static void queryBindStatus(PhoneCallback callback) {
        PhoneProtocol mProtocol = new PhoneProtocol();
        GetMobileBindStatResp resp = mProtocol.getMobileBindStat();
        if (callback != null) {
            PhoneResult gestrueData = new PhoneResult();
            // data is not preset here, so it stays null on NULL and FAIL, and consumers must check
            // instanceof before casting.
            if (resp == null) {
                gestrueData.resultCode = PhoneRetCode.NULL;
            } else {
                if (resp.retCode == 0) {
                    gestrueData.resultCode = PhoneRetCode.OK;
                    PhoneBindInfo bindInfo = new PhoneBindInfo();
                    bindInfo.bound = resp.isBound;
                    // Copied as received; the number is not masked.
                    bindInfo.phoneNumber = resp.boundMobilePhoneNum;
                    gestrueData.data = bindInfo;
                } else {
                    gestrueData.resultCode = PhoneRetCode.FAIL;
                    gestrueData.errorCode = resp.retCode;
                }
            }
            callback.onResult(gestrueData);
        }
    }

    /**
     * Reads only the local cache and sends no request, so it can be stale until getPhoneNumber's
     * refresh has stored the server value.
     */
    public static boolean isPhoneBound() {
        return !TextUtils.isEmpty(com.tencent.gallerymanager.ui.main.account.manager.AccountManager.getInstance().getBoundPhoneNumber());
    }

    /**
     * The returned value is the cached number from before the refresh; the server answer reaches
     * callers only through PhoneBindEvent and later reads of AccountManager.
     */
    public static String getPhoneNumber() {
        String phone = com.tencent.gallerymanager.ui.main.account.manager.AccountManager.getInstance().getBoundPhoneNumber();
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final AtomicInteger atomicInteger = new AtomicInteger();
                PhoneCallback callback = new PhoneCallback() {
                    @Override
                    public void onResult(PhoneResult phoneData) {
                        // NULL and FAIL results are ignored, leaving the cache unchanged and
                        // posting no event.
                        if (phoneData.resultCode == PhoneRetCode.OK && phoneData.data instanceof PhoneBindInfo) {
                            PhoneBindInfo result = (PhoneBindInfo) phoneData.data;
                            WsLog.d("devuser", "getPhone:init:mIsBind:" + result.bound + "mPhone;" + result.phoneNumber);
                            if (result.bound) {
                                //已绑定,与本地号码比较
                                if (result.phoneNumber.equals(com.tencent.gallerymanager.ui.main.account.manager.AccountManager.getInstance().getBoundPhoneNumber())) {
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new PhoneBindEvent(1));
                                    return;
                                } else {
                                    // The cache is updated before event 0 is posted, so
                                    // subscribers that read AccountManager see the new number.
                                    com.tencent.gallerymanager.ui.main.account.manager.AccountManager.getInstance().setBoundPhoneNumber(result.phoneNumber);
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new PhoneBindEvent(0));
                                }
                            } else {
                                //如果没有绑定的,清除本地
                                com.tencent.gallerymanager.ui.main.account.manager.AccountManager.getInstance().clearBoundPhoneState();
                                // Clearing and then storing "" makes isPhoneBound return false;
                                // event 2 reports the unbound state.
                                com.tencent.gallerymanager.ui.main.account.manager.AccountManager.getInstance().setBoundPhoneNumber("");
                                org.greenrobot.eventbus.EventBus.getDefault().post(new PhoneBindEvent(2));
                            }
                        }
                    }
                };
                // Runs synchronously on the pool thread, so the callback and every EventBus post
                // happen on that thread, not the caller's.
                queryBindStatus(callback);
            }
        });
        return phone;
    }

    public static String getErrorMessage(int errorCode) {
        // Any code not listed, 0 included, returns null, so callers need a fallback; e.g. -20005
        // yields the string gmret_mobile_phone_verify_code_req_too_often.
        String errStr = null;
        switch (errorCode) {
            case -1:
                errStr = UIUtil.getStringById(R.string.gmret_system_error);
                break;
            case 1:
                errStr = UIUtil.getStringById(R.string.gmret_fail);
                break;
            case 2:
                errStr = UIUtil.getStringById(R.string.gmret_expire);
                break;
            case -10001:
                errStr = UIUtil.getStringById(R.string.gmret_auth_failed);
                break;
            case -10002:
                errStr = UIUtil.getStringById(R.string.gmret_auth_invalid_uin);
                break;
            case -20002:
                errStr = UIUtil.getStringById(R.string.gmret_invalid_secure_mobile_phone);
                break;
            case -20001:
                errStr = UIUtil.getStringById(R.string.gmret_secure_mobile_phone_not_bound);
                break;
            case -30002:
                errStr = UIUtil.getStringById(R.string.gmret_gesture_password_initialized);
                break;
            case -30001:
                errStr = UIUtil.getStringById(R.string.gmret_gesture_password_not_initialized);
                break;
            case -30003:
                errStr = UIUtil.getStringById(R.string.gmret_gesture_password_verify_failed);
                break;
            case -20005:
                errStr = UIUtil.getStringById(R.string.gmret_mobile_phone_verify_code_req_too_often);
                break;
            case -20004:
                errStr = UIUtil.getStringById(R.string.gmret_mobile_phone_verify_failed);
                break;
            case -20003:
                errStr = UIUtil.getStringById(R.string.gmret_invalid_mobile_phone_verify_scenario);
                break;
        }
        return errStr;
    }



}
