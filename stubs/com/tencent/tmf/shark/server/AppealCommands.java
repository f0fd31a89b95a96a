// Stand-in for the app's server logic of the secure-phone appeal: the old number checked (7640), the appeal's state (7641) and the appeal filed (7642).
package com.tencent.tmf.shark.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import BELVELIA.CheckIsPushReq;
import BELVELIA.CheckIsPushResp;
import BELVELIA.CheckOldPhoneReq;
import BELVELIA.CheckOldPhoneResp;
import BELVELIA.UpFailPMenMessageReq;
import BELVELIA.UpFailPMenMessageResp;

/**
 * Per account (CloudStore.accountOf; else 2, the app's "login error"): the appeal it filed. 7641
 * answers the appeal's page for NumberAppealActivity: 3 (the form) while none is filed, 1
 * (waiting for review) with the name and filing time once one is; nobody reviews appeals here, so
 * none reaches 0 (passed) or 2 (refused). 7640 takes the old number when it is the secure phone
 * the account bound (SecurityCommands), else 3 ("wrong old number"). 7642 files the appeal: 7
 * without a name, 9 when one is already filed.
 */
final class AppealCommands {
    static final int RET_LOGIN_ERROR = 2;
    static final int RET_WRONG_OLD_NUMBER = 3;
    static final int RET_NO_NAME = 7;
    static final int RET_ALREADY_FILED = 9;
    static final int PAGE_WAITING = 1;
    static final int PAGE_FORM = 3;

    /** A filed appeal: the name given and when. */
    private static final class Appeal {
        final String name;
        final String time;

        Appeal(String name, String time) {
            this.name = name;
            this.time = time;
        }
    }

    private final CloudStore store;
    private final SecurityCommands security;
    private final Map<String, Appeal> appeals = new ConcurrentHashMap<>();

    private AppealCommands(CloudStore store, SecurityCommands security) {
        this.store = store;
        this.security = security;
    }

    static void register(Map<Integer, SharkCommands.Command> commands, CloudStore store, SecurityCommands security) {
        AppealCommands a = new AppealCommands(store, security);
        SecurityCommands.put(commands, 7640, CheckOldPhoneReq.class, req -> a.checkOldPhone(store.accountOf(req.mobileInfo), req.oldPhoneNum));
        SecurityCommands.put(commands, 7641, CheckIsPushReq.class, req -> a.state(store.accountOf(req.mobileInfo)));
        SecurityCommands.put(commands, 7642, UpFailPMenMessageReq.class, req -> a.file(store.accountOf(req.mobileInfo), req.Name));
    }

    CheckOldPhoneResp checkOldPhone(String account, String oldPhone) {
        CheckOldPhoneResp resp = new CheckOldPhoneResp();
        String bound = security.phoneOf(account);
        resp.ret = account == null ? RET_LOGIN_ERROR : bound != null && bound.equals(oldPhone) ? SharkCommands.RET_OK : RET_WRONG_OLD_NUMBER;
        return resp;
    }

    CheckIsPushResp state(String account) {
        CheckIsPushResp resp = new CheckIsPushResp();
        Appeal appeal = account == null ? null : appeals.get(account);
        resp.ret = account == null ? RET_LOGIN_ERROR : SharkCommands.RET_OK;
        resp.IsPush = appeal == null ? PAGE_FORM : PAGE_WAITING;
        resp.Username = appeal == null ? "" : appeal.name;
        resp.PushTime = appeal == null ? "" : appeal.time;
        return resp;
    }

    UpFailPMenMessageResp file(String account, String name) {
        UpFailPMenMessageResp resp = new UpFailPMenMessageResp();
        if (account == null) {
            resp.ret = RET_LOGIN_ERROR;
        } else if (name == null || name.isEmpty()) {
            resp.ret = RET_NO_NAME;
        } else if (appeals.putIfAbsent(account, new Appeal(name, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))) != null) {
            resp.ret = RET_ALREADY_FILED;
        }
        return resp;
    }
}
