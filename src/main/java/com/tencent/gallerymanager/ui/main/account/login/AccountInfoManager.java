/*
 * Keeps the signed-in account's identity, tokens, VIP data and storage figures in one process-wide
 * singleton, and mirrors each value into SettingsManager. Most string values are encrypted with
 * TeaCrypto and Base64-encoded before being stored. The constructor decrypts them back through
 * loadFromSettings, so the state survives a restart. Two login kinds share the object: one is
 * identified by encUin plus touchSetUp (isWxLoggedIn), the other by qqAccount plus qqToken
 * (isQqLoggedIn), and the account, token and open-id getters choose between them in a fixed order.
 * updateFromProfile refreshes VIP and space figures from a ProfileHolder, while clearSession,
 * logout and clearAccount wipe stored state to different depths.
 */
package com.tencent.gallerymanager.ui.main.account.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.storage.TeaCrypto;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.cache.ImageStateHelper;
import com.tencent.gallerymanager.albumlock.AlbumLockManager;
import com.tencent.gallerymanager.photobackup.sdk.object.ProfileHolder;
import com.tencent.gallerymanager.prefs.AccountPrefs;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.settings.impl.SettingsManager;
import com.tencent.gallerymanager.team.TeamAlbumManager;
import com.tencent.gallerymanager.ui.main.account.LoginSelectActivity;
import com.tencent.gallerymanager.ui.main.account.login.profile.AccountProfile;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceManager;
import com.tencent.gallerymanager.util.Base64Codec;
import com.tencent.gallerymanager.util.Base64Util;
import com.tencent.gallerymanager.util.FlagUtils;
import com.tencent.gallerymanager.util.ToastUtils;

/**
 * Setters write the field and its settings entry together. Most getters return only the in-memory
 * field, so a settings entry changed elsewhere is not seen until loadFromSettings runs again at
 * construction.
 */
public class AccountInfoManager
{
    /**
     * Volatile so that a thread passing the unlocked null check sees a fully constructed instance,
     * not a partly initialised one.
     */
    private static volatile AccountInfoManager instance;

