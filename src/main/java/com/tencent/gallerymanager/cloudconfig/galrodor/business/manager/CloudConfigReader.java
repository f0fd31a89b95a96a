/*
 * Reads cloud-controlled business settings back out of PrefStore through static getters that each
 * fall back to a default when nothing was stored. Several URL getters keep their value as Base64
 * text of TeaCrypto ciphertext. They decode and then decrypt it, and return an empty string when
 * the stored text is empty, fails to decode or fails to decrypt. Their WebUrls defaults go through
 * the same path. Two of them choose between two keys by the account's head version. The other
 * getters return the stored value or default unchanged.
 */
package com.tencent.gallerymanager.cloudconfig.galrodor.business.manager;

import android.text.TextUtils;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.WebUrls;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

import app.storage.TeaCrypto;
import com.tencent.gallerymanager.util.Base64Util;

// 读取业务相关的云控项
public final class CloudConfigReader {
    /**
     * Defaults to 60 until a value is stored under this key.
     */
    public static int getCloudAlbumVggOpenInterval() {
        final String S_CLOUD_ALBUM_VGG_O_R = "C_A_V_O_C_S";
        return PrefStore.getInstance().getInt(S_CLOUD_ALBUM_VGG_O_R, 60);
    }

    /**
     * 800 is the fallback maximum count when nothing is stored.
     */
    public static int getCloudAlbumVggOpenMaxCount() {
        final String KEY = "C_A_V_O_M_C_V";
        return PrefStore.getInstance().getInt(KEY, 800);
    }

    /**
     * On by default; only an explicit false stored under this key turns it off.
     */
    public static boolean isCloudAlbumVggOpenEnabled() {
        final String KEY = "C_A_V_O_S";
        return PrefStore.getInstance().getBoolean(KEY, true);
    }

    /** Extra screenshot folders (";"-separated) from the cloud config; empty until one is stored. */
    public static String getCloudSpaceFeedbackObject() {
        final String KEY = "C_S_F_O";
        return PrefStore.getInstance().getString(KEY, "");
    }

    public static String getCloudAlbumConfigUrl() {
        final String S_CLOUD_ALBUM_CONFIG_URL = "C_C_C_C_U";
        // Stored values are Base64Util-encoded TeaCrypto ciphertext. The WebUrls default must
        // be in that same form, since it goes through the same decoding.
        String m_s = PrefStore.getInstance().getString(S_CLOUD_ALBUM_CONFIG_URL, WebUrls.getFeelistUrl());
        if (!TextUtils.isEmpty(m_s)) {
            // A null result from Base64 decoding makes the method return "" instead of the raw
            // stored text.
            byte[] ret = Base64Util.decode(m_s);
            if (null != ret) {
                // 解密
                byte[] decode = TeaCrypto.decryptBytes(ret);
                if (null != decode) {
                    // new String uses the platform default charset, which is UTF-8 on Android, so
                    // the decrypted bytes are read as UTF-8 text.
                    String m_ = new String(decode);
                    return m_;
                }
            }
        }
        return "";
    }

    public static int getGotoRealBackupType() {
        final String S_GOTO_REAL_BACKUP_TYPE = "C_G_R_B_T";
        // 0 until a backup type is stored, the same zero default as the survey total below.
        return PrefStore.getInstance().getInt(S_GOTO_REAL_BACKUP_TYPE, 0);
    }

    /**
     * Returns "" when nothing is stored, so callers can test emptiness instead of null.
     */
    public static String getGotoRealBackupIntervalUser() {
        final String S_GOTO_REAL_BACKUP_INTERVAL_USER = "C_G_R_I_U";
        return PrefStore.getInstance().getString(S_GOTO_REAL_BACKUP_INTERVAL_USER, "");
    }

    public static int getGotoRealBackupSurveyTotal() {
        final String S_GOTO_REAL_BACKUP_SURVEY_TOTAL = "C_G_R_S_T";
        return PrefStore.getInstance().getInt(S_GOTO_REAL_BACKUP_SURVEY_TOTAL, 0);
    }

