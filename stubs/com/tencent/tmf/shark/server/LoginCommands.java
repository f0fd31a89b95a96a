// Stand-in for the app's server logic of sign-in: the backend login after the QQ and WeChat SDKs (7597 OpenQQLogin, 7522 WXLogin).
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceStruct;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import BELNONOR.LoginHistoryEntry;
import BELNONOR.OpenQQLoginReq;
import BELNONOR.OpenQQLoginResp;
import BELNONOR.WXLoginReq;
import BELNONOR.WXLoginResp;

/**
 * A sign-in opens (or finds) the account of the signed-in person and hands out its id (the UIN)
 * and a new login key; every other command then acts for the account whose key a request carries
 * (CloudStore.accountOf). The sign-in services are stand-ins on this machine, so the server takes
 * their answers as given: QQ's open id and union id, and WeChat's one-time auth code, which names
 * the account ("wx." + its name in hex + "." + a nonce).
 */
final class LoginCommands {
    /** The login result the app treats as a failure other than a closed account (8). */
    static final int RESULT_REFUSED = 1;
    /** The login result of an account whose destroy was applied for (AccountCommands, 7625): the app's "deletion in progress". */
    static final int RESULT_CLOSED = 8;
    /** The login types of the sign-in history (7530): QQ, WeChat. */
    static final int LOGIN_QQ = 4;
    static final int LOGIN_WX = 3;

    private final CloudStore store;
    private final Set<String> usedCodes = new HashSet<>();

    private LoginCommands(CloudStore store) {
        this.store = store;
    }

    static void addTo(Map<Integer, SharkCommands.Command> commands, CloudStore store) {
        LoginCommands login = new LoginCommands(store);
        SecurityCommands.put(commands, 7597, OpenQQLoginReq.class, req -> login.qqLogin(req));
        SecurityCommands.put(commands, 7522, WXLoginReq.class, req -> login.wxLogin(req));
    }

    OpenQQLoginResp qqLogin(OpenQQLoginReq req) {
        OpenQQLoginResp resp = new OpenQQLoginResp();
        if (isEmpty(req.openQQOpenId) || isEmpty(req.openQQOpenKey)) {
            resp.result = RESULT_REFUSED;
            return resp;
        }
        // One person has one union id over the apps of one sign-in service; the open id is per app.
        String person = isEmpty(req.openQQUnionId) ? req.openQQOpenId : req.openQQUnionId;
        CloudStore.Account account = store.accountFor("qq:" + person, req.nickName);
        resp.accountStatusDate = closedUntil(account, req.setAccountStatus);
        if (resp.accountStatusDate > 0) {
            resp.result = RESULT_CLOSED;
            resp.accountStatus = 1;
            resp.accountStatusDateStr = AccountCommands.day(resp.accountStatusDate);
            return resp;
        }
        resp.UIN = Long.parseLong(account.id);
        resp.loginkey = store.handOutLoginKey(account.id);
        store.recordLogin(req.imsi, new LoginHistoryEntry(System.currentTimeMillis() / 1000, LOGIN_QQ, resp.UIN, req.imei, req.imsi, req.guid, req.lc));
        store.logSignIn(account.id, req.imei);
        resp.result = 0;
        return resp;
    }

    WXLoginResp wxLogin(WXLoginReq req) {
        WXLoginResp resp = new WXLoginResp();
        String name = codeAccount(req.authCode);
        if (name == null) {
            resp.result = RESULT_REFUSED;
            return resp;
        }
        CloudStore.Account account = store.accountFor("wx:" + name, name);
        resp.accountStatusDate = closedUntil(account, req.setAccountStatus);
        if (resp.accountStatusDate > 0) {
            resp.result = RESULT_CLOSED;
            resp.accountStatus = 1;
            resp.accountStatusDateStr = AccountCommands.day(resp.accountStatusDate);
            return resp;
        }
        resp.UIN = Long.parseLong(account.id);
        resp.loginkey = store.handOutLoginKey(account.id);
        resp.openId = "wx-" + Integer.toHexString(account.signIn.hashCode());
        resp.productOpenId = resp.openId;
        resp.nickName = account.nickname;
        store.recordLogin(req.imsi, new LoginHistoryEntry(System.currentTimeMillis() / 1000, LOGIN_WX, resp.UIN, req.imei, req.imsi, req.guid, req.lc));
        store.logSignIn(account.id, req.imei);
        resp.result = 0;
        return resp;
    }

    /**
     * When the destroy of the account takes effect (seconds): it signs in no more till then. A sign-in
     * that asks to keep the account (setAccountStatus 1, the app's "Sign in again") ends the destroy: 0.
     */
    private long closedUntil(CloudStore.Account account, int setAccountStatus) {
        if (setAccountStatus == 1) {
            store.setDestroyDate(account.id, 0);
        }
        return store.destroyDate(account.id);
    }

    /** The account name a WeChat auth code was made for; null for a malformed code or one already used. */
    private synchronized String codeAccount(String code) {
        String[] parts = code == null ? new String[0] : code.split("\\.");
        if (parts.length != 3 || !parts[0].equals("wx") || parts[1].isEmpty() || parts[1].length() % 2 != 0
                || !usedCodes.add(code)) {
            return null;
        }
        byte[] name = new byte[parts[1].length() / 2];
        try {
            for (int i = 0; i < name.length; i++) {
                name[i] = (byte) Integer.parseInt(parts[1].substring(2 * i, 2 * i + 2), 16);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new String(name, StandardCharsets.UTF_8);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
