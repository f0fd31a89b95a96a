// Stand-in for the app's server logic of coupons and invites: the account's unread coupons (7556) and its invite gift check (7585).
package com.tencent.tmf.shark.server;

import java.util.ArrayList;
import java.util.Map;

import BELNONOR.CheckInviteFriendGiftReq;
import BELNONOR.CheckInviteFriendGiftResp;
import BELNONOR.GetUnReadCouponReq;
import BELNONOR.GetUnReadCouponResp;
import IxroTia.MobileInfo;

/**
 * For the account of the request's account and login key (CloudStore.accountOf). 7556 lists the
 * codes of the account's unread coupons, 1002 when the login key was not handed out to it: the
 * replacement issues no coupon (no command of the app asks it to), so the list is empty. 7585
 * checks the account's invite gift: a gift comes from a friend who joined through its invite,
 * which nothing records here, so the answer is 3001 ("no gift"), the code the app steps over.
 */
final class CouponCommands {
    static final int RET_NO_GIFT = 3001;

    private final CloudStore store;

    private CouponCommands(CloudStore store) {
        this.store = store;
    }

    static void register(Map<Integer, SharkCommands.Command> commands, CloudStore store) {
        CouponCommands c = new CouponCommands(store);
        SecurityCommands.put(commands, 7556, GetUnReadCouponReq.class, req -> c.unread(c.account(req.mobileInfo)));
        SecurityCommands.put(commands, 7585, CheckInviteFriendGiftReq.class, req -> inviteGift());
    }

    private String account(MobileInfo info) {
        return info == null ? null : store.accountOf(info.account, info.loginkey);
    }

    GetUnReadCouponResp unread(String account) {
        GetUnReadCouponResp resp = new GetUnReadCouponResp();
        resp.unReadCouponCodeList = new ArrayList<>();
        resp.retcode = account == null ? SharkCommands.RET_LOGIN_EXPIRED : SharkCommands.RET_OK;
        return resp;
    }

    static CheckInviteFriendGiftResp inviteGift() {
        return new CheckInviteFriendGiftResp(RET_NO_GIFT, "", "", 0, "");
    }
}