    public static boolean isGotoRealSurvey() {
        final String S_GOTO_REAL_SURVEY = "C_G_R_S";
        return PrefStore.getInstance().getBoolean(S_GOTO_REAL_SURVEY, false);
    }

    public static String getMsgSurveyUrl() {
        final String S_GMSG_SURVEY_URL = "C_M_G_S_G_O_U";
        return PrefStore.getInstance().getString(S_GMSG_SURVEY_URL, "");
    }

    public static int getMsgSubSurveyTotal() {
        final String S_MSG_SUB_SURVEY_TOTAL = "C_M_G_S_O_S_T";
        return PrefStore.getInstance().getInt(S_MSG_SUB_SURVEY_TOTAL, 0);
    }

    public static int getCloudCheckRate() {
        final String KEY = "C_C_I_C_RATE";
        return PrefStore.getInstance().getInt(KEY, 60);
    }

    public static String getCloudKeyingTemplateUrl() {
        final String S_CLOUD_KEYING_TEMPLATE_URL = "C_C_K_T_U";
        // Follows the same decode-then-decrypt path as getCloudAlbumConfigUrl, with the
        // body-segmentation URL from WebUrls as the default.
        String m_s = PrefStore.getInstance().getString(S_CLOUD_KEYING_TEMPLATE_URL, WebUrls.getBodySegmentationUrl());
        if (!TextUtils.isEmpty(m_s)) {
            byte[] ret = Base64Util.decode(m_s);
            if (null != ret) {
                // 解密
                byte[] decode = TeaCrypto.decryptBytes(ret);
                if (null != decode) {
                    String m_ = new String(decode);
                    return m_;
                }
            }
        }
        return "";
    }

    public static String getPayImageUrl() {
        final String KEY_OVERSEAS = "C_C_M_P_U_V1";
        final String KEY = "C_C_M_P_U";
        String m_s;
        // Head version 1 selects the _V1 key and any other value selects the plain key. Both keys
        // share the same WebUrls default, so before anything is stored, both account types get the
        // same URL.
        int headVersion = AccountInfoManager.getInstance().getHeadVersion();
        if (headVersion == 1) {
            m_s = PrefStore.getInstance().getString(KEY_OVERSEAS, WebUrls.getPayImageUrl());
        } else {
            m_s = PrefStore.getInstance().getString(KEY, WebUrls.getPayImageUrl());
        }
        if (!TextUtils.isEmpty(m_s)) {
            byte[] ret = Base64Util.decode(m_s);
            if (null != ret) {
                // 解密
                byte[] decode = TeaCrypto.decryptBytes(ret);
                if (null != decode) {
                    String m_ = new String(decode);
                    return m_;
                }
            }
        }
        return "";
    }

    public static String getVipUrl() {
        // vip url
        final String KEY_OVERSEAS = "C_C_P_U_V1";
        final String KEY = "C_C_P_U";
        String m_s;
        int headVersion = AccountInfoManager.getInstance().getHeadVersion();
        // Same head-version split as getPayImageUrl, here between the two VIP URL keys.
        if (headVersion == 1) {
            m_s = PrefStore.getInstance().getString(KEY_OVERSEAS, WebUrls.getVipUrl());
        } else {
            m_s = PrefStore.getInstance().getString(KEY, WebUrls.getVipUrl());
        }
        if (!TextUtils.isEmpty(m_s)) {
            byte[] ret = Base64Util.decode(m_s);
            if (null != ret) {
                // 解密
                byte[] decode = TeaCrypto.decryptBytes(ret);
                if (null != decode) {
                    String m_ = new String(decode);
                    return m_;
                }
            }
        }
        return "";
    }

    // redirect url
    public static String getFromOtherBurstRedirectUrl() {
        final String S_FROM_OTHER_BURST_REDIRECT_URL = "C_C_S_F_OB";
        return PrefStore.getInstance().getString(S_FROM_OTHER_BURST_REDIRECT_URL, "");
    }