    public static AccountInfoManager getInstance()
    {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // racing threads from each constructing an instance and each reading settings.
        if (instance == null)
        {
            synchronized (AccountInfoManager.class)
            {
                if (instance == null)
                {
                    instance = new AccountInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each numeric field below is mirrored to a settings entry by its setter and read back in
     * loadFromSettings. Only the setters update both the field and the stored copy.
     */
    private long cloudUsedSpace;
    private long privacyUsedSpace;
    private long shareUsedSpace;
    private long lastSpaceUpdate;
    private long lastSpaceTime;
    private int refreshTime;
    private int vipLevel;
    private int touchPppTp;
    private int touchSetTp;
    private int privilegeMask;

    /**
     * Built only in updateFromProfile and set to null in clearAccount. It is never persisted, so
     * it stays null after a restart until a profile arrives.
     */
    private AccountProfile vipInfo;
    /**
     * -1 marks no stored page; resetFields and the TOP_PAGE read both fall back to it.
     */
    private int topPage = -1;
    private String nickname = null;
    private String accountPhone = null;
    private String qqToken = null;
    private String qqAccount = null;
    private String openId = null;
    private String headUrl = null;
    /**
     * guid and unionId start as empty strings rather than null, so their getters never return null
     * before loading.
     */
    private String guid = "";
    private String unionId = "";
    /**
     * Kept only in memory and guarded by the synchronized get and set methods; it is not
     * persisted.
     */
    private String sessionKey;
    private int vipStatus;
    private int vipExpireDays;
    /**
     * True only when loadFromSettings found a complete login (an account and its token) at
     * construction; it is never updated afterwards.
     */
    private boolean initialized = false;

    private String touchSetUp = null;
    private String wxOpenId = null;
    private String encUin = null;

    private String qqOpenId = null;


    /**
     * Joins the login account and the user id inside the single L_P_A entry; see saveUserId and
     * getUserId.
     */
    private static String SEPARATOR = "__";
    private AccountInfoManager()
    {
        // Loading happens once, here, so the singleton reflects stored settings from its first
        // use.
        boolean isInitFromSettingOK = loadFromSettings();
        initialized = isInitFromSettingOK;
        String initLog = "isInitFromSettingOK=" + isInitFromSettingOK;
    }

    /**
     * Private because only updateFromProfile sets it. loadFromSettings assigns the field directly
     * instead, so it does not rewrite the entry.
     */
    private void setVipStatus(int vipStatus)
    {
        this.vipStatus = vipStatus;
        SettingsManager.getInstance().putInt("vip_status", this.vipStatus);
    }

    public void setHeadUrl(String headUrl)
    {
        this.headUrl = headUrl;
        // The parameter is reused for the encrypted form after the field has already taken the
        // plain URL. The field holds plain text, and the settings entry holds the Base64
        // ciphertext.
        headUrl = Base64Util.encode(TeaCrypto.encryptString
                (headUrl));
        SettingsManager.getInstance().putString("L_Q_U_I", headUrl);
    }

    public String getGuid()
    {
        return guid;
    }

    public void setTouchPppTp(int touchPppTp)
    {
        // The int is stored as encrypted decimal text. loadFromSettings parses it back and falls
        // back to 0 on any failure.
        this.touchPppTp = touchPppTp;

        String upEnc = Base64Util.encode(TeaCrypto.encryptString(Integer.toString(touchPppTp)));

        SettingsManager.getInstance().putString("TOUCH_PPP_TP", upEnc);
    }

    public void setUnionId(String unionId)
    {
        this.unionId = unionId;

        // Same pattern as setHeadUrl: the field keeps the plain id, and the stored entry is the
        // encrypted, Base64-encoded form.
        unionId = Base64Util.encode(TeaCrypto.encryptString
                (unionId));

        SettingsManager.getInstance().putString("L_Q_Y", unionId);
    }

    public String getQqToken()
    {
        return qqToken;
    }

    public String getOpenId()
    {
        return openId;
    }

    public void setShareUsedSpace(long shareUsedSpace)
    {
        this.shareUsedSpace = shareUsedSpace;

        SettingsManager.getInstance().putLong("login_share_used", this.shareUsedSpace);
    }

    public String getHeadUrl()
    {
        return headUrl;
    }

    /**
     * Synchronized so two profile refreshes cannot interleave their writes. The individual setters
     * are not synchronized, so callers that use them directly are not covered by this lock.
     */
    public synchronized void updateFromProfile(ProfileHolder profileHolder)
    {
        if (profileHolder == null)
        {
            return;
        }
        // The platform comes from the L_P_F entry, which is -1 when unset. Only 1 (copies vipType
        // into touchPppTp) and 4 (hands the profile to PaymentManager) have extra handling; every
        // other value skips both.
        int loginPlatform = getLoginPlatform();
        if (loginPlatform == 1)
        {
            if (profileHolder.profile != null)
            {
                setTouchPppTp(profileHolder.profile.vipType);
            }
        }
        else if (loginPlatform == 4)
        {
            // Runs even when profileHolder.profile is null, so setPurchasedProducts may receive
            // null.
            PaymentManager.getInstance().setPurchasedProducts(profileHolder.profile);
        }

        // usedSize is stored as lastSpaceUpdate (read by getSpaceUsed) and totalSize as
        // lastSpaceTime (read by getLastSpaceTime), as every reader of the two takes them.
        setLastSpaceUpdate(profileHolder.usedSize);
        setLastSpaceTime(profileHolder.totalSize);

        // Without a profile only the two size figures above are updated, and the VIP, privilege
        // and per-area space fields keep their previous values.
        if (profileHolder.profile != null)
        {
            vipInfo = new AccountProfile(profileHolder.profile);
            setVipLevel(profileHolder.profile.pimVipType);
            setPrivilegeMask(profileHolder.profile.pimVipPriority);
            setRefreshTime(profileHolder.profile.remainTime);

            setCloudUsedSpace(profileHolder.profile.cloudUsedSpace);
            setPrivacyUsedSpace(profileHolder.profile.privateUsedSpace);
            setShareUsedSpace(profileHolder.profile.shareUsedSpace);

            // For example, spaceUpdate 3 writes A_S_U_T = 3 only if the boolean A_S_U_S_T_3 is not
            // already true. A value of 0 never writes. This method reads that flag but never sets
            // it.
            if (profileHolder.profile.spaceUpdate != 0 && !AccountPrefs.getInstance().getBoolean("A_S_U_S_T_" + profileHolder.profile.spaceUpdate, false))
            {
                AccountPrefs.getInstance().putInt("A_S_U_T", profileHolder.profile.spaceUpdate);
            }

            setVipStatus(profileHolder.profile.vipStatus);
            setVipExpireDays(profileHolder.profile.vipExpireDays);
        }
    }


    public int getTouchPppTp()
    {
        return touchPppTp;
    }

    /**
     * Holds the profile's totalSize despite the name (see updateFromProfile), and is persisted
     * under L_S_T.
     */
    public void setLastSpaceTime(long lastSpaceTime)
    {
        this.lastSpaceTime = lastSpaceTime;

        SettingsManager.getInstance().putLong("L_S_T", this.lastSpaceTime);
    }

    public String getUnionId()
    {
        return unionId;
    }

    /**
     * Holds the profile's usedSize; getSpaceUsed and getSelfUsedCapacity both read it.
     */
    public void setLastSpaceUpdate(long lastSpaceUpdate)
    {
        this.lastSpaceUpdate = lastSpaceUpdate;

        SettingsManager.getInstance().putLong("L_S_U", this.lastSpaceUpdate);
    }

    public long getShareUsedSpace()
    {
        return shareUsedSpace;
    }

    public synchronized void setSessionKey(String sessionKey)
    {
        this.sessionKey = sessionKey;
    }

    public void setRefreshTime(int refreshTime)
    {
        this.refreshTime = refreshTime;

        SettingsManager.getInstance().putInt("L_R_T", this.refreshTime);
    }

    public long getLastSpaceTime()
    {
        return lastSpaceTime;
    }

    public long getSpaceUsed()
    {
        // With a share space present this returns ShareSpaceManager.getUsed(), otherwise the
        // stored usedSize.
        return ShareSpaceManager.hasSpace()
                ?
                ShareSpaceManager.getUsed()
                :
                lastSpaceUpdate;
    }

    /**
     * The account's own stored usedSize, whether or not a share space is present.
     */
    public long getSelfUsedCapacity()
    {
        return lastSpaceUpdate;
    }

    /**
     * The field is set before encoding, so if Base64 encoding yields null the in-memory token
     * changes but the stored one does not.
     */
    public void setTouchSetUp(String touchSetUp)
    {
        this.touchSetUp = touchSetUp;

        byte[] upEnc = TeaCrypto.encryptString(touchSetUp);
        // loadFromSettings checks FlagUtils.getFlag() to choose how TOUCH_SET_UP and
        // TOUCH_QQ_SET_UP are decrypted. This call and the one in setQqToken are the places where
        // that flag is set alongside a write.
        FlagUtils.setFlag();
        String xEnc = Base64Util.encode(upEnc);

        if (xEnc == null)
        {
            return;
        }

        SettingsManager.getInstance().putString("TOUCH_SET_UP", xEnc);
    }

    public synchronized String getSessionKey()
    {
        return sessionKey;
    }

    /**
     * Parses the current login account as a number; see getLoginAccount for how it is chosen.
     */
    public long getUin()
    {
        long uin = -1;
        try
        {
            // When nobody is logged in, getLoginAccount returns "", which fails to parse just like
            // any non-numeric account; the exception is printed and -1 is returned.
            uin = Long.parseLong(getLoginAccount());
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        return uin;
    }

    /**
     * Switches to the encUin login by blanking the qqToken/qqAccount pair. isWxLoggedIn still
     * needs setTouchSetUp to store a non-empty token before it turns true.
     */
    public void setLoginState(String encUin, int topPage)
    {
        setEncUin(encUin);
        setTopPage(topPage);
        setQqToken("");
        setQqAccount("");
    }

    public int getRefreshTime()
    {
        return refreshTime;
    }

    public int getVipStatus()
    {
        return vipStatus;
    }

    public String getTouchSetUp()
    {
        return touchSetUp;
    }

    private void setEncUin(String encUin)
    {
        this.encUin = encUin;
        String encUinBos = Base64Util.encode(TeaCrypto.encryptString(encUin));
        SettingsManager.getInstance().putString("TO_SET_UP_ENC_UIN_BOS", encUinBos);
    }

    public String getEncUin()
    {
        return encUin;
    }

    /**
     * 是否已经设置访问秘钥
     * {@link #setAccessKey(String)}
     *
     * @return true -- 已设置
     */
    public boolean hasAccessKey()
    {
        // Checks only that the stored entry is non-empty; the key is not decrypted.
        return !TextUtils.isEmpty(SettingsManager.getInstance().getString("A_L_L_G", ""));
    }

    public boolean hasUserId()
    {
        return !TextUtils.isEmpty(getUserId());
    }

    public boolean isPremiumUser()
    {
        // A stored 1 counts only while a login is present; clearPremiumFlag resets the entry to
        // -1.
        return isLoggedIn() && PrefStore.getInstance().getInt("H_U_PR_A", -1) == 1;
    }

    public boolean isBackupNameValid()
    {
        String backupName = AccountInfoManager.getInstance().getBackupName();
        // Reads through the singleton instead of this, which is the same object since the
        // constructor is private.
        return Base64Codec.isValid(backupName);
    }

    public boolean isVip()
    {
        return (vipLevel != 0);
    }

    /**
     * Every bit of priv must be set in the mask. For example, with mask 6 (binary 110), priv 2
     * gives true but priv 3 gives false, because bit 1 is missing.
     */
    public boolean hasPrivilege(int priv)
    {
        if ((privilegeMask & priv) == priv)
        {
            return true;
        }
        return false;
    }

    /**
     * The encUin login is checked first; either kind being complete is enough.
     */
    public boolean isLoggedIn()
    {
        if (isWxLoggedIn())
        {
            return true;
        }
        else
        {
            return isQqLoggedIn();
        }
    }

    /**
     * 清除旧的登录票据，未登录时提示并跳转到登录页
     */
    public void checkLegacyLoginKeys(Context context)
    {
        SettingsManager ss = SettingsManager.getInstance();
        String a2Key = ss.getString("WTLOGIN_A2_KEY", null);
        String sKey = ss.getString("WTLOGIN_SKEY", null);
        // Either legacy entry alone triggers the cleanup, and both are removed together.
        if (a2Key != null || sKey != null)
        {
            ss.remove("WTLOGIN_A2_KEY");
            ss.remove("WTLOGIN_SKEY");
            // A user with a complete encUin login is not prompted; otherwise a toast is shown and
            // the login selector opens.
            if (!isWxLoggedIn())
            {
                ToastUtils.show(R.string.cloud_album_expire, ToastUtils.TipType.TYPE_ORANGE);
                try
                {
                    context.startActivity(new Intent(context, LoginSelectActivity.class));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets strings to "" rather than null, so the string getters return non-null after loading.
     * vipLevel, privilegeMask, the per-area used spaces and vipInfo are not touched here.
     */
    private void resetFields()
    {
        encUin = "";
        qqToken = "";
        openId = "";
        headUrl = "";
        guid = "";
        unionId = "";
        qqAccount = "";
        touchSetUp = "";
        wxOpenId = "";
        accountPhone = "";
        nickname = "";
        topPage = -1;
        touchSetTp = 0;
        touchPppTp = 0;
        lastSpaceUpdate = 0;
        lastSpaceTime = 0;
        refreshTime = 0;
        sessionKey = "";
        vipStatus = 0;
        vipExpireDays = 0;
    }

    /**
     * Reads every stored value first, then copies the login-specific ones into fields only if a
     * complete login exists. The setters called at the end write the same values straight back to
     * settings. Returns false and leaves the reset values in place (apart from guid and unionId)
     * when neither login is complete.
     */
    private boolean loadFromSettings()
    {
        resetFields();

        SettingsManager ss = SettingsManager.getInstance();
        String encUin = ss.getString("TO_SET_UP_ENC_UIN_BOS", "");

        // An empty entry maps to null rather than being decrypted, and TextUtils.isEmpty later
        // treats that as no encUin login.
        String wxEncUinDecStr = encUin.length() > 0 ? TeaCrypto.decryptToString
                (Base64Util.decode(encUin)) : null;

        String qqAccount = ss.getString("TO_SET_UP_ENC_BOS", "");
        String qqAccountDecStr = qqAccount.length() > 0 ? TeaCrypto.decryptToString
                (Base64Util.decode(qqAccount)) : null;

        String openId = ss.getString("L_Q_O_I", "");
        if (openId.length() > 0)
        {
            openId = TeaCrypto.decryptToString(Base64Util.decode(openId));
        }

        String headUrl = ss.getString("L_Q_U_I", "");
        if (headUrl.length() > 0)
        {
            headUrl = TeaCrypto.decryptToString(Base64Util.decode(headUrl));
        }

        String guid = ss.getString("L_Q_G", "");
        if (guid != null && guid.length() > 0)
        {
            // guid and unionId are assigned here, before the login check, so they are kept even
            // when this method returns false.
            this.guid = TeaCrypto.decryptToString(Base64Util.decode(guid));
        }

        String unionId = ss.getString("L_Q_Y", "");
        if (unionId != null && unionId.length() > 0)
        {
            this.unionId = TeaCrypto.decryptToString(Base64Util.decode(unionId));
        }

        int topPage = ss.getInt("TOP_PAGE", -1);
        int touchSetTp = 0;
        // Any failure while decoding, decrypting or parsing is swallowed and leaves touchSetTp at
        // 0; the same applies to touchPppTp below.
        try
        {
            String tmp = ss.getString("TOUCH_SET_TP", "");
            tmp = TeaCrypto.decryptToString(Base64Util.decode(tmp));

            if (tmp != null)
                touchSetTp = Integer.parseInt(tmp);
        }
        catch (Exception e)
        {

        }
        int touchPppTp = 0;
        try
        {
            String tmp = ss.getString("TOUCH_PPP_TP", "");
            tmp = TeaCrypto.decryptToString(Base64Util.decode(tmp));

            if (tmp != null)
                touchPppTp = Integer.parseInt(tmp);
        }
        catch (Exception e)
        {

        }
        long lastSpaceUpdate = ss.getLong("L_S_U", 0);
        long lastSpaceTime = ss.getLong("L_S_T", 0);
        int refreshTime = ss.getInt("L_R_T", 0);

        long cloudUsedSpace = ss.getLong("login_cloud_used", 0);
        long privacyUsedSpace = ss.getLong("login_privacy_used", 0);
        long shareUsedSpace = ss.getLong("login_share_used", 0);

        byte[] upEnc = Base64Util.decode(ss.getString("TOUCH_SET_UP", ""));
        String touchSetUp;
        // Decrypts with the default key when the flag is set, otherwise with the key bytes from
        // FlagUtils. The same choice is repeated for the qq token below.
        if (FlagUtils.getFlag())
        {
            touchSetUp = TeaCrypto.decryptToString(upEnc);
        }
        else
        {
            touchSetUp = TeaCrypto.decryptToStringWithKey(upEnc, FlagUtils.getKeyBytes());
        }

        upEnc = Base64Util.decode(ss.getString("TOUCH_QQ_SET_UP", ""));
        String qqToken;
        if (FlagUtils.getFlag())
        {
            qqToken = TeaCrypto.decryptToString(upEnc);
        }
        else
        {
            qqToken = TeaCrypto.decryptToStringWithKey(upEnc, FlagUtils.getKeyBytes());
        }

        String nickname = TeaCrypto.decryptToString(Base64Util.decode(ss.getString("L_N_N", "")));
        String accountPhone = TeaCrypto.decryptToString(Base64Util.decode(ss.getString("L_P_U", "")));

        String wxOpenId = TeaCrypto.decryptToString(Base64Util.decode(ss.getString("L_OPEN_ID", "")));
        String qqOpenId = TeaCrypto.decryptToString(Base64Util.decode(ss.getString("L_P_OPEN_ID", "")));


        int vipLevel = ss.getInt("AC_C_P_TPE", 0);
        int privilegeMask = ss.getInt("AC_C_PRY", 0);

        int vipStatus = ss.getInt("vip_status", 0);
        int vipExpireDays = ss.getInt("vip_expire_days", 0);
        // Each login needs both its account and its token. For example, a stored qqAccount with an
        // empty qqToken leaves initFromQQ false.
        boolean initFromWX = !TextUtils.isEmpty(wxEncUinDecStr) && !TextUtils.isEmpty(touchSetUp);
        boolean initFromQQ = !TextUtils.isEmpty(qqAccountDecStr) && !TextUtils.isEmpty(qqToken);
        if (initFromWX || initFromQQ)
        {

            // When both logins are complete, both sets of fields are filled. isLoggedIn and
            // getLoginAccount then prefer the encUin one.
            if (initFromQQ)
            {
                this.qqToken = qqToken;
                this.qqAccount = qqAccountDecStr;
                this.headUrl = headUrl;
                this.openId = openId;
            }
            if (initFromWX)
            {
                this.touchSetUp = touchSetUp;
                this.encUin = wxEncUinDecStr;
                setWxOpenId(wxOpenId);
                setQqOpenId(qqOpenId);
            }

            this.vipStatus = vipStatus;
            this.vipExpireDays = vipExpireDays;
            setNickname(nickname);
            setAccountPhone(accountPhone);

            // These setters also rewrite their settings entries with the values just read.
            setTopPage(topPage);
            setTouchSetTp(touchSetTp);
            setTouchPppTp(touchPppTp);


            setLastSpaceUpdate(lastSpaceUpdate);
            setLastSpaceTime(lastSpaceTime);
            setRefreshTime(refreshTime);
            setCloudUsedSpace(cloudUsedSpace);
            setPrivacyUsedSpace(privacyUsedSpace);
            setShareUsedSpace(shareUsedSpace);

            setVipLevel(vipLevel);
            setPrivilegeMask(privilegeMask);

            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isQqLoggedIn()
    {
        // Requires both the account and the token; either being empty or null means not logged in.
        return !TextUtils.isEmpty(getQqAccount()) && !TextUtils.isEmpty(getQqToken());
    }

    public void clearBackupName()
    {
        setBackupName("");
    }

    public boolean isWxLoggedIn()
    {
        return !TextUtils.isEmpty(getEncUin()) && !TextUtils.isEmpty(getTouchSetUp());
    }

    /**
     * 清空SESSION
     */
    public void clearSession()
    {
        setSessionKey("");
        clearBackupName();
        clearLoginFlags();
        clearPremiumFlag();
    }

    public void clearPremiumFlag()
    {
        PrefStore.getInstance().putInt("H_U_PR_A", -1);
    }

    /**
     * 注销
     */
    public void logout(final ImageStateHelper.CompletionCallback callback)
    {
        CloudImageManager.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                clearAccount(callback);
            }
        });

        ShareSpaceManager.INSTANCE.setSpace(null);
    }

    /**
     * Blanks both logins' accounts and tokens, space figures, VIP fields, session data and related
     * caches, then notifies the callback. Nickname, phone, guid, unionId, qqOpenId, vipStatus and
     * vipExpireDays are not cleared here.
     */
    private void clearAccount(final ImageStateHelper.CompletionCallback callback)
    {
        setTouchSetUp("");
        setEncUin("");
        setWxOpenId("");
        setQqToken("");
        setQqAccount("");


        setTouchPppTp(0);

        setLastSpaceUpdate(0);
        setLastSpaceTime(0);

        setCloudUsedSpace(0);
        setPrivacyUsedSpace(0);
        setShareUsedSpace(0);

        setRefreshTime(0);
        setVipLevel(0);
        setPrivilegeMask(0);
        setTouchSetTp(0);

        setHeadUrl("");

        setOpenId("");
        setSessionKey("");
        clearBackupName();
        clearLoginFlags();
        clearPremiumFlag();
        AlbumLockManager.getInstance().finishAlbumLock();

        AccountCache.getInstance().clear();
        TeamAlbumManager.getInstance().clear();
        vipInfo = null;
        if (callback != null)
        {
            callback.onComplete();
        }
    }

    /**
     * Together these mark the access key as unset, which hasAccessKey reads back as false.
     */
    private void clearLoginFlags()
    {
        SettingsManager.getInstance().putBoolean("H_S_G", false);
        SettingsManager.getInstance().putString("A_L_L_G", "");
    }

    private void setVipExpireDays(int vipExpireDays)
    {
        this.vipExpireDays = vipExpireDays;
        SettingsManager.getInstance().putInt("vip_expire_days", this.vipExpireDays);
    }

    public void setLoginPlatform(int tpye)
    {
        SettingsManager.getInstance().putInt("L_P_F", tpye);
    }

    public int getLoginPlatform()
    {
        return SettingsManager.getInstance().getInt("L_P_F", -1);
    }

    /**
     * 设置用户登入后，头像的版本号。
     */
    public void setHeadVersion(int version)
    {
        SettingsManager.getInstance().putInt("L_P_H_V", version);
    }

    /**
     * Each write stores the encrypted value under TO_SET_UP_ENC_BOS, which loadFromSettings
     * decrypts as qqAccountDecStr.
     */
    private void setQqAccount(String qqAccount)
    {
        String printAccount = "【AccountInfo】setQQAccount QQ账号：" + getLoginAccount();
        this.qqAccount = qqAccount;
        String qqAccountBos = Base64Util.encode(TeaCrypto.encryptString(qqAccount));
        SettingsManager.getInstance().putString("TO_SET_UP_ENC_BOS", qqAccountBos);
    }

    public String getQqAccount()
    {
        return qqAccount;
    }

    /**
     * Switches to the qqAccount login by blanking encUin, touchSetUp and wxOpenId. The token must
     * be stored separately through setQqToken before isQqLoggedIn turns true.
     */
    public void setQqLogin(String qqAccount, int topPage)
    {
        setQqAccount(qqAccount);
        setTopPage(topPage);

        setEncUin("");
        setTouchSetUp("");
        setWxOpenId("");
    }

    /**
     * 返回QQ/WX 登录后的账号
     */
    public String getLoginAccount()
    {
        // Same priority as isLoggedIn: a complete encUin login wins over the qqAccount login, and
        // "" is returned when neither is complete.
        if (isWxLoggedIn())
        {
            return getEncUin();
        }
        else if (isQqLoggedIn())
        {
            return getQqAccount();
        }
        return "";
    }

    /**
     * 获取用户ID
     *
     * @return 有可能为空，记得判空
     */
    public String getUserId()
    {
        // The entry holds account + "__" + userId, encrypted, so a stored id is only returned
        // while the same account is logged in.
        String encUserId = SettingsManager.getInstance().getString("L_P_A", "");
        if (encUserId.length() <= 0)
            return null;

        // 存储格式为 账号 + 分隔符 + 用户ID
        String data = TeaCrypto.decryptToString(Base64Util.decode(encUserId));

        String loginAccount = getLoginAccount();
        if (TextUtils.isEmpty(loginAccount) || TextUtils.isEmpty(data))
            return null;

        int indexOfAccount = data.indexOf(loginAccount);
        if (indexOfAccount < 0 || indexOfAccount >= data.length())
            return null;

        // Skips the account and the separator. For example, with data "12345__abc" and account
        // "12345", the index is 0 and start is 0+5+2 = 7, giving "abc". With data "12345__", start
        // 7 equals the length, so null is returned.
        int start = indexOfAccount + loginAccount.length() + SEPARATOR.length();
        if (start < 0 || start >= data.length())
            return null;

        return data.substring(start);
    }

    /**
     * @param userId 可能为空，注意检查
     */
    public void saveUserId(String userId)
    {
        // A null id is stored as "", which getUserId later reads as null because start reaches the
        // end of the data.
        userId = userId == null ? "" : userId;
        String data = getLoginAccount() + SEPARATOR + userId;
        data = Base64Util.encode(TeaCrypto.encryptString(data));
        SettingsManager.getInstance().putString("L_P_A", data);
    }

    /**
     * 获取用户登入后，头像的版本号。
     * 默认为1
     */
    public int getHeadVersion()
    {
        return SettingsManager.getInstance().getInt("L_P_H_V", 1);
    }

    /**
     * 返回QQ 的 OpenID
     */
    public String getLoginOpenId()
    {
        // Reversed priority compared with getLoginAccount: the qqAccount login is checked first
        // and returns openId. The encUin login returns qqOpenId, the value stored under
        // L_P_OPEN_ID.
        if (isQqLoggedIn())
        {
            return getOpenId();
        }
        else if (isWxLoggedIn())
        {
            return getQqOpenId();
        }
        return "";
    }

    /**
     * 获取登录后的Token
     */
    public String getCurrentToken()
    {
        // Uses the same priority as getLoginAccount, so the token returned always belongs to the
        // account returned there.
        if (isWxLoggedIn())
        {
            return getTouchSetUp();
        }
        else if (isQqLoggedIn())
        {
            return getQqToken();
        }
        return "";
    }

    public int getVipExpireDays()
    {
        return vipExpireDays;
    }

    public void setQqOpenId(String openId)
    {
        this.qqOpenId = openId;
        String openIdQPeng = Base64Util.encode(TeaCrypto.encryptString(openId));
        SettingsManager.getInstance().putString("L_P_OPEN_ID", openIdQPeng);
    }

    public String getQqOpenId()
    {
        return qqOpenId;
    }

    public void setQqToken(String qqToken)
    {
        this.qqToken = qqToken;
        // Mirrors setTouchSetUp: if encoding yields null, the field changes but the stored token
        // does not.
        byte[] upEnc = TeaCrypto.encryptString(qqToken);
        FlagUtils.setFlag();
        String xEnc = Base64Util.encode(upEnc);
        if (xEnc == null)
        {
            return;
        }
        SettingsManager.getInstance().putString("TOUCH_QQ_SET_UP", xEnc);
    }

    public void setOpenId(String openId)
    {
        this.openId = openId;
        openId = Base64Util.encode(TeaCrypto.encryptString
                (openId));
        SettingsManager.getInstance().putString("L_Q_O_I", openId);
    }



    /**
     * An empty key only resets the flags when no key is stored. If a key is already stored, an
     * empty argument returns without changing anything.
     */
    public void setAccessKey(String accessKey)
    {
        if (TextUtils.isEmpty(accessKey))
        {
            if (!TextUtils.isEmpty(SettingsManager.getInstance().getString("A_L_L_G", "")))
                return;
            SettingsManager.getInstance().putBoolean("H_S_G", false);
            SettingsManager.getInstance().putString("A_L_L_G", "");
        }
        else
        {
            // H_S_G becomes true alongside the stored key, and clearLoginFlags sets it back to
            // false.
            SettingsManager.getInstance().putBoolean("H_S_G", true);
            accessKey = Base64Util.encode(TeaCrypto.encryptString(accessKey));
            SettingsManager.getInstance().putString("A_L_L_G", accessKey);
        }
    }

    public String getAccessKeyDecoded()
    {
        return TeaCrypto.decryptToString(Base64Util.decode(SettingsManager.getInstance().getString("A_L_L_G", "")));
    }

    public boolean matchesAccessKey(String inputAccessKey)
    {
        String accessKey = TeaCrypto.decryptToString(Base64Util.decode(SettingsManager.getInstance().getString("A_L_L_G", "")));

        // An empty stored key never matches, even when the input is also empty.
        if (TextUtils.isEmpty(accessKey))
        {
            return false;
        }
        else
            return accessKey.equals(inputAccessKey);
    }

    public void setTopPage(int value)
    {
        topPage = value;

        SettingsManager.getInstance().putInt("TOP_PAGE", topPage);
    }

    public int getTopPage()
    {
        return topPage;
    }

    public void setCloudUsedSpace(long cloudUsedSpace)
    {
        this.cloudUsedSpace = cloudUsedSpace;

        SettingsManager.getInstance().putLong("login_cloud_used", this.cloudUsedSpace);
    }

    public long getCloudUsedSpace()
    {
        return cloudUsedSpace;
    }

    public void setTouchSetTp(int touchSetTp)
    {
        this.touchSetTp = touchSetTp;

        String upEnc = Base64Util.encode(TeaCrypto.encryptString(Integer.toString(touchSetTp)));

        SettingsManager.getInstance().putString("TOUCH_SET_TP", upEnc);
    }

    public int getTouchSetTp()
    {
        return touchSetTp;
    }

    public AccountProfile getVipInfo()
    {
        return vipInfo;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
        String nicknameEncode = Base64Util.encode(TeaCrypto.encryptString(nickname));
        SettingsManager.getInstance().putString("L_N_N", nicknameEncode);
    }

    public String getNickname()
    {
        // Never returns null; a missing nickname becomes "".
        return nickname == null ? "" : nickname;
    }

    /** The login kind of the current account (7: QQ open login). */
    public void setLoginType(int loginType)
    {
        SettingsManager.getInstance().putInt("L_L_T", loginType);
    }

    public void setGender(String gender)
    {
        SettingsManager.getInstance().putString("L_G_D", Base64Util.encode(TeaCrypto.encryptString(gender == null ? "" : gender)));
    }

    public void setYear(String year)
    {
        SettingsManager.getInstance().putString("L_B_Y", Base64Util.encode(TeaCrypto.encryptString(year == null ? "" : year)));
    }

    public void setAccountPhone(String accountPhone)
    {
        this.accountPhone = accountPhone;

        String accountPhoneEncode = Base64Util.encode(TeaCrypto.encryptString(accountPhone));

        SettingsManager.getInstance().putString("L_P_U", accountPhoneEncode);
    }

    public String getAccountPhone()
    {
        return accountPhone;
    }

    public void setWxOpenId(String openId)
    {
        this.wxOpenId = openId;
        String openIdEncode = Base64Util.encode(TeaCrypto.encryptString(openId));
        SettingsManager.getInstance().putString("L_OPEN_ID", openIdEncode);
    }

    public void setPrivilegeMask(int mask)
    {
        privilegeMask = mask;

        SettingsManager.getInstance().putInt("AC_C_PRY", privilegeMask);
    }

    public String getWxOpenId()
    {
        return wxOpenId;
    }

    /**
     * The lowest five bits are checked from 16 down, so vipType 12 (8+4) gives 8 and 5 gives 4. A
     * value with only higher bits set, such as 32, falls through to level 1, and only 0 gives 0.
     */
    public void setVipLevel(int vipType)
    {
        // keep only the highest set vip bit
        if ((vipType & 0x10) == 16)
        {
            vipLevel = 16;
        }
        else if ((vipType & 8) == 8)
        {
            vipLevel = 8;
        }
        else if ((vipType & 4) == 4)
        {
            vipLevel = 4;
        }
        else if ((vipType & 2) == 2)
        {
            vipLevel = 2;
        }
        else if ((vipType & 1) == 1)
        {
            vipLevel = 1;
        }
        else if (vipType != 0)
        {
            vipLevel = 1;
        }
        else
        {
            vipLevel = 0;
        }
        SettingsManager.getInstance().putInt("AC_C_P_TPE", vipLevel);
    }

    public int getVipLevel()
    {
        return vipLevel;
    }

    public void setPrivacyUsedSpace(long privacyUsedSpace)
    {
        this.privacyUsedSpace = privacyUsedSpace;

        SettingsManager.getInstance().putLong("login_privacy_used", this.privacyUsedSpace);
    }

    public long getPrivacyUsedSpace()
    {
        return privacyUsedSpace;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
        guid = Base64Util.encode(TeaCrypto.encryptString
                (guid));
        SettingsManager.getInstance().putString("L_Q_G", guid);
    }

    /**
     * 设置备份名称
     */
    public void setBackupName(String name)
    {
        // An empty or null name clears the entry to "" instead of storing encrypted empty text.
        if (TextUtils.isEmpty(name))
        {
            SettingsManager.getInstance().putString("B_P_N", "");
            return;
        }
        String nameEncode = Base64Util.encode(TeaCrypto.encryptString(name));
        SettingsManager.getInstance().putString("B_P_N", nameEncode);
    }

    public String getBackupName()
    {
        String nameEncode = SettingsManager.getInstance().getString("B_P_N", "");
        // An empty entry is returned as-is, so an unset name reads back as "" without any
        // decryption.
        String name = nameEncode;
        if (nameEncode.length() > 0)
        {
            name = TeaCrypto.decryptToString(Base64Util.decode(nameEncode));
        }
        return name;
    }
}
