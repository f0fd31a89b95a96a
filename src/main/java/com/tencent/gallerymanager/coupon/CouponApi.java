/*
 * Wraps the coupon requests sent through SharkSender and the local checks that decide when to send
 * them. Each request gets a mobileInfo built from the Shark GUID and is sent synchronously under
 * its own command number, except readAllCoupons and requestStorageTestAsync, which do not block.
 * The eligibility helpers need a logged-in account and read per-account integer bits and a boolean
 * from PrefStore. Some also work out how full the account's storage is before asking the server
 * for a coupon list of a given event type. Clipboard helpers supply the copied text that
 * checkCoupon scans with a regex kept in preferences.
 */
package com.tencent.gallerymanager.coupon;

import BELNONOR.CheckCouponNewReq;
import BELNONOR.CheckCouponNewResp;
import BELNONOR.CouponInfo;
import BELNONOR.CouponResponseInfo;
import BELNONOR.GetCouponListReq;
import BELNONOR.GetCouponListResp;
import BELNONOR.GetCouponReq;
import BELNONOR.GetCouponResp;
import BELNONOR.GetStorageTestReq;
import BELNONOR.GetStorageTestResp;
import BELNONOR.GetUnReadCouponReq;
import BELNONOR.GetUnReadCouponResp;
import BELNONOR.ReadCouponReq;
import BELNONOR.ReadCouponResp;
import BELNONOR.UseCouponNewReq;
import BELNONOR.UseCouponNewResp;