    public static String getSplashDeeplinkUrl() {
        final String S_SPLAH_GDT_DEEPLINK_URL = "C_S_D_U_N";
        // Stored and returned as plain text, unlike the encrypted URLs above; the default is used
        // verbatim.
        return PrefStore.getInstance().getString(S_SPLAH_GDT_DEEPLINK_URL, "https://download.example/s?aid=index&p=25&c=102915&vt=1&pf=0");
    }

    // 展示广告的时间间隔
    public static int getSplashTangramInterval() {
        final String S_SPLAH_TANGRAM_INTERVAL = "C_S_T_I_D_INTE";
        return PrefStore.getInstance().getInt(S_SPLAH_TANGRAM_INTERVAL, 20);
    }

    // tangram开屏连续展示次数
    public static int getSplashTangramShowTimes() {
        final String S_SPLAH_TANGRAM_SHOW_TIMES = "C_S_T_I_D_TS";
        return PrefStore.getInstance().getInt(S_SPLAH_TANGRAM_SHOW_TIMES, 4);
    }

    // 开屏图下发形式
    public static int getSplashTangramPriority() {
        final String S_SPLASH_TANGRAM_PRIORITY = "C_S_T_P";
        // Falls back to 1 when no priority was stored.
        int value = PrefStore.getInstance().getInt(S_SPLASH_TANGRAM_PRIORITY, 1);
        String tips = "tangram splash cloud cmd getSplashTangramPriority():" + value;
        return value;
    }

    public static boolean isSplashTangramOldUserShow() {
        final String S_SPLAH_TANGRAM_OLD_USER_SHOW = "C_S_T_I_SWITCH";
        // Defaults to true, so the switch stays on until false is stored.
        return PrefStore.getInstance().getBoolean(S_SPLAH_TANGRAM_OLD_USER_SHOW, true);
    }

    public static String getTxVideoVipUrl() {
        // 云控不存在的时候使用默认值
        final String KEY = "C_C_P_U_T_V";
        String m_s = PrefStore.getInstance().getString(KEY, WebUrls.getTxVideoVipUrl());
        // Uses early returns but gives the same results as the other decoding getters: "" for
        // empty, undecodable or undecryptable text.
        if (TextUtils.isEmpty(m_s)) return "";
        byte[] ret = Base64Util.decode(m_s);
        if (null == ret) return "";
        // 解密
        byte[] decode = TeaCrypto.decryptBytes(ret);
        if (null != decode) {
            String m_ = new String(decode);
            return m_;
        }
        return "";
    }

    public static String getAgreementUrl() {
        final String KEY = "C_C_U_L";
        // Same decode-then-decrypt path, with the agreement URL from WebUrls as the default.
        String m_s = PrefStore.getInstance().getString(KEY, WebUrls.getAggrementUrl());
        if (!TextUtils.isEmpty(m_s)) {
            byte[] ret = Base64Util.decode(m_s);
            if (null != ret) {
                // 解密
                byte[] decode = TeaCrypto.decryptBytes(ret);
                if (null != decode) {
                    String m_ = new String(decode);
                    return m_;
                }
            }
        }
        return "";
    }

    /**
     * JPEG quality (0-100) for compressing photos: the photoQuality that GalleryCleanHandler stores
     * under "C_C_G_P_QUALITY" (4th value of the gallery clean cloud command); 80 before any command.
     * Read by the album slimming scanner and the mini-group uploader.
     */
    public static int getAvOpenCount() {
        return PrefStore.getInstance().getInt("C_C_G_P_QUALITY", 80);
    }

    /**
     * Whether album slimming offers compressing photos. No shipped cloud command stores this
     * switch, so it stays at its default, on.
     */
    public static boolean isAvOpenEnabled() {
        return PrefStore.getInstance().getBoolean("C_A_O_E", true);
    }

    /**
     * Size in KB under which high-quality photos are not offered for compressing; 500 until a
     * cloud command stores another value.
     */
    public static int getAvMaxCacheValue() {
        return PrefStore.getInstance().getInt("C_A_M_C_V", 500);
    }
}
