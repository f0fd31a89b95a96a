// Stand-in for the app's server logic of coupons and invites: the account's coupons of an event (7553), its unread coupons (7556) and marking them read (7555), the coupon tip to push (7611) and its invite gift check (7585).
package com.tencent.tmf.shark.server;

import java.util.ArrayList;
import java.util.Map;

import BELNONOR.CheckInviteFriendGiftReq;
import BELNONOR.CheckInviteFriendGiftResp;
import BELNONOR.GetCouponListReq;
import BELNONOR.GetCouponListResp;
import BELNONOR.GetUnReadCouponReq;
import BELNONOR.GetUnReadCouponResp;
import BELNONOR.ReadCouponReq;
import BELNONOR.ReadCouponResp;
import BELNONOR.RequestPushTipsActionReq;
import BELNONOR.RequestPushTipsActionResp;
import IxroTia.MobileInfo;

/**
 * For the account of the request's account and login key (CloudStore.accountOf). 7556 lists the
 * codes of the account's unread coupons, 1002 when the login key was not handed out to it: the
 * replacement issues no coupon (no command of the app asks it to), so the list is empty. 7553
 * lists the account's coupons of the asked event (the request's eventType, which the answer
 * repeats): none, for the same reason. 7555 marks all the account's coupons read (so none stays
 * in 7556's list). 7611 gives the coupon tip to push for a function ("GetCoupon"): a tip offers a
 * coupon the account may receive, and with none issued there is none, 1004. 7585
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
        SecurityCommands.put(commands, 7553, GetCouponListReq.class, req -> c.list(c.account(req.mobileInfo), req.eventType));
        SecurityCommands.put(commands, 7555, ReadCouponReq.class, req -> new ReadCouponResp(c.retcode(c.account(req.mobileInfo))));
        SecurityCommands.put(commands, 7611, RequestPushTipsActionReq.class, req -> c.pushTip(c.account(req.mobileInfo)));
    }

    private String account(MobileInfo info) {
        return info == null ? null : store.accountOf(info.account, info.loginkey);
    }

    private int retcode(String account) {
        return account == null ? SharkCommands.RET_LOGIN_EXPIRED : SharkCommands.RET_OK;
    }

    GetUnReadCouponResp unread(String account) {
        GetUnReadCouponResp resp = new GetUnReadCouponResp();
        resp.unReadCouponCodeList = new ArrayList<>();
        resp.retcode = retcode(account);
        return resp;
    }

    GetCouponListResp list(String account, int eventType) {
        return new GetCouponListResp(retcode(account), eventType, new ArrayList<>(), 0, 0);
    }

    RequestPushTipsActionResp pushTip(String account) {
        RequestPushTipsActionResp resp = new RequestPushTipsActionResp();
        resp.retcode = account == null ? SharkCommands.RET_LOGIN_EXPIRED : SharkCommands.RET_NOT_FOUND;
        return resp;
    }

    static CheckInviteFriendGiftResp inviteGift() {
        return new CheckInviteFriendGiftResp(RET_NO_GIFT, "", "", 0, "");
    }
}
