/*
 * Account helpers for the login screen and membership. checkExpiredVip runs on a worker thread. It
 * refreshes the profile, takes the latest purchase expiry and turns it into days left, and keeps
 * the last non-zero VIP level and a per-account "already noticed" flag in PrefStore. From these it
 * decides whether to show an expiring or expired dialog, and then posts that dialog to the main
 * thread. readSavedLoginType and saveLoginType read and write the login type as text in a file
 * named login.cfg. syncLoginHistory fills that file from the server's login history only when no
 * one is logged in and no type is saved yet. showJumpToCloudDialog and getVipNotifyType are
 * separate helpers that depend only on AccountInfoManager and ShareSpaceManager.
 */
package com.tencent.gallerymanager.ui.main.account.login;

import BELNONOR.CouponInfo;
import BELNONOR.CouponResponseInfo;
import BELNONOR.GetCouponListResp;
import BELNONOR.GetLoginHistoryReq;
import BELNONOR.GetLoginHistoryResp;
import BELNONOR.LoginHistory;
import BELNONOR.LoginHistoryEntry;
import BELNONOR.LoginHistoryKey;
import BELNONOR.PurchasedProduct;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.coupon.CouponApi;
import com.tencent.gallerymanager.cloud.cache.StorageInfoFetcher2;
import com.tencent.gallerymanager.net.device.AccountProvider;
import com.tencent.gallerymanager.photobackup.sdk.object.ProfileHolder;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.CommonDialog;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceManager;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.MobileInfoFactory;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public class VipExpiryNotifier {

    /**
     * Returns true only when a dialog was shown. That needs a non-empty itemName, a QQ or WeChat
     * login, and a message template that formats without error. Both templates are filled with
     * nickname, itemName and nickname, in that order. A format failure is logged and leaves the
     * message null, so the method returns false. Both buttons run closeFunc when it is non-null.
     */
    public static boolean showJumpToCloudDialog(final Context context, final Class<? extends Activity> activity,
                                                final String overLoadTips, final String itemName,
                                                final String qqMessage, final String wxMessage,
                                                final Runnable closeFunc) {
        AccountInfoManager accountInfoManager = AccountInfoManager.getInstance();
        boolean isFlowShow = false;
        String message = null;
        if (!TextUtils.isEmpty(itemName)) {
            if (accountInfoManager.isQqLoggedIn()) {
                isFlowShow = true;
                String nickname = accountInfoManager.getNickname();
                try {
                    message = String.format(qqMessage, nickname, itemName, nickname);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (accountInfoManager.isWxLoggedIn()) {
                isFlowShow = true;
                String nickname = accountInfoManager.getNickname();
                try {
                    message = String.format(wxMessage, nickname, itemName, nickname);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (isFlowShow && !TextUtils.isEmpty(message)) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, activity);
            builder.setTitle(GalleryActionUtils.getStringRes(R.string.mmgr_jump_cloud_dialog_title));
            builder.setMessage(message);
            builder.setCanceledOnTouchOutside(false);
            builder.setNegativeButton(R.string.known, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (closeFunc != null) {
                        closeFunc.run();
                    }
                }
            });
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (closeFunc != null) {
                        closeFunc.run();
                    }
                }
            });

            // Touch-outside cancelling is turned off on the builder and again on the built dialog,
            // so only the two buttons close it.
            Dialog dialog = builder.createDialog(1);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns at once when no one is logged in or the account is in a share space. Otherwise all
     * the work runs on the shared thread pool, and only the final dialog is posted to the main
     * handler.
     */
    public static void checkExpiredVip() {
        if (!AccountInfoManager.getInstance().isLoggedIn()) {
            return;
        }
        if (!ShareSpaceManager.hasSpace()) {
            ThreadPoolManager.getInstance().submitLegacyCommon(() -> {


                //计算过期天数 然后更新状态
                AtomicInteger errorCode = new AtomicInteger();
                // errorCode is filled in by the query, so both a null profile and a non-zero code
                // stop the check before any stored state changes.
                ProfileHolder profileHolder = StorageInfoFetcher2.queryStorageInfo(MobileInfoFactory.buildAccountMobileInfo(AccountProvider.getAccountInfo()),
                        errorCode);
                if (profileHolder == null || errorCode.intValue() != 0) {
                    return;
                }
                // Runs before getVipLevel and getPurchasedProducts are read below, so that both
                // can reflect the new profile.
                AccountInfoManager.getInstance().updateFromProfile(profileHolder);
                boolean isFlowShow = false;
                long expire = 0;
                int day = -1;
                // day stays at -1 when there are no purchased products. The branches below treat
                // -1 as "no expiry known" rather than "expired".
                ArrayList<PurchasedProduct> purchasedProducts = PaymentManager.getInstance().getPurchasedProducts();
                if (purchasedProducts != null && purchasedProducts.size() > 0) {
                    //获取最大的一个天数
                    for (PurchasedProduct product : purchasedProducts) {
                        expire = Math.max(expire, product.expireDateV2);
                    }
                    // expireDateV2 is compared with seconds since the epoch, and the result is
                    // rounded up to whole days. For example, 90000 seconds left gives 90000 /
                    // 86400 ≈ 1.04, which rounds to 2. A past expiry gives a negative number,
                    // which is clamped to 0.
                    day = (int) Math.ceil(((double) expire - System.currentTimeMillis() / 1000) / (24 * 60 * 60));
                    if (day < 0)
                        day = 0;

                    PrefStore.getInstance().putIntValue("L_S_L_D" + AccountInfoManager.getInstance().getLoginAccount(), day);
                }

                int vipType = AccountInfoManager.getInstance().getVipLevel();
                int vipLevel;
                // A positive level is remembered per account. When the level is 0, the remembered
                // value is read and then cleared. This means the level from before an expiry is
                // seen only once, by the first check after it drops.
                if (vipType > 0) {
                    PrefStore.getInstance().putIntValue("L_I_V_T:" + AccountInfoManager.getInstance().getLoginAccount(), vipType);
                    vipLevel = vipType;
                } else {
                    vipLevel = PrefStore.getInstance().getInt("L_I_V_T:" + AccountInfoManager.getInstance().getLoginAccount(), 0);
                    PrefStore.getInstance().putIntValue("L_I_V_T:" + AccountInfoManager.getInstance().getLoginAccount(), 0);
                }
                //即将过期或者过期了
                if (day >= 0) {
                    // Fewer than 10 days left asks for a dialog only while the account is still a
                    // member and the notice flag is unset. With 10 or more days left, the flag is
                    // cleared so that the next approach to expiry is announced again.
                    if (day < 10) {
                        //判断之前是否已经提示过
                        boolean hasNoticeExpired = PrefStore.getInstance().getBoolean("N_E_T_S:" + AccountInfoManager.getInstance().getLoginAccount(), false);
                        if (vipLevel > 0 && vipType > 0 && !hasNoticeExpired)
                            isFlowShow = true;
                    } else {
                        PrefStore.getInstance().putBooleanValue("N_E_T_S:" + AccountInfoManager.getInstance().getLoginAccount(), false);
                    }
                } else {
                    // No products and a current level of 0, but a remembered level above 0, means
                    // membership has just lapsed. This is the one case where the expired notice is
                    // shown with no day count.
                    if (day == -1 && vipLevel > 0 && vipType == 0) {
                        isFlowShow = true;
                    }
                }
                int showReason = vipLevel;
                if (isFlowShow) {
                    //判断是否有券
                    boolean hasCoupon = false;
                    // Coupon list type 7 is queried. hasCoupon becomes true on the first coupon
                    // with cType 1 and status 1, and only that choice of dialog style depends on
                    // it.
                    int type = 7;
                    GetCouponListResp couponListResp = CouponApi.getCouponList(type);
                    // A null response or an empty list leaves hasCoupon false.
                    if (couponListResp != null && couponListResp.couponList.size() > 0) {
                        for (CouponResponseInfo couponResponseInfo : couponListResp.couponList) {
                            CouponInfo couponInfo = couponResponseInfo.couponInfo;
                            if (couponInfo.cType == 1 && couponInfo.status == 1) {
                                hasCoupon = true;
                                break;
                            }
                        }
                    }
                    // Copies into effectively final locals, since the lambda posted below can't
                    // capture the variables changed above.
                    boolean finalHasCoupon = hasCoupon;
                    int finalShowReason = showReason;
                    // Dialogs must be built on the main thread. If no activity is in front when
                    // the task runs, nothing is shown and the notice flag stays as it was.
                    AppManager.getInstance().getHandler().post(() -> {
                        final BaseFragmentActivity activity = ActivityStack.getInstance().getCurrentActivity();
                        if (activity == null) {
                            return;
                        }

                        String vipTypeStr = null;
                        // The level is tested as a bit set from the highest bit down, so the
                        // highest member bit picks the wording. For example, 24 (0x10 | 0x8) gives
                        // the super year member text.
                        if ((finalShowReason & 0x10) == 0x10) {
                            vipTypeStr = GalleryActionUtils.getStringRes(R.string.super_year_member);
                        } else if ((finalShowReason & 0x8) == 0x8) {
                            vipTypeStr = GalleryActionUtils.getStringRes(R.string.month_member);
                        } else if ((finalShowReason & 0x4) == 0x4) {
                            vipTypeStr = GalleryActionUtils.getStringRes(R.string.diamond_vip);
                        } else if ((finalShowReason & 0x2) == 0x2) {
                            vipTypeStr = GalleryActionUtils.getStringRes(R.string.gold_vip);
                        } else if ((finalShowReason & 0x1) == 0x1) {
                            vipTypeStr = GalleryActionUtils.getStringRes(R.string.vip);
                        }

                        String content = null;
                        // Read again at display time. A level of 0 picks the "has expired" text
                        // and clears the notice flag. Any other value picks the "near expiry" text
                        // and sets the flag, so checkExpiredVip won't show it again until the days
                        // left reach 10 or more.
                        int newVipLevel = AccountInfoManager.getInstance().getVipLevel();
                        //newVipLevel 为0 说明过期了
                        if (finalHasCoupon) {
                            if (newVipLevel == 0) {
                                content = String.format(GalleryActionUtils.getStringRes(R.string.you_vip_has_expired_with_coupon), vipTypeStr);
                                PrefStore.getInstance().putBooleanValue("N_E_T_S:" + AccountInfoManager.getInstance().getLoginAccount(), false);
                            } else {
                                content = String.format(GalleryActionUtils.getStringRes(R.string.you_vip_near_expired_with_coupon), vipTypeStr);
                                PrefStore.getInstance().putBooleanValue("N_E_T_S:" + AccountInfoManager.getInstance().getLoginAccount(), true);
                            }
                            // Coupon style: the first button opens the pay or storage page and
                            // records two report items, while the second button and the cancel
                            // listener do nothing.
                            CommonDialog.show(activity, GalleryActionUtils.getStringRes(R.string.vip_expired_tips),
                                    content, GalleryActionUtils.getStringRes(R.string.str_qq_vip_gift_pay_now), GalleryActionUtils.getStringRes(R.string.str_qq_vip_gift_i_know),
                                    R.mipmap.dialog_image_type_star, (dialog, which) -> {
                                        GalleryActionUtils.openVipPayOrStorage(activity, "expired_dialog");
                                        ReportFacade.addItem(81301);
                                        ReportFacade.addItem(81417);
                                    }, (dialog, which) -> {

                                    }, dialog -> {

                                    });
                        } else {
                            // Same texts and flag rules as the coupon branch, shown through the
                            // common dialog builder instead.
                            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
                            if (newVipLevel == 0) {
                                content = String.format(GalleryActionUtils.getStringRes(R.string.you_vip_has_expired), vipTypeStr);
                                PrefStore.getInstance().putBooleanValue("N_E_T_S:" + AccountInfoManager.getInstance().getLoginAccount(), false);
                            } else {
                                content = String.format(GalleryActionUtils.getStringRes(R.string.you_vip_near_expired), vipTypeStr);
                                PrefStore.getInstance().putBooleanValue("N_E_T_S:" + AccountInfoManager.getInstance().getLoginAccount(), true);
                            }

                            builder.setTitle(GalleryActionUtils.getStringRes(R.string.vip_expired_tips));
                            builder.setMessage(content);
                            builder.setNegativeButton(GalleryActionUtils.getStringRes(R.string.str_qq_vip_gift_pay_now), (dialog, which) -> {
                                GalleryActionUtils.openVipPayOrStorage(activity, "expired_dialog");
                                ReportFacade.addItem(81301);
                                ReportFacade.addItem(81417);
                            });
                            builder.setPositiveButton(GalleryActionUtils.getStringRes(R.string.str_qq_vip_gift_i_know), (dialog, which) -> {

                            });
                            builder.createDialog(2).show();
                        }
                        // Written every time a dialog is shown, followed by two report items.
                        PrefStore.getInstance().putIntValue("N_S_V_E_T:" + AccountInfoManager.getInstance().getLoginAccount(), 0);
                        ReportFacade.addItem(81300);
                        ReportFacade.addItem(81416);
                    });
                }

            });
        }
    }

    /**
     * Path of a file under the app's storage root that holds the saved login type as decimal text.
     */
    private static String getLoginCfgPath() {
        return StoragePaths.getRootDir() + File.separator + "login.cfg";
    }

    /**
     * Returns -1 when the file is missing. The empty catch also turns a read failure or unparsable
     * text into -1 through the initial value.
     */
    public static int readSavedLoginType() {
        int savedLoginType = -1;
        try {
            String path = getLoginCfgPath();
            File loginCfgFile = new File(path);
            if (!loginCfgFile.exists()) {
                return -1;
            }
            byte[] data = FileUtils.readFileBytes(loginCfgFile);
            String strType = new String(data);
            savedLoginType = Integer.parseInt(strType);
        } catch (Exception e) {
        }
        return savedLoginType;
    }

    /**
     * Overwrites the file with the number's decimal text. Failures are only logged.
     */
    public static void saveLoginType(int loginTypeToSave) {
        try {
            String str = "" + loginTypeToSave;
            File loginCfgFile = new File(getLoginCfgPath());
            FileUtils.writeBytesToFile(loginCfgFile, str.getBytes(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the VIP expiry day count only when the VIP status is 2, the account is a share space
     * master or has no share space, and the space-used value is greater than getLastSpaceTime().
     * Otherwise it returns -1.
     */
    public static int getVipNotifyType() {
        AccountInfoManager accountMgr = AccountInfoManager.getInstance();
        if (accountMgr.getVipStatus() == 2) {
            boolean isFlowShow = ShareSpaceManager.isMaster() || !ShareSpaceManager.hasSpace();
            if (isFlowShow && accountMgr.getSpaceUsed() > accountMgr.getLastSpaceTime()) {
                return accountMgr.getVipExpireDays();
            }
        }
        return -1;
    }

    /**
     * Writes only when nothing is saved yet (savedLoginType is -1). Login type 4 is stored as 0
     * and 3 as 1, and any other type is not saved.
     */
    private static void saveMappedLoginType(int loginType, int savedLoginType) {
        if (savedLoginType == -1) {
            int mappedLoginType = -1;
            switch (loginType) {
                case 4:
                    mappedLoginType = 0;
                    break;
                case 3:
                    mappedLoginType = 1;
                    break;
            }
            if (mappedLoginType != -1) {
                saveLoginType(mappedLoginType);
            }
        }
    }

    /**
     * Runs on the thread pool, since SharkSender.sendData is used for a blocking call that returns
     * the response object. It stops early when someone is logged in or a login type is already
     * saved, so it fills the file at most once before the first write.
     */
    public static void syncLoginHistory() {
        ThreadPoolManager.getInstance()
                .submitLegacyCommon(new Runnable() {
                    public void run() {
                        if (AccountInfoManager.getInstance().isLoggedIn()) {
                            return;
                        }
                        int savedLoginType = readSavedLoginType();
                        if (savedLoginType != -1) {
                            return;
                        }
                        // The IMSI is read only after DeviceInfo2.hasAgreed(). Otherwise tid is
                        // empty and no request is sent.
                        String tid = DeviceInfo2.hasAgreed()
                                ? DeviceInfo2.getImsi(AppContextHolder.appContext) : "";
                        if (!TextUtils.isEmpty(tid)) {
                            GetLoginHistoryReq oReq = new GetLoginHistoryReq();
                            LoginHistoryKey oKey = new LoginHistoryKey();
                            // The request carries a single key of type 2 holding the IMSI.
                            oKey.loginHistoryKeyType = 2;
                            oKey.loginHistoryKey = tid;
                            if (oReq.vecLoginHistoryKey == null) {
                                oReq.vecLoginHistoryKey =
                                        new ArrayList();
                            }
                            oReq.vecLoginHistoryKey
                                    .add(oKey);
                            GetLoginHistoryResp oResp =
                                    (GetLoginHistoryResp) SharkSender.sendData(
                                            7530, oReq,
                                            new GetLoginHistoryResp());
                            if (oResp != null && oResp.retCode == 0 &&
                                    oResp.vecLoginHistory != null &&
                                    oResp.vecLoginHistory
                                            .size() > 0) {
                                Iterator historyIterator =
                                        oResp.vecLoginHistory.iterator();
                                while (historyIterator.hasNext()) {
                                    LoginHistory pHistory =
                                            (LoginHistory) historyIterator.next();
                                    // Only the first history whose key type and value match the
                                    // request is used, and the loop breaks on it even if it has no
                                    // entries.
                                    if (pHistory != null &&
                                            pHistory.loginHistoryKey != null &&
                                            pHistory.loginHistoryKey
                                                    .loginHistoryKeyType ==
                                                    2 &&
                                            tid.equals(
                                                    pHistory.loginHistoryKey.loginHistoryKey)) {
                                        if (pHistory.vecLoginHistoryEntry !=
                                                null &&
                                                pHistory.vecLoginHistoryEntry
                                                        .size() >
                                                        0) {
                                            // Only the first entry of that history is used to pick
                                            // the login type.
                                            LoginHistoryEntry pEntry =
                                                    (LoginHistoryEntry) pHistory.vecLoginHistoryEntry
                                                            .get(
                                                                    0);
                                            if (pEntry != null) {
                                                // savedLoginType is always -1 here because of the
                                                // early return above, so the mapping guard passes.
                                                saveMappedLoginType(
                                                        pEntry.loginType,
                                                        savedLoginType);
                                            }
                                        }
                                        break;
                                    }
                                }

                            }
                        }
                    }
                });
    }
}