import android.content.Context;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.net.http.ResponseCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CouponApi {
    /**
     * Returns true once the stored integer reaches 3; a missing value reads as 0, so the tip stays
     * hidden until it is written.
     */
    public static boolean shouldShowCouponTip() {
        int launchCount = PrefStore.getInstance().getInt("", 0);
        return launchCount >= 3;
    }

    /**
     * Returns the event-type 9 list only for a logged-in account with neither bit 1 nor bit 8 set;
     * otherwise it returns null without sending a request.
     */
    public static GetCouponListResp getCouponListType9() {
        AccountInfoManager accountInfoManager = AccountInfoManager.getInstance();
        if (!accountInfoManager.isLoggedIn()) {
            return null;
        }
        if (hasFlagBit1(accountInfoManager.getLoginAccount()) || hasFlagBit8(accountInfoManager.getLoginAccount())) {
            return null;
        }
        GetCouponListResp resp = CouponApi.getCouponList(9);
        // A response counts only if it succeeded, holds at least one coupon and echoes the same
        // event type back; anything else gives null.
        if (resp == null || resp.retcode != 0 || resp.couponList.size() <= 0 || resp.eventType != 9) {
            return null;
        }
        return resp;
    }

    /**
     * Returns the event-type 10 list for a logged-in account without bit 1 or bit 2 set, and only
     * when storage is more than 60% used.
     */
    public static GetCouponListResp getCouponListType10() {
        AccountInfoManager accountInfoManager = AccountInfoManager.getInstance();
        if (!accountInfoManager.isLoggedIn()) {
            return null;
        }
        if (hasFlagBit1(accountInfoManager.getLoginAccount()) || hasFlagBit2(accountInfoManager.getLoginAccount())) {
            return null;
        }
        long spaceLimit = accountInfoManager.getLastSpaceTime();
        // Integer percentage of getSpaceUsed over getLastSpaceTime. For example, 650 over 1000
        // gives 65, which passes the check below, while 600 gives exactly 60 and is rejected. A
        // zero divisor yields 0, so no request is sent.
        long spaceUsed = spaceLimit == 0 ? 0 : accountInfoManager.getSpaceUsed() * 100 / spaceLimit;
        if (spaceUsed <= 60) {
            return null;
        }

        GetCouponListResp resp = CouponApi.getCouponList(10);
        if (resp == null || resp.retcode != 0 || resp.couponList.size() <= 0 || resp.eventType != 10) {
            return null;
        }
        return resp;
    }

    /**
     * Overwrites the primary clip only when one exists, which keeps a coupon string from being
     * detected again.
     */
    public static void clearClipboard() {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) AppContextHolder.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            clipboard.setText("");
        }
    }

    /**
     * Finds the first match of the stored coupon regex in copiedText and asks the server to check
     * it. It returns null for empty text or when nothing matches.
     */
    public static CheckCouponNewResp checkCoupon(String copiedText, boolean isCheckMobile) {
        if (TextUtils.isEmpty(copiedText)) {
            return null;
        }
        String couponPattern = PrefStore.getInstance().getString("COU_REG_STR", "");
        // An invalid stored regex makes Pattern.compile throw PatternSyntaxException, and that
        // exception is not caught here.
        String couponCode = extractCouponCode(copiedText, couponPattern);
        if (TextUtils.isEmpty(couponCode)) {
            return null;
        }

        CheckCouponNewReq req = new CheckCouponNewReq();
        req.mobileInfo = DeviceInfoUtil.getCouponMobileInfo(SharkNetworkManager.getInstance().getGuid());
        req.couponString = couponCode;
        req.couponId = 0;
        req.isCheckMobile = isCheckMobile;
        // Unlike the use and get calls, the response is returned without checking retcode, so
        // callers must inspect it themselves.
        CheckCouponNewResp resp = SharkSender.sendData(7557, req, new CheckCouponNewResp());
        if (resp != null) {
            return resp;
        }
        return null;
    }

    /**
     * Redeems a coupon by id and code. The device info comes from getMobileInfo, not
     * getCouponMobileInfo. Returns null unless retcode is 0.
     */
    public static UseCouponNewResp useCoupon(int couponId, String couponCode) {
        UseCouponNewReq req = new UseCouponNewReq();
        req.mobileInfo = DeviceInfoUtil.getMobileInfo(SharkNetworkManager.getInstance().getGuid());
        req.couponId = couponId;
        req.couponCode = couponCode;
        UseCouponNewResp resp = SharkSender.sendData(7558, req, new UseCouponNewResp());
        if (resp != null && resp.retcode == 0) {
            return resp;
        }
        return null;
    }

    /**
     * Same command as useCoupon, but only couponString is set, so couponId and couponCode keep the
     * request object's defaults.
     */
    public static UseCouponNewResp useCouponByString(String couponString) {
        UseCouponNewReq req = new UseCouponNewReq();
        req.mobileInfo = DeviceInfoUtil.getMobileInfo(SharkNetworkManager.getInstance().getGuid());
        req.couponString = couponString;
        UseCouponNewResp resp = SharkSender.sendData(7558, req, new UseCouponNewResp());
        if (resp != null && resp.retcode == 0) {
            return resp;
        }
        return null;
    }

    /**
     * Looks at the event-type 7 list and considers only its first entry.
     */
    public static CouponResponseInfo fetchPendingCoupon() {
        GetCouponListResp resp = CouponApi.getCouponList(7);
        if (resp == null || resp.retcode != 0) {
            return null;
        }
        if (resp.couponList.size() <= 0 || resp.eventType != 7) {
            return null;
        }

        // only the first coupon of the list is considered
        Iterator<CouponResponseInfo> iterator = resp.couponList.iterator();
        if (iterator.hasNext()) {
            CouponResponseInfo responseInfo = iterator.next();
            CouponInfo info = responseInfo.couponInfo;
            int status = info.status;
            // Status 0 triggers a second request for full details, status 1 returns the list entry
            // as it is, and any other status gives null.
            if (status == 0) {
                CouponResponseInfo detailInfo = CouponApi.getCouponInfo(info.couponCode, info.couponId);
                return detailInfo;
            } else if (status == 1) {
                return responseInfo;
            }
        }
        return null;
    }

    /**
     * Returns the primary clip's text, or null when the service is missing, there is no clip, the
     * text is empty, or reading it throws.
     */
    public static String getClipboardText(Context context) {
        android.content.ClipboardManager mClipboardManager = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (mClipboardManager == null || !mClipboardManager.hasPrimaryClip()) {
            return null;
        }
        try {
            CharSequence charSequence = mClipboardManager.getText();
            if (!TextUtils.isEmpty(charSequence)) {
                return charSequence.toString();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fetches a single coupon's details, returning the inner couponInfo only when retcode is 0.
     */
    public static CouponResponseInfo getCouponInfo(String couponCode, int couponId) {
        GetCouponReq req = new GetCouponReq();
        req.mobileInfo = DeviceInfoUtil.getCouponMobileInfo(SharkNetworkManager.getInstance().getGuid());
        req.couponCode = couponCode;
        req.couponId = couponId;
        GetCouponResp resp = SharkSender.sendData(7554, req, new GetCouponResp());
        if (resp != null && resp.retcode == 0) {
            return resp.couponInfo;
        }
        return null;
    }

    /**
     * Same command as getCouponInfo, but it also sends couponString.
     */
    public static CouponResponseInfo getCouponInfoByString(String couponCode, int couponId, String couponString) {
        GetCouponReq req = new GetCouponReq();
        req.mobileInfo = DeviceInfoUtil.getCouponMobileInfo(SharkNetworkManager.getInstance().getGuid());
        req.couponCode = couponCode;
        req.couponId = couponId;
        req.couponString = couponString;
        GetCouponResp resp = SharkSender.sendData(7554, req, new GetCouponResp());
        if (resp != null && resp.retcode == 0) {
            return resp.couponInfo;
        }
        return null;
    }

    /**
     * Returns the raw response, which may be null or have a failing retcode. Each caller validates
     * retcode, list size and the echoed eventType.
     */
    public static GetCouponListResp getCouponList(int eventType) {
        GetCouponListReq req = new GetCouponListReq();
        req.mobileInfo = DeviceInfoUtil.getCouponMobileInfo(SharkNetworkManager.getInstance().getGuid());
        req.eventType = eventType;

        GetCouponListResp resp = SharkSender.sendData(7553, req, new GetCouponListResp());
        return resp;
    }

    /**
     * Returns the server's unread coupon codes, or null on failure.
     */
    public static List<String> getUnreadCouponCodes() {
        GetUnReadCouponReq req = new GetUnReadCouponReq();
        req.mobileInfo = DeviceInfoUtil.getCouponMobileInfo(SharkNetworkManager.getInstance().getGuid());
        GetUnReadCouponResp resp = SharkSender.sendData(7556, req, new GetUnReadCouponResp());
        if (resp != null && resp.retcode == 0) {
            return resp.unReadCouponCodeList;
        }
        return null;
    }

    /**
     * Offers a one-time coupon to a logged-in account whose storage is at least 98% used and that
     * has not claimed one before.
     */
    public static CouponResponseInfo claimUsageCoupon() {
        AccountInfoManager accountInfoManager = AccountInfoManager.getInstance();
        if (!accountInfoManager.isLoggedIn()) {
            return null;
        }
        if (hasClaimedCoupon(accountInfoManager.getLoginAccount())) {
            return null;
        }
        long spaceLimit = accountInfoManager.getLastSpaceTime();
        // Same percentage rule as getCouponListType10, but the threshold is inclusive: 980 of 1000
        // gives 98 and passes, 979 gives 97 and does not.
        long spaceUsed = spaceLimit == 0 ? 0 : accountInfoManager.getSpaceUsed() * 100 / spaceLimit;
        if (spaceUsed < 98) {
            return null;
        }

        GetCouponListResp resp = CouponApi.getCouponList(6);
        if (resp == null || resp.retcode != 0) {
            return null;
        }
        if (resp.couponList.size() <= 0 || resp.eventType != 6) {
            return null;
        }
        // Only the first entry with status 0 is acted on. The method returns after that entry even
        // if its detail request fails, so later entries are never tried.
        for (CouponResponseInfo info : resp.couponList) {
            CouponInfo couponInfo = info.couponInfo;
            int status = couponInfo.status;
            if (status == 0) {
                CouponResponseInfo couponResponseInfo = CouponApi.getCouponInfo(couponInfo.couponCode, couponInfo.couponId);
                if (couponResponseInfo != null) {
                    // The flag is stored only when details were fetched, which makes
                    // hasClaimedCoupon block later claims for this account.
                    PrefStore.getInstance().putBooleanValue(accountInfoManager.getLoginAccount() + "", true);
                }
                return couponResponseInfo;
            }
        }

        return null;
    }

    /**
     * Blocking version of the storage-test request; it returns whatever sendData gives back, which
     * may be null.
     */
    public static GetStorageTestResp getStorageTest() {
        GetStorageTestReq req = new GetStorageTestReq();
        req.mobileInfo = DeviceInfoUtil.getCouponMobileInfo(SharkNetworkManager.getInstance().getGuid());
        return SharkSender.sendData(7624, req, new GetStorageTestResp());
    }

    /**
     * Sends the same storage-test request without blocking and hands the outcome to callback.
     */
    public static void requestStorageTestAsync(ResponseCallback callback) {
        GetStorageTestReq req = new GetStorageTestReq();
        req.mobileInfo = DeviceInfoUtil.getCouponMobileInfo(SharkNetworkManager.getInstance().getGuid());
        SharkSender.sendDataAsync(7624, req, new GetStorageTestResp(), callback);
    }

    /**
     * Reads the boolean that claimUsageCoupon writes; it defaults to false.
     */
    public static boolean hasClaimedCoupon(String loginAccount) {
        return PrefStore.getInstance().getBoolean(loginAccount + "", false);
    }

    /**
     * Tests the bit with value 8 (1 << 3) of the account's stored integer; a missing value reads
     * as 0, so the result is false.
     */
    public static boolean hasFlagBit8(String loginAccount) {
        int couponBits = PrefStore.getInstance().getInt(loginAccount + "", 0);
        return ((couponBits & (1 << 3)) > 0);
    }

    /**
     * Tests the bit with value 2 (1 << 1) of the same stored integer.
     */
    public static boolean hasFlagBit2(String loginAccount) {
        int couponBits = PrefStore.getInstance().getInt(loginAccount + "", 0);
        return ((couponBits & (1 << 1)) > 0);
    }

    /**
     * Tests the bit with value 1 (1 << 0) of the same stored integer.
     */
    public static boolean hasFlagBit1(String loginAccount) {
        int couponBits = PrefStore.getInstance().getInt(loginAccount + "", 0);
        return ((couponBits & (1 << 0)) > 0);
    }

    /**
     * Returns the first regex match anywhere in contentStr, not a full-string match, or null when
     * nothing matches.
     */
    private static String extractCouponCode(String contentStr, String couponPattern) {
        if (TextUtils.isEmpty(contentStr)) {
            return null;
        }
        Pattern pattern = Pattern.compile(couponPattern);
        Matcher matcher = pattern.matcher(contentStr);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    /**
     * Runs on the common thread pool under the task name "readCouponAll". The response is ignored,
     * so the caller gets no result or error.
     */
    public static void readAllCoupons() {
        ThreadPoolManager.getInstance().submitCommon(() -> {
            ReadCouponReq req = new ReadCouponReq();
            req.mobileInfo = DeviceInfoUtil.getCouponMobileInfo(SharkNetworkManager.getInstance().getGuid());
            SharkSender.sendData(7555, req, new ReadCouponResp());
        }, "readCouponAll");
    }
}
