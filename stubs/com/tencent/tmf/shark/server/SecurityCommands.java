// Stand-in for the app's server logic: the account-security Shark commands (gesture password, secure phone binding with texted codes).
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceStruct;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import BELNONOR.BindMobilePhoneReq;
import BELNONOR.BindMobilePhoneResp;
import BELNONOR.GetGesturePasswordReq;
import BELNONOR.GetGesturePasswordResp;
import BELNONOR.GetGesturePasswordStatReq;
import BELNONOR.GetGesturePasswordStatResp;
import BELNONOR.GetMobileBindStatReq;
import BELNONOR.GetMobileBindStatResp;
import BELNONOR.SendMobilePhoneVerifyCodeReq;
import BELNONOR.SendMobilePhoneVerifyCodeResp;
import BELNONOR.SetGesturePasswordReq;
import BELNONOR.SetGesturePasswordResp;
import BELNONOR.VerifyGesturePasswordReq;
import BELNONOR.VerifyGesturePasswordResp;
import BELNONOR.VerifyMobilePhoneReq;
import BELNONOR.VerifyMobilePhoneResp;

/**
 * Per account (the account whose login key the request's device info carries, CloudStore.accountOf;
 * a missing or unknown key is the app's -10001, auth failed, for these commands): the gesture password hash it set, the
 * phone number it bound, and the last verification code texted for it. Codes are the app's
 * (MobilePhoneHelper.getErrorMessage): 1 fail, -10001 auth failed, -20001 no secure phone, -20002
 * not the secure phone, -20003 bad scenario, -20004 wrong code, -30001 no gesture, -30003 wrong
 * gesture. Commands 7791-7794 (gesture stat, set, verify, get) and 7795-7798 (send code, bind,
 * bind stat, verify phone).
 */
class SecurityCommands {
    static final int RET_FAIL = 1;
    static final int RET_AUTH_FAILED = -10001;
    static final int RET_PHONE_NOT_BOUND = -20001;
    static final int RET_NOT_SECURE_PHONE = -20002;
    static final int RET_BAD_SCENARIO = -20003;
    static final int RET_WRONG_CODE = -20004;
    static final int RET_GESTURE_NOT_SET = -30001;
    static final int RET_GESTURE_WRONG = -30003;

    /** A code texted to a number. */
    private static class SentCode {
        String phone;
        String code;
    }

    private final Map<String, String> gestures = new HashMap<>();
    private final Map<String, String> phones = new HashMap<>();
    private final Map<String, SentCode> pending = new HashMap<>();
    /** The last code texted to each number: what the phone's SMS inbox shows. */
    private final Map<String, String> inbox = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final CloudStore store;

    SecurityCommands(CloudStore store) {
        this.store = store;
    }

    void register(Map<Integer, SharkCommands.Command> commands) {
        put(commands, 7791, GetGesturePasswordStatReq.class, req -> gestureStat(store.accountOf(req.mobileInfo)));
        put(commands, 7792, SetGesturePasswordReq.class, req -> setGesture(store.accountOf(req.mobileInfo), req.gesturePasswordMd5));
        put(commands, 7793, VerifyGesturePasswordReq.class, req -> verifyGesture(store.accountOf(req.mobileInfo), req.gesturePasswordMd5));
        put(commands, 7794, GetGesturePasswordReq.class, req -> getGesture(store.accountOf(req.mobileInfo)));
        put(commands, 7795, SendMobilePhoneVerifyCodeReq.class, req -> sendCode(store.accountOf(req.mobileInfo), req.mobilePhoneNum, req.scenario));
        put(commands, 7796, BindMobilePhoneReq.class, req -> bind(store.accountOf(req.mobileInfo), req.mobilePhoneNum, req.verifyCode));
        put(commands, 7797, GetMobileBindStatReq.class, req -> bindStat(store.accountOf(req.mobileInfo)));
        put(commands, 7798, VerifyMobilePhoneReq.class, req -> verifyPhone(store.accountOf(req.mobileInfo), req.mobilePhoneNum, req.verifyCode));
    }

    static <Q extends JceStruct> void put(Map<Integer, SharkCommands.Command> commands, int cmdId, final Class<Q> type,
                                                  final Function<Q, JceStruct> answer) {
        commands.put(cmdId, new SharkCommands.Typed<Q>(type) {
            @Override
            JceStruct answer(Q request) {
                return answer.apply(request);
            }
        });
    }

    /** The last code texted to a number, as the phone's SMS would show it; null when none was sent. */
    synchronized String smsCode(String phone) {
        return inbox.get(phone);
    }

    /** The secure phone the account bound, or null. */
    synchronized String phoneOf(String account) {
        return account == null ? null : phones.get(account);
    }

