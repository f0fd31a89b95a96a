/*
 * Handles the invite-a-friend flow: two Shark requests, one for the invite gift check and one for
 * the initial invite data, plus local rules for showing the invite prompt. The prompt is gated on
 * a stored timestamp and a stored show counter. shareInvite takes the init response, builds the
 * share URL from the current account's details with buildInviteUrl and posts it as a WeChat
 * webpage share.
 */
package com.tencent.gallerymanager.coupon;

import BELNONOR.CheckInviteFriendGiftReq;
import BELNONOR.CheckInviteFriendGiftResp;
import BELNONOR.InviteFriendInitReq;
import BELNONOR.InviteFriendInitResp;

import android.graphics.Bitmap;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.wechat.WechatManager;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import java.net.URLEncoder;

public class InviteFriendApi {

    public static CheckInviteFriendGiftResp checkInviteFriendGift() {
        CheckInviteFriendGiftReq req = new CheckInviteFriendGiftReq();
        req.mobileInfo = DeviceInfoUtil.getCouponMobileInfo(SharkNetworkManager.getInstance().getGuid());
        return SharkSender.sendData(7585, req, new CheckInviteFriendGiftResp());
    }

    /**
     * True while the stored counter is below 2; a missing value reads as 0.
     */
    public static boolean hasFewInviteShows() {
        int showTimesCount = PrefStore.getInstance().getInt("", 0);
        return showTimesCount < 2;
    }

    /**
     * Both conditions must hold: seven days have passed and the invite has been shown fewer than
     * two times.
     */
    public static boolean shouldShowInvite() {
        return isSevenDaysPassed() && hasFewInviteShows();
    }

    public static boolean isSevenDaysPassed() {
        long beginTs = PrefStore.getInstance().getLong("", 0);
        long now = System.currentTimeMillis();
        // The window is 7*24*60*60*1000 = 604,800,000 ms. A missing timestamp reads as 0, so the
        // check is measured from the epoch.
        return now > beginTs + 7 * 24 * 60 * 60 * 1000L;
    }

    /**
     * Appends the URL-encoded login account, phone (as head) and nickname (as name) to baseUrl.
     * The one-argument URLEncoder.encode uses the platform default charset.
     */
    public static String buildInviteUrl(String baseUrl) {
        AccountInfoManager accountInfoManager = AccountInfoManager.getInstance();

        int wenhaoIndex = baseUrl.indexOf('?');
        if (wenhaoIndex >= 0) {
            baseUrl += "";
        } else {
            baseUrl += "";
        }
        baseUrl += URLEncoder.encode(accountInfoManager.getLoginAccount());
        baseUrl += "&head=";
        baseUrl += URLEncoder.encode(accountInfoManager.getAccountPhone());
        baseUrl += "&name=";
        baseUrl += URLEncoder.encode(accountInfoManager.getNickname());
        return baseUrl;
    }

    /**
     * Returns the init response as received, which is null when the request fails.
     */
    public static InviteFriendInitResp getInviteFriendInit() {
        InviteFriendInitReq req = new InviteFriendInitReq();
        req.mobileInfo = DeviceInfoUtil.getCouponMobileInfo(SharkNetworkManager.getInstance().getGuid());
        InviteFriendInitResp resp = SharkSender.sendData(7584, req, new InviteFriendInitResp());
        if (resp != null) {
            return resp;
        }
        return null;
    }

    /**
     * Uses the app logo when jumpIcon is empty; otherwise it loads the icon as a thumbnail. Any
     * failure while loading or sharing returns false.
     */
    public static boolean shareInvite(InviteFriendInitResp invite) {
        boolean sharedToWechat = false;

        if (TextUtils.isEmpty(invite.jumpIcon)) {
            sharedToWechat = WechatManager.getInstance().shareWebpageResId(InviteFriendApi.buildInviteUrl(invite.jumpUrl), false, R.mipmap.logo, invite.jumpTitle, invite.jumpContent);
        } else {
            try {
                // submit().get() blocks the calling thread until Glide has downloaded and decoded
                // the image.
                Bitmap thumbBmp = Glide.with(AppContextHolder.appContext).asBitmap().load(invite.jumpIcon).submit().get();
                sharedToWechat = WechatManager.getInstance().shareWebpageBitmap(InviteFriendApi.buildInviteUrl(invite.jumpUrl), false, thumbBmp, invite.jumpTitle, invite.jumpContent);
            } catch (Exception e) {
                e.printStackTrace();
                sharedToWechat = false;
            }
        }
        return sharedToWechat;
    }

}
