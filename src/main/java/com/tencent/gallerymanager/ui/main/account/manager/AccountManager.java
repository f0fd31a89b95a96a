package com.tencent.gallerymanager.ui.main.account.manager;

import android.text.TextUtils;

import com.tencent.gallerymanager.settings.impl.SettingsManager;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

/**
 * The account state as the screens ask for it: a view over {@link AccountInfoManager}, which keeps
 * the login, the VIP level, the privilege mask and the space figures.
 */
public class AccountManager {

    /** VIP level of an SVIP account (AccountInfoManager keeps the highest VIP bit). */
    private static final int LEVEL_SVIP = 16;

    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public static AccountManager instance() {
        return INSTANCE;
    }

    private AccountManager() {
    }

    private static AccountInfoManager info() {
        return AccountInfoManager.getInstance();
    }

    public boolean isLoggedIn() {
        return info().isLoggedIn();
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    /** The logged-in QQ/WX account, "" when nobody is logged in. */
    public String getAccountId() {
        return info().getLoginAccount();
    }

    public String getCurrentAccount() {
        return getAccountId();
    }

    public long getUin() {
        return info().getUin();
    }

    public String getUserId() {
        return info().getUserId();
    }

    /** The token of the current login, as sent in MobileInfo.loginKey. */
    public String getLoginKey() {
        return info().getCurrentToken();
    }

    public String getNickName() {
        return info().getNickname();
    }

    public String getUserName() {
        return info().getNickname();
    }

    public String getAvatarUrl() {
        return info().getHeadUrl();
    }

    public boolean isVip() {
        return info().isVip();
    }

    /** True for a VIP whose level is at least the given one. */
    public boolean isVip(int level) {
        int vipLevel = info().getVipLevel();
        return vipLevel != 0 && vipLevel >= level;
    }

    public boolean isVipType(int level) {
        return isVip(level);
    }

    public boolean hasAttribute(int level) {
        return isVip(level);
    }

    public boolean isSvip() {
        return info().getVipLevel() == LEVEL_SVIP;
    }

    /** A VIP below SVIP can still upgrade. */
    public boolean isVipUpgradable() {
        return isVip() && !isSvip();
    }

    /** An SVIP account is not offered the plain VIP renewal. */
    public boolean shouldHideVipRenew() {
        return isSvip();
    }

    public boolean hasPrivilege(int privilege) {
        return info().hasPrivilege(privilege);
    }

    public boolean hasRight(int privilege) {
        return hasPrivilege(privilege);
    }

    /** The used cloud space (AccountInfoManager.getSpaceUsed, as its other readers take it). */
    public long getUsedSpace() {
        return info().getSpaceUsed();
    }

    /** The total cloud space (AccountInfoManager.getLastSpaceTime, as its other readers take it). */
    public long getTotalSpace() {
        return info().getLastSpaceTime();
    }

    public long getUsedStorage() {
        return getUsedSpace();
    }

    public long getTotalStorage() {
        return getTotalSpace();
    }

    public String getBoundPhoneNumber() {
        String phone = info().getAccountPhone();
        return phone == null ? "" : phone;
    }

    public void setBoundPhoneNumber(String phone) {
        info().setAccountPhone(phone == null ? "" : phone);
    }

    public void clearBoundPhoneState() {
        info().setAccountPhone("");
    }

    public boolean isPhoneVerified() {
        return !TextUtils.isEmpty(getBoundPhoneNumber());
    }

    /** Caches the gesture password digest the server returned for this account. */
    public void setGesturePasswordMd5(String md5) {
        SettingsManager.getInstance().putString("G_P_MD5" + getAccountId(), md5 == null ? "" : md5);
    }

    /** True once a gesture password digest is cached for this account. */
    public boolean isGestureSet() {
        return !TextUtils.isEmpty(SettingsManager.getInstance().getString("G_P_MD5" + getAccountId(), ""));
    }
}