    synchronized GetGesturePasswordStatResp gestureStat(String account) {
        GetGesturePasswordStatResp resp = new GetGesturePasswordStatResp();
        resp.retCode = account == null ? RET_AUTH_FAILED : 0;
        resp.ifGesturePasswordInitalized = account != null && gestures.containsKey(account);
        return resp;
    }

    synchronized SetGesturePasswordResp setGesture(String account, String md5) {
        SetGesturePasswordResp resp = new SetGesturePasswordResp();
        if (account == null) {
            resp.retCode = RET_AUTH_FAILED;
        } else if (md5 == null || md5.isEmpty()) {
            resp.retCode = RET_FAIL;
        } else {
            gestures.put(account, md5);
        }
        return resp;
    }

    synchronized VerifyGesturePasswordResp verifyGesture(String account, String md5) {
        VerifyGesturePasswordResp resp = new VerifyGesturePasswordResp();
        String stored = account == null ? null : gestures.get(account);
        if (account == null) {
            resp.retCode = RET_AUTH_FAILED;
        } else if (stored == null) {
            resp.retCode = RET_GESTURE_NOT_SET;
        } else if (!stored.equals(md5)) {
            resp.retCode = RET_GESTURE_WRONG;
        }
        return resp;
    }

    synchronized GetGesturePasswordResp getGesture(String account) {
        GetGesturePasswordResp resp = new GetGesturePasswordResp();
        if (account == null) {
            resp.retCode = RET_AUTH_FAILED;
            return resp;
        }
        String stored = gestures.get(account);
        resp.gesturePasswordMd5 = stored != null ? stored : "";
        return resp;
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("\\+?[0-9]{5,20}");
    }

    /** Scenario 1 texts a code to a new number, 2 to the number the account has bound. */
    synchronized SendMobilePhoneVerifyCodeResp sendCode(String account, String phone, int scenario) {
        SendMobilePhoneVerifyCodeResp resp = new SendMobilePhoneVerifyCodeResp();
        if (account == null) {
            resp.retCode = RET_AUTH_FAILED;
            return resp;
        }
        if (scenario != 1 && scenario != 2) {
            resp.retCode = RET_BAD_SCENARIO;
            return resp;
        }
        if (!validPhone(phone)) {
            resp.retCode = RET_NOT_SECURE_PHONE;
            return resp;
        }
        if (scenario == 2 && !phones.containsKey(account)) {
            resp.retCode = RET_PHONE_NOT_BOUND;
            return resp;
        }
        if (scenario == 2 && !phones.get(account).equals(phone)) {
            resp.retCode = RET_NOT_SECURE_PHONE;
            return resp;
        }
        SentCode sent = new SentCode();
        sent.phone = phone;
        sent.code = String.format("%06d", random.nextInt(1000000));
        pending.put(account, sent);
        inbox.put(phone, sent.code);
        return resp;
    }

    /** True when the account's last texted code went to this number and equals code; a match uses it up. */
    private boolean takeCode(String account, String phone, String code) {
        SentCode sent = pending.get(account);
        if (sent == null || !sent.phone.equals(phone) || !sent.code.equals(code)) {
            return false;
        }
        pending.remove(account);
        return true;
    }

    synchronized BindMobilePhoneResp bind(String account, String phone, String code) {
        BindMobilePhoneResp resp = new BindMobilePhoneResp();
        if (account == null) {
            resp.retCode = RET_AUTH_FAILED;
        } else if (!takeCode(account, phone, code)) {
            resp.retCode = RET_WRONG_CODE;
        } else {
            phones.put(account, phone);
        }
        return resp;
    }

    synchronized GetMobileBindStatResp bindStat(String account) {
        GetMobileBindStatResp resp = new GetMobileBindStatResp();
        if (account == null) {
            resp.retCode = RET_AUTH_FAILED;
            resp.isBound = false;
            return resp;
        }
        String phone = phones.get(account);
        resp.isBound = phone != null;
        resp.boundMobilePhoneNum = phone != null ? phone : "";
        return resp;
    }

    synchronized VerifyMobilePhoneResp verifyPhone(String account, String phone, String code) {
        VerifyMobilePhoneResp resp = new VerifyMobilePhoneResp();
        if (account == null) {
            resp.retCode = RET_AUTH_FAILED;
        } else if (!phones.containsKey(account)) {
            resp.retCode = RET_PHONE_NOT_BOUND;
        } else if (!phones.get(account).equals(phone)) {
            resp.retCode = RET_NOT_SECURE_PHONE;
        } else if (!takeCode(account, phone, code)) {
            resp.retCode = RET_WRONG_CODE;
        }
        return resp;
    }
}
