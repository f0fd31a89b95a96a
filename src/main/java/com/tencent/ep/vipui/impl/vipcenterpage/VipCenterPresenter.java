/*
 * Builds the VIP center's tab models from a VIPCenterConfig and the current account, fills in
 * membership state, and pushes the result to a VipHeaderView. refresh queries membership with
 * flags taken from showFlags, falls back to the provider's stored info on failure, loads nickname
 * and face, and optionally fetches privilege packs. refreshWithPrivileges instead fills membership
 * inside buildTabs from getVipInfoForAccount. buildTabs yields exactly two tabs, normal then
 * secondary, and applyPrivilege writes checked, enabled, visible, timestamp and text on their
 * product items. Static helpers format expiry dates and order app lists.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;
import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import com.tencent.ep.vip.api.privilegenew.PrivilegePackApi;
import com.tencent.ep.vipui.api.page.AccountBannerInfo;
import com.tencent.ep.vipui.api.page.ProductListener;
import com.tencent.ep.vipui.api.page.VIPCenterConfig;
import com.tencent.ep.vipui.api.view.ProductItem;

import app.service.ServiceManager;
import app.sdk.core.common.service.contract.image.ImageLoader;
import vip.info.AccountInfoHelper;
import vip.info.SVipInfo;
import vip.info.VIPInfo;
import vip.info.VIPPlusInfo;
import vip.info.VipInfoProvider;
import vip.pay.core.VipManager;
import app.privilege.config.AppModel;
import app.privilege.config.PrivilegeConfig;
import vip.pay.PackageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class VipCenterPresenter {

    private static final String TAG = "VIP-" + VipCenterPresenter.class.getSimpleName();
    /**
     * Receives the built tabs, the header nickname and face, privilege packs and detail requests.
     */
    private VipHeaderView handler;
    // bit 1: query VIP, bit 4: query VIP Plus and load privilege packs
    private int showFlags = 6;
    /**
     * Optional callback told about refreshes, item clicks and exposures; every use checks it for
     * null first.
     */
    private ProductListener page;

    public VipCenterPresenter(VipHeaderView handler) {
        this.handler = handler;
    }

    /**
     * Takes seconds since the epoch, scales them to milliseconds and formats in the fixed GMT+08
     * zone, whatever the device zone is. Example: 0 gives 1970/01/01, since epoch midnight UTC is
     * 08:00 in that zone. A new formatter is made per call, so no SimpleDateFormat state is shared
     * between threads.
     */
    public static String formatDate(long ts) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String date = sdf.format(new Date(ts * 1000));
        return date;
    }


    /**
     * Builds the normal tab with a primary item of index 1 and a secondary item of index 3, and
     * the secondary tab with one primary item of index 2. These indexes are the ones later passed
     * to showPrivilegeDetail. Positive clicks call refresh on the matching pay product. When
     * privileging is true and the account is logged in, membership is applied here from
     * getVipInfoForAccount.
     */
    private List<VipCenterTabModel> buildTabs(VIPCenterConfig config, MainAccountInfo accountInfo, boolean privileging) {
        VipCenterTabModel tab1 = new VipCenterTabModel();
        tab1.isSecondary = false;
        tab1.title = config.showConfig.getHeaderConfig().getTitle();
        tab1.level = config.showConfig.getHeaderConfig().getType();
        tab1.subtitle = config.showConfig.getHeaderConfig().getHint();
        tab1.loaded = config.showConfig.getHeaderConfig().isVisible();
        tab1.order = config.showConfig.getTopMargin();



        tab1.primaryItem = new ProductItem();
        tab1.primaryItem.index = 1;
        tab1.primaryItem.pageConfig = config.showConfig.getHeaderConfig();
        // The first and third groups are optional; without them the items keep their default type
        // and product.
        if (config.payConfig.getFirstGroup() != null) {
            tab1.primaryItem.type = config.payConfig.getFirstGroup().getIndex();
            tab1.primaryItem.product = config.payConfig.getFirstGroup();
        }
        tab1.primaryItem.positiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.payConfig.getPrimaryProduct().refresh();
            }
        };
        // Default text, overwritten by applyPrivilege once membership is known.
        tab1.primaryItem.text = "未开通";
        tab1.primaryItem.payListener = config.payConfig.getPrimaryProduct();

        tab1.secondaryItem = new ProductItem();
        tab1.secondaryItem.index = 3;
        tab1.secondaryItem.pageConfig = config.showConfig.getBottomConfig();
        if (config.payConfig.getThirdGroup() != null) {
            tab1.secondaryItem.type = config.payConfig.getThirdGroup().getIndex();
            tab1.secondaryItem.product = config.payConfig.getThirdGroup();
        }
        tab1.secondaryItem.positiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.payConfig.getExtraProduct().refresh();
            }
        };

        tab1.secondaryItem.text = "未开通";
        tab1.secondaryItem.payListener = config.payConfig.getExtraProduct();


        List<VipCenterTabModel> tabs = new ArrayList<>();
        tabs.add(tab1);

        VipCenterTabModel tab2 = new VipCenterTabModel();
        tab2.isSecondary = true;
        tab2.order = config.showConfig.getTopMargin();
        tab2.title = config.showConfig.getFooterConfig().getTitle();
        tab2.level = config.showConfig.getFooterConfig().getType();
        tab2.subtitle = config.showConfig.getFooterConfig().getHint();
        tab2.loaded = config.showConfig.getFooterConfig().isVisible();

        tab2.primaryItem = new ProductItem();
        tab2.primaryItem.index = 2;
        tab2.primaryItem.pageConfig = config.showConfig.getFooterConfig();
        tab2.primaryItem.type = config.payConfig.getSecondGroup().getIndex();
        tab2.primaryItem.text = "未开通";
        tab2.primaryItem.positiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.payConfig.getSecondaryProduct().refresh();
            }
        };
        tab2.primaryItem.payListener = config.payConfig.getSecondaryProduct();

        tab2.primaryItem.product = config.payConfig.getSecondGroup();

        tabs.add(tab2);
        // Logged-out accounts get no highlight and no membership state; the listener is told to
        // refresh instead.
        if (!isLoggedIn(accountInfo)) {
            if (page != null) {
                page.onRefresh();
            }
        } else {
            tab1.primaryItem.highlighted = true;
            tab1.secondaryItem.highlighted = true;
            tab2.primaryItem.highlighted = true;
            if (privileging) {
                VIPInfo vipInfo = VipInfoProvider.getVipInfoForAccount(accountInfo);
                applyPrivilege(vipInfo, tab1, tab2, config);
                if (page != null) {
                    page.onItemClick(vipInfo);
                }
            }
        }

        // Negative clicks open the detail only while the product reports isLoading() as true;
        // otherwise they do nothing.
        tab1.primaryItem.negativeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!config.payConfig.getPrimaryProduct().isLoading()) {
                    return;
                }
                handler.showPrivilegeDetail(1, config.payConfig.getPrimaryProduct());
            }
        };
        tab1.secondaryItem.negativeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!config.payConfig.getExtraProduct().isLoading()) {
                    return;
                }
                handler.showPrivilegeDetail(3, config.payConfig.getExtraProduct());
            }
        };
        tab2.primaryItem.negativeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!config.payConfig.getSecondaryProduct().isLoading()) {
                    return;
                }
                handler.showPrivilegeDetail(2, config.payConfig.getSecondaryProduct());
            }
        };
        return tabs;
    }

    /**
     * Writes membership into the three items. Plain VIP is memberStatus 1, VIP Plus is
     * memberStatus 2 on the first VIPPlusInfo, and SVIP is memberStatus 1 on the first SVipInfo.
     * All checked flags follow plain VIP and all enabled flags follow VIP Plus, while only the
     * normal tab's secondary visibility follows SVIP. Each text becomes validUntilText for an
     * active membership, one fixed label when an expiry above 0 exists, and another otherwise. A
     * null vipInfo leaves every flag false with the last label.
     */
    private void applyPrivilege(VIPInfo vipInfo, VipCenterTabModel tab1, VipCenterTabModel tab2, VIPCenterConfig config) {
        boolean vip = vipInfo != null && vipInfo.memberStatus == 1;
        tab1.primaryItem.checked = vip;
        if (vip) {
            // The icon resource for both primary items comes from buyAccountType only when plain
            // VIP is active; otherwise they keep what buildTabs left.
            tab1.primaryItem.timestamp = vipInfo.expireTime;
            tab1.primaryItem.text = validUntilText(vipInfo.expireTime);
            tab1.primaryItem.iconRes = vipInfo.buyAccountType;
            tab2.primaryItem.iconRes = vipInfo.buyAccountType;
        } else {
            if (vipInfo != null && vipInfo.expireTime > 0) {
                tab1.primaryItem.text = "已过期";
            } else {
                tab1.primaryItem.text = "未开通";
            }
        }
        VIPPlusInfo vipPlusInfo = null;
        // Only the first list entry is considered, and an empty or null list counts as no
        // membership.
        if (vipInfo != null && vipInfo.vipPlusInfoList != null && vipInfo.vipPlusInfoList.size() > 0) {
            vipPlusInfo = vipInfo.vipPlusInfoList.get(0);
        }
        boolean plusVip = vipPlusInfo != null && vipPlusInfo.memberStatus == 2;
        tab2.primaryItem.checked = vip;
        tab1.primaryItem.enabled = plusVip;
        tab2.primaryItem.enabled = plusVip;
        if (plusVip) {
            tab2.primaryItem.timestamp = vipPlusInfo.expireTime;
            tab2.primaryItem.text = validUntilText(vipPlusInfo.expireTime);
        } else {
            if (vipPlusInfo != null && vipPlusInfo.expireTime > 0) {
                tab2.primaryItem.text = "已过期";
            } else {
                tab2.primaryItem.text = "未开通";
            }
        }
        SVipInfo sVipInfo = null;
        if (vipInfo != null && vipInfo.sVipInfoList != null && vipInfo.sVipInfoList.size() > 0) {
            sVipInfo = vipInfo.sVipInfoList.get(0);
        }
        boolean sVip = sVipInfo != null && sVipInfo.memberStatus == 1;

        tab1.secondaryItem.checked = vip;
        tab1.secondaryItem.enabled = plusVip;
        tab1.secondaryItem.visible = sVip;


        if (sVip) {
            tab1.secondaryItem.timestamp = sVipInfo.expireTime;
            tab1.secondaryItem.text = validUntilText(sVipInfo.expireTime);
        } else {
            if (sVipInfo != null && sVipInfo.expireTime > 0) {
                tab1.secondaryItem.text = "已过期";
            } else {
                tab1.secondaryItem.text = "未开通";
            }
        }
    }


    /**
     * Example: ts 0 gives the fixed prefix followed by 1970/01/01.
     */
    public static String validUntilText(long ts) {
        return "有效期至" + formatDate(ts);
    }

    /**
     * Sorts in place: the host app's own package comes first, then installed apps before
     * not-installed ones, and all other pairs compare as 0. Collections.sort is stable, so tied
     * apps keep their existing order. Each comparison looks up the package name and install state
     * again.
     */
    public static void sortApps(PrivilegeConfig privilegeConfig) {
        Collections.sort(privilegeConfig.appModels, new Comparator<AppModel>() {
            @Override
            public int compare(AppModel o1, AppModel o2) {
                boolean isOwnApp1 = PackageUtils.getPackageName(VipManager.getInstance().getAppContext()).equals(o1.packageName);
                boolean isOwnApp2 = PackageUtils.getPackageName(VipManager.getInstance().getAppContext()).equals(o2.packageName);
                if (!isOwnApp1 && isOwnApp2) {
                    return 1;
                } else if (isOwnApp1 && !isOwnApp2) {
                    return -1;
                }

                boolean isInstall1 = PackageUtils.isInstalled(VipManager.getInstance().getAppContext(), o1.packageName);
                boolean isInstall2 = PackageUtils.isInstalled(VipManager.getInstance().getAppContext(), o2.packageName);
                if (!isInstall1 && isInstall2) {
                    return 1;
                } else if (isInstall1 && !isInstall2) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Sets the nickname, then the face from raw bytes if present, else from faceUrl; with neither,
     * the face is left as it was. A missing provider or provider info skips everything, including
     * the nickname.
     */
    private void loadHeaderImage(VIPCenterConfig config, MainAccountInfo accountInfo) {
        if (config.vipProvider == null) {
            return;
        }
        AccountBannerInfo providerInfo = config.vipProvider.getProvider();
        if (providerInfo == null) {
            return;
        }
        handler.setNickname(providerInfo.nickname);
        if (providerInfo.faceData != null) {
            handler.setFace(decodeBytes(providerInfo.faceData));
            return;
        }
        if (!TextUtils.isEmpty(providerInfo.faceUrl)) {
            handler.setFace(loadBitmapFromUrl(providerInfo.faceUrl));
            return;
        }
    }

    /**
     * Any one of a non-null qqAccount, a non-null wxAccount or a non-empty accountId counts as
     * logged in.
     */
    private boolean isLoggedIn(MainAccountInfo accountInfo) {
        return accountInfo != null && (accountInfo.qqAccount != null || accountInfo.wxAccount != null || !TextUtils.isEmpty(accountInfo.accountId));
    }

    /**
     * Returns null for an empty URL; otherwise returns whatever the ImageLoader request's get()
     * yields, on the calling thread.
     */
    public Bitmap loadBitmapFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return ServiceManager.getService(ImageLoader.class).loadUri(Uri.parse(url)).get();
    }

    /**
     * data must be non-null, and loadHeaderImage only passes non-null arrays. Empty input gives
     * null, and BitmapFactory also returns null for bytes it cannot decode.
     */
    public Bitmap decodeBytes(byte[] data) {
        if (data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public void setShowFlags(int showFlags) {
        this.showFlags = showFlags;
    }

    /**
     * For a logged-in account, this loads the header, highlights the items and clears their
     * positive click listeners, so tapping an item no longer calls refresh on the product.
     * Membership comes from a live query; when that returns null or a non-success result, the
     * provider's stored info is used. The tabs are then sent with false, and privilege packs are
     * loaded only when bit value 4 is set.
     */
    public void refresh(VIPCenterConfig config) {
        MainAccountInfo accountInfo = AccountInfoHelper.getMainAccountInfo();
        List<VipCenterTabModel> tabs = buildTabs(config, accountInfo, false);
        VipCenterTabModel tab1 = tabs.get(0);
        VipCenterTabModel tab2 = tabs.get(1);
        if (isLoggedIn(accountInfo)) {
            loadHeaderImage(config, accountInfo);

            tab1.primaryItem.highlighted = true;
            tab1.primaryItem.positiveClickListener = null;
            tab1.secondaryItem.highlighted = true;
            tab1.secondaryItem.positiveClickListener = null;
            tab2.primaryItem.highlighted = true;
            tab2.primaryItem.positiveClickListener = null;

            boolean showVip = (showFlags & 1) > 0;
            boolean showVipPlus = (showFlags & 4) > 0;
            // With the default flags of 6, showVip is false and showVipPlus is true.
            VIPInfo info = VipInfoProvider.queryVipInfo(VipManager.getInstance().appInfo.getProductId(), showVip, showVipPlus, accountInfo);
            if (info == null || !VIPInfo.isSuccessCode(info.result)) {
                info = VipInfoProvider.getVipInfo();
            }
            if (page != null) {
                page.onItemExpose(info);
            }

            applyPrivilege(info, tab1, tab2, config);
        }
        handler.setPrivileges(tabs, false);

        // 获取特权包
        if ((showFlags & 4) > 0) {
            // Fetched after the tabs are sent, so the header receives tabs and packs in two
            // separate calls.
            List<PrivilegePack> privilegePacks = PrivilegePackApi.getPrivilegePacks(VipManager.getInstance().appInfo.getQueryKey(), 0);
            handler.setPrivilegePacks(privilegePacks);
        }
    }

    /**
     * Skips the live query, header loading and privilege packs. When the account is logged in,
     * membership comes from buildTabs with privileging true, and the tabs are sent with true.
     */
    public void refreshWithPrivileges(VIPCenterConfig config) {
        MainAccountInfo accountInfo = AccountInfoHelper.getMainAccountInfo();
        List<VipCenterTabModel> tabs = buildTabs(config, accountInfo, true);
        handler.setPrivileges(tabs, true);
    }
}
