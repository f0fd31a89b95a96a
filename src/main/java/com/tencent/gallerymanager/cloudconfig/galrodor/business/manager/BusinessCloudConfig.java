/*
 * Takes parsed cloud-config payloads of three shapes (numerical name/value items, date-range items
 * and on/off switch items) and persists each recognized entry, mostly through PrefStore, with the
 * upload HTTP/2 flag going to AppConfig and the dual SDK string to KingCardMgr. The three public
 * apply methods loop over their lists and dispatch on the item name, compared case-insensitively,
 * to small private setters that each write under a locally declared key. The public getters read
 * those same keys back and return a default when nothing was stored. Unknown names are ignored.
 * Most parse failures are printed and skip only that item, leaving its earlier stored value in
 * place. Some values are transformed first: lists are TeaCrypto-encrypted and Base64-encoded,
 * dates become long timestamps, and one JSON object is split across several keys.
 */
package com.tencent.gallerymanager.cloudconfig.galrodor.business.manager;

import android.text.TextUtils;

import com.tencent.gallerymanager.business.KingCard.KingCardMgr;
import com.tencent.gallerymanager.ad.close.AdCloseLimiter;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.cloudconfig.commonswitch.CommonSwitchResult;
import com.tencent.gallerymanager.cloudconfig.commonswitch.SwitchItem;
import com.tencent.gallerymanager.cloudconfig.numerical.NumericalInfo;
import com.tencent.gallerymanager.cloudconfig.numerical.NumericalItem;
import com.tencent.gallerymanager.cloudconfig.range.RangeInfo;
import com.tencent.gallerymanager.cloudconfig.range.RangeItem;
import com.tencent.gallerymanager.ui.main.cloudspace.cards.GuideTipsReporter;
import com.tencent.gallerymanager.util.Base64Util;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.storage.TeaCrypto;

// 接收并写入业务相关的云控项
public final class BusinessCloudConfig {
    // 清理垃圾的云控
    // 首次弹窗阈值(MB)
    private static void setCleanupFirstPop(int mb) {
        // Setter and getter each declare the key literal locally, so the two strings must stay
        // identical or the getter silently falls back to its default.
        final String S_CLEAN_F_P_T_M_C = "C_F_P_T_M_C";
        PrefStore.getInstance().putIntValue(S_CLEAN_F_P_T_M_C, mb);
    }

    /**
     * Returns 10 (MB) until applyCleanupConfigs has stored a parsed cleanup_first_pop value.
     */
    public static int getCleanupFirstPop() {
        final String S_CLEAN_F_P_T_M_C = "C_F_P_T_M_C";
        return PrefStore.getInstance().getInt(S_CLEAN_F_P_T_M_C, 10);
    }

    // 截图弹窗阈值(天)
    private static void setCleanupScreenDay(int day) {
        final String S_CLEAN_P_T_D_S = "C_P_T_D_S";
        PrefStore.getInstance().putIntValue(S_CLEAN_P_T_D_S, day);
    }

    /**
     * -1 is returned when no cleanup_screen_day value was ever stored, which keeps it apart from
     * any real day count of zero or more.
     */
    public static int getCleanupScreenDay() {
        final String S_CLEAN_P_T_D_S = "C_P_T_D_S";
        return PrefStore.getInstance().getInt(S_CLEAN_P_T_D_S, -1);
    }

    // 截图弹窗阈值(MB)
    private static void setCleanupScreenMb(int mb) {
        final String S_CLEAN_S_P_T_M_C = "C_S_P_T_M_C";
        PrefStore.getInstance().putIntValue(S_CLEAN_S_P_T_M_C, mb);
    }

    /**
     * Defaults to 10 (MB) before any cleanup_screen_mb item has been applied.
     */
    public static int getCleanupScreenMb() {
        final String S_CLEAN_S_P_T_M_C = "C_S_P_T_M_C";
        return PrefStore.getInstance().getInt(S_CLEAN_S_P_T_M_C, 10);
    }

    // 文档弹窗阈值(天)
    private static void setCleanupTextDay(int day) {
        final String S_CLEAN_P_T_D_T = "C_P_T_D_T";
        PrefStore.getInstance().putIntValue(S_CLEAN_P_T_D_T, day);
    }

    /**
     * Same -1 default as the screenshot day threshold, for the text (document) case.
     */
    public static int getCleanupTextDay() {
        final String S_CLEAN_P_T_D_T = "C_P_T_D_T";
        return PrefStore.getInstance().getInt(S_CLEAN_P_T_D_T, -1);
    }

    // 文档弹窗阈值(MB)
    private static void setCleanupTextMb(int mb) {
        final String S_CLEAN_T_P_T_M_C = "C_T_P_T_M_C";
        PrefStore.getInstance().putIntValue(S_CLEAN_T_P_T_M_C, mb);
    }

    /**
     * The text threshold defaults to 1 (MB), unlike the screenshot and first-pop thresholds, which
     * default to 10.
     */
    public static int getCleanupTextMb() {
        final String S_CLEAN_T_P_T_M_C = "C_T_P_T_M_C";
        return PrefStore.getInstance().getInt(S_CLEAN_T_P_T_M_C, 1);
    }


    /**
     * Fed from the coord_new_version item; the parsed number is written unchanged, with no check
     * on its range, so zero or negative values are stored as well.
     */
    private static void setCoordNewVersion(int version) {
        final String S_COORD_NEW_V = "COOR_NE_V";
        PrefStore.getInstance().putIntValue(S_COORD_NEW_V, version);
    }

    // 金卡 url
    private static void setKingCardIntroUrl(String mKingCardIntroUrl) {
        // Stored as plain text, unlike the URLs that CloudConfigReader reads back through Base64
        // decoding and TeaCrypto decryption.
        final String S_KINGCARD_INTRO_URL = "K_C_I_U";
        PrefStore.getInstance().putStringValue(S_KINGCARD_INTRO_URL, mKingCardIntroUrl);
    }

    /**
     * Splits the pull_wifi_config JSON object into separate keys. optInt returns 0 for an absent
     * or non-numeric field, so for the three counters below only positive values are written; zero
     * or negative leaves the earlier stored value untouched.
     */
    private static void applyWifiConfig(String configString) {
        try {
            if (TextUtils.isEmpty(configString)) {
                return;
            }
            JSONObject obj = new JSONObject(configString);
            int GB_CD = obj.optInt("GB_CD");
            if (GB_CD > 0) {
                final String S_PULL_WIFI_CONF_GUIDE_S_C_D = "P_W_C_T_S_C_D";
                PrefStore.getInstance().putIntValue(S_PULL_WIFI_CONF_GUIDE_S_C_D, GB_CD);
            }

            int GB_MaxShow = obj.optInt("GB_MaxShow");
            if (GB_MaxShow > 0) {
                final String S_PULL_WIFI_CONF_T_S_M_U_S_C = "P_W_C_T_S_M_U_S_C";
                PrefStore.getInstance().putIntValue(S_PULL_WIFI_CONF_T_S_M_U_S_C, GB_MaxShow);
            }

            int GB_Dura = obj.optInt("GB_Dura");

            if (GB_Dura > 0) {
                final String S_PULL_WIFI_CONF_T_S_D = "P_W_C_T_S_D";
                PrefStore.getInstance().putIntValue(S_PULL_WIFI_CONF_T_S_D, GB_Dura);
            }

            int CBL_Show = obj.optInt("CBL_Show");
            // CBL_Show acts as a tri-state: 0 or absent keeps the old flag, 1 stores true, and any
            // other non-zero value, such as 2 or -1, stores false.
            if (0 != CBL_Show) {
                final String S_PULL_WIFI_CONF_MORE_S = "P_W_C_M_S";
                PrefStore.getInstance().putBooleanValue(S_PULL_WIFI_CONF_MORE_S, 1 == CBL_Show);
            }

            // Wording is positional: indexes 0 to 4 each feed their own key, and elements past
            // index 4 are ignored. An empty string at one index keeps that key's previous text
            // while later indexes are still read; for example ["a","","c"] writes only the keys
            // for indexes 0 and 2.
            JSONArray wordingArray = obj.optJSONArray("Wording");
            if (null != wordingArray && wordingArray.length() > 0) {
                if (wordingArray.length() > 0) {
                    Object word = wordingArray.get(0);
                    // With org.json, a JSON null element turns into the text "null" here and is
                    // stored like any other word.
                    String tag = word.toString();
                    if (!TextUtils.isEmpty(tag)) {
                        final String S_PULL_WIFI_CONF_TAGGING_WORDING_A = "P_W_C_T_W_A";
                        PrefStore.getInstance().putStringValue(S_PULL_WIFI_CONF_TAGGING_WORDING_A, tag);
                    }
                }

                if (wordingArray.length() > 1) {
                    Object word = wordingArray.get(1);
                    String tag = word.toString();
                    if (!TextUtils.isEmpty(tag)) {
                        final String S_PULL_WIFI_CONF_TAGGING_WORDING_H_A = "P_W_C_T_W_H_A";
                        PrefStore.getInstance().putStringValue(S_PULL_WIFI_CONF_TAGGING_WORDING_H_A, tag);
                    }
                }

                if (wordingArray.length() > 2) {
                    Object word = wordingArray.get(2);
                    String tag = word.toString();
                    if (!TextUtils.isEmpty(tag)) {
                        final String S_PULL_WIFI_CONF_TAGGING_WORDING_C_C = "P_W_C_T_W_C_C";
                        PrefStore.getInstance().putStringValue(S_PULL_WIFI_CONF_TAGGING_WORDING_C_C, tag);
                    }
                }

                if (wordingArray.length() > 3) {
                    Object word = wordingArray.get(3);
                    String tag = word.toString();
                    if (!TextUtils.isEmpty(tag)) {
                        final String S_PULL_WIFI_CONF_MORE_WORDING_N_C = "P_W_C_M_W_N_C";
                        PrefStore.getInstance().putStringValue(S_PULL_WIFI_CONF_MORE_WORDING_N_C, tag);
                    }
                }

                if (wordingArray.length() > 4) {
                    Object word = wordingArray.get(4);
                    String tag = word.toString();
                    if (!TextUtils.isEmpty(tag)) {
                        final String S_PULL_WIFI_CONF_MORE_WORDING_I_C = "P_W_C_M_W_I_C";
                        PrefStore.getInstance().putStringValue(S_PULL_WIFI_CONF_MORE_WORDING_I_C, tag);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed object or a failing get() abandons the remaining fields, but keys
            // already written earlier in this method stay written.
            e.printStackTrace();
        }
    }

    /**
     * Overwrites both bounds together, so the stored begin and end always come from the same
     * report_view_stay_time item.
     */
    private static void applyReportStayTime(long from, long to) {
        final String S_REPORT_VIEW_S_BEGIN_TIMESTAMP = "R_I_C_V_S_B_T";
        PrefStore.getInstance().putLongValue(S_REPORT_VIEW_S_BEGIN_TIMESTAMP, from);
        final String S_REPORT_VIEW_S_END_TIMESTAMP = "R_I_C_V_S_E_T";
        PrefStore.getInstance().putLongValue(S_REPORT_VIEW_S_END_TIMESTAMP, to);
    }

    // 轻量级卡顿上报
    private static void setSmoothMonitor(boolean enable) {
        final String S_SMOOTH_MONITOR_O = "I_S_M_O";
        PrefStore.getInstance().putBooleanValue(S_SMOOTH_MONITOR_O, enable);
    }

    // 分类整理系统通知开关
    private static void setClassifyNotify(boolean enable) {
        final String S_CLASSIFY_I_P_N = "C_I_P_N";
        PrefStore.getInstance().putBooleanValue(S_CLASSIFY_I_P_N, enable);
    }

    // gif抽屉快捷方式入口
    private static void setGifShortcut(boolean enable) {
        final String S_GIF_D_S = "G_D_S";
        PrefStore.getInstance().putBooleanValue(S_GIF_D_S, enable);
    }

    // gif分享微信好友
    private static void setGifShareWxFriends(boolean enable) {
        final String S_GIF_S_W = "G_S_W";
        PrefStore.getInstance().putBooleanValue(S_GIF_S_W, enable);
    }

    // 黑名单加密后以Base64保存
    private static void setUniJumpBlack(String black_list) {
        // A null or empty list returns before anything is written, so the previously stored
        // encrypted list survives.
        if (TextUtils.isEmpty(black_list)) {
            return;
        }
        final String S_UNI_JUMP_B_L = "U_J_B_L";
        byte[] ciphertext = TeaCrypto.encryptString(black_list);
        String encode_string = Base64Util.encode(ciphertext);
        PrefStore.getInstance().putStringValue(S_UNI_JUMP_B_L, encode_string);
    }


    private static void setUninstallPullQqSecure(boolean enable) {
        final String S_UNI_JUMP_S = "U_J_S";
        PrefStore.getInstance().putBooleanValue(S_UNI_JUMP_S, enable);
    }

    // 控制上传时是否使用Http2
    public static boolean isUploadUseHttp2() {
        final String S_UPLOAD_USE_H2 = "I_U_U_H2";
        // Reads AppConfig rather than PrefStore, so it sees only what setUploadHttp2Switch writes;
        // it is true until a switch_upload_http2 item arrives.
        return AppConfig.getBoolean(AppContextHolder.appContext, S_UPLOAD_USE_H2, true);
    }

    /**
     * The received enabled flag is written directly under the key that isUploadUseHttp2 reads.
     */
    private static void setUploadHttp2Switch(boolean closed) {
        final String S_UPLOAD_USE_H2 = "I_U_U_H2";
        AppConfig.putBoolean(AppContextHolder.appContext, S_UPLOAD_USE_H2, closed);
    }


    /**
     * Returns true regardless of any cloud config; nothing in this class stores a value for it.
     */
    public static boolean isSyncEnabled() {
        return true;
    }

    /**
     * False until a switch_money_vip_show item is applied through setVipShowEnabled, which shares
     * this key.
     */
    public static boolean isVipShowEnabled() {
        final String S_IME_UNLOCK_VIP = "I_M_A_V_S";
        return PrefStore.getInstance().getBoolean(S_IME_UNLOCK_VIP, false);
    }

    private static void setVipShowEnabled(boolean enable) {
        final String S_IME_UNLOCK_VIP = "I_M_A_V_S";
        PrefStore.getInstance().putBooleanValue(S_IME_UNLOCK_VIP, enable);
    }

    private static void setAiSeeEnabled(boolean enable) {
        final String S_AI_SEE_OPEN = "I_A_S_O";
        PrefStore.getInstance().putBooleanValue(S_AI_SEE_OPEN, enable);
    }

    // 上传是否显示Wifi tips
    private static void setUploadWifiTips(boolean showTips) {
        final String S_SHOW_UPLOAD_WIFI_TIPS = "I_U_W_T_O";
        PrefStore.getInstance().putBooleanValue(S_SHOW_UPLOAD_WIFI_TIPS, showTips);
    }

    // 是否使用新用户指引引导开启备份
    private static void setNewUserGuideBackup(boolean useGuideBackup) {
        final String S_NEW_USER_NEW_GUIDE_BACKUP = "N_U_N_G_B";
        PrefStore.getInstance().putBooleanValue(S_NEW_USER_NEW_GUIDE_BACKUP, useGuideBackup);
    }

    private static void setMoreBelnonorPull(boolean useQqpimoreFrom133) {
        final String S_MORE_BELNONOR_APK_FROM_APP_BAO = "I_M_P_Q";
        PrefStore.getInstance().putBooleanValue(S_MORE_BELNONOR_APK_FROM_APP_BAO, useQqpimoreFrom133);
    }

    private static void setMoreSpaceTest(boolean enable) {
        final String S_MORE_SPACE_O = "M_S_O";
        PrefStore.getInstance().putBooleanValue(S_MORE_SPACE_O, enable);
    }

    // 启动图片下载是否使用http
    private static void setSplashUseHttp(boolean useHttp) {
        final String S_SPLASH_RAW_USE_HTTP = "S_R_U_H";
        PrefStore.getInstance().putBooleanValue(S_SPLASH_RAW_USE_HTTP, useHttp);
    }

    // 邀请好友特权文字
    private static void setInviteFriendWord(String inviteChar) {
        final String S_INVITE_FRIEND_GIVE_VIP_TEXT = "C_I_G_V_M_W";
        PrefStore.getInstance().putStringValue(S_INVITE_FRIEND_GIVE_VIP_TEXT, inviteChar);
    }

    private static void setInviteFriendSwitchFlag(String aSwitch) {
        final String S_INVITE_FRIEND_GIVE_VIP_SWITCH = "C_I_G_V_M_S";
        // Integer.valueOf throws NumberFormatException on null or non-numeric text, and the
        // caller's catch then leaves the stored flag untouched. Any non-zero number, negatives
        // included, stores true: "0" stores false, while "2" or "-1" store true.
        if (Integer.valueOf(aSwitch) != 0) {
            PrefStore.getInstance().putBooleanValue(S_INVITE_FRIEND_GIVE_VIP_SWITCH, true);
        } else {
            PrefStore.getInstance().putBooleanValue(S_INVITE_FRIEND_GIVE_VIP_SWITCH, false);
        }
    }

    private static void setInviteFriendFromPayFlag(String fromPay) {
        final String S_INVITE_FRIEND_GIVE_VIP_ENHANCE_APK_PULL_DLG_SWITCH = "C_I_G_V_E_A_P_D_S";
        // Same zero/non-zero rule as the invite switch flag, written under its own key.
        if (Integer.valueOf(fromPay) != 0) {
            PrefStore.getInstance().putBooleanValue(S_INVITE_FRIEND_GIVE_VIP_ENHANCE_APK_PULL_DLG_SWITCH, true);
        } else {
            PrefStore.getInstance().putBooleanValue(S_INVITE_FRIEND_GIVE_VIP_ENHANCE_APK_PULL_DLG_SWITCH, false);
        }

    }

    private static void setInviteFriendActiveFlag(String aSwitch) {
        final String S_INVITE_FRIEND_GIVE_VIP_ACTIVE_UPLOAD_DLG_SWITCH = "C_I_G_V_A_U_D_S";
        // Same zero/non-zero rule again; non-numeric input throws to the caller and nothing is
        // written.
        if (Integer.valueOf(aSwitch) != 0) {
            PrefStore.getInstance().putBooleanValue(S_INVITE_FRIEND_GIVE_VIP_ACTIVE_UPLOAD_DLG_SWITCH, true);
        } else {
            PrefStore.getInstance().putBooleanValue(S_INVITE_FRIEND_GIVE_VIP_ACTIVE_UPLOAD_DLG_SWITCH, false);
        }
    }


    private static void setDualSdkUrl(String dualString) {
        // The raw string is handed to KingCardMgr.saveOrderConfig without any parsing or empty
        // check here.
        KingCardMgr.saveOrderConfig(dualString);
    }

    private static void setUserProtocol(boolean enable) {
        final String S_USER_PROTOCOL = "U_P_S";
        PrefStore.getInstance().putBooleanValue(S_USER_PROTOCOL, enable);
    }


    private static void setOpenDeeplinkSwitch(boolean isOpen) {
        String S_CLOUD_OPEN_DEEPLINK = "S_O_P_L";
        PrefStore.getInstance().putBooleanValue(S_CLOUD_OPEN_DEEPLINK, isOpen);
    }

    private static void setShareXmhTimelineSwitch(boolean isOpen) {
        String S_COMM_COMM_XMH_TIMELINE = "S_O_S_X_T";
        PrefStore.getInstance().putBooleanValue(S_COMM_COMM_XMH_TIMELINE, isOpen);
    }

    private static void setShareXmhFriendSwitch(boolean isOpen) {
        String S_COMM_COMM_XMH_FRIEND = "S_O_S_X_F";
        PrefStore.getInstance().putBooleanValue(S_COMM_COMM_XMH_FRIEND, isOpen);
    }

    private static void setDesensitizeFreeSwitch(boolean isOpen) {
        // Unlike the abbreviated keys elsewhere in this class, this key is a readable name, and
        // any reader must use exactly this text.
        String KEY = "photo_desensitisate_free";
        PrefStore.getInstance().putBooleanValue(KEY, isOpen);
    }

    private static void setActtokenSharePriorities(boolean isOpen) {
        String KEY = "get_acttoken_share_by_priorities";
        PrefStore.getInstance().putBooleanValue(KEY, isOpen);
    }


    /**
     * Does nothing when the type equals the stored one, so delivering the same type again does not
     * repeat the random draw. The new type is recorded before the flag is set. Type 0 turns the
     * tips flag off and 2 turns it on. Type 1 sets it by a random draw against percent. Any other
     * type only records the type and leaves the flag as it was.
     */
    public static void applyCloudGuideBackupTips(int type, int percent) {
        final String STRING_CLOUD_GUIDE_BACKUP_TIPS_KEY = "string_cloud_guide_backup_tips";
        // The default 0 equals type 0, so if type 0 arrives before any type has been stored, the
        // method returns here without writing the flag.
        int alreadyType = PrefStore.getInstance().getInt(STRING_CLOUD_GUIDE_BACKUP_TIPS_KEY, 0);
        if (alreadyType == type) {
            return;
        }
        PrefStore.getInstance().putIntValue(STRING_CLOUD_GUIDE_BACKUP_TIPS_KEY, type);
        final String SWITCH_OPEN_CLOUD_BACKUP_GUIDE_TIPS = "switch_open_cloud_backup_guide_tips";
        switch (type){
           case 0:
               PrefStore.getInstance().putBooleanValue(SWITCH_OPEN_CLOUD_BACKUP_GUIDE_TIPS, false);
               break;
            case 1:
                Random random = new Random();
                // nextInt(100) yields 0 to 99, so with percent 30 the flag becomes true in about
                // 30% of draws; percent 0 or below never sets it, and 100 or above always does.
                int per = random.nextInt(100);
                if (per < percent ) {
                    GuideTipsReporter.reportCloudTipsHide();
                    PrefStore.getInstance().putBooleanValue(SWITCH_OPEN_CLOUD_BACKUP_GUIDE_TIPS, true);
                } else {
                    GuideTipsReporter.reportCloudTipsAppear();
                    PrefStore.getInstance().putBooleanValue(SWITCH_OPEN_CLOUD_BACKUP_GUIDE_TIPS, false);
                }
                break;
            case 2:
                PrefStore.getInstance().putBooleanValue(SWITCH_OPEN_CLOUD_BACKUP_GUIDE_TIPS, true);
                break;
        }
    }


    /**
     * Every item name is tested against every branch in turn instead of stopping at the first
     * match; only the invite_friend names form an else-if chain. Parsed numbers are stored without
     * range checks, so zero or negative thresholds are kept.
     */
    public static void applyCleanupConfigs(NumericalInfo info) {
        if (info == null) {
            return;
        }
        if (info.numericalList == null) {
            return;
        }
        // Items are applied in list order, so if a name repeats, the last value that parses wins.
        for (NumericalItem item : info.numericalList) {
            String name = item.name;
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            int firstPopLimit; // 首次弹窗阈值(MB)
            if (name.equalsIgnoreCase("cleanup_first_pop")) {
                try {
                    // Integer.parseInt rejects null, blank text and decimals such as "1.5"; the
                    // catch then leaves the earlier stored threshold in place.
                    firstPopLimit = Integer.parseInt(item.value);
                    setCleanupFirstPop(firstPopLimit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            int textLimit;// 文档弹窗阈值(MB)
            if (name.equalsIgnoreCase("cleanup_text_mb")) {
                try {
                    textLimit = Integer.parseInt(item.value);
                    setCleanupTextMb(textLimit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            int screenMbLimit;// 截图弹窗阈值(MB)
            if (name.equalsIgnoreCase("cleanup_screen_mb")) {
                try {
                    screenMbLimit = Integer.parseInt(item.value);
                    setCleanupScreenMb(screenMbLimit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            int textDayLimit;// 文档弹窗阈值(天)
            if (name.equalsIgnoreCase("cleanup_text_day")) {
                try {
                    textDayLimit = Integer.parseInt(item.value);
                    setCleanupTextDay(textDayLimit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            int screenDayLimit;// 截图弹窗阈值(天)
            if (name.equalsIgnoreCase("cleanup_screen_day")) {
                try {
                    screenDayLimit = Integer.parseInt(item.value);
                    setCleanupScreenDay(screenDayLimit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            int pictureMbLimit;
            if (name.equalsIgnoreCase("coord_new_version")) {
                try {
                    pictureMbLimit = Integer.parseInt(item.value);
                    setCoordNewVersion(pictureMbLimit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (name.equalsIgnoreCase("king_card_intro_url")) {
                try {
                    setKingCardIntroUrl(item.value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (name.equalsIgnoreCase("pull_wifi_config")) {
                try {
                    // applyWifiConfig catches its own JSON errors, so this catch only sees other
                    // runtime exceptions.
                    applyWifiConfig(item.value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The word is stored exactly as received, even if it is empty. The three flags that
            // follow turn numeric text into booleans through the zero/non-zero rule.
            if (name.equalsIgnoreCase("invite_friend_word")) {
                try {
                    setInviteFriendWord(item.value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (name.equalsIgnoreCase("invite_friend_switch")) {
                try {
                    setInviteFriendSwitchFlag(item.value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (name.equalsIgnoreCase("invite_friend_from_pay")) {
                try {
                    setInviteFriendFromPayFlag(item.value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (name.equalsIgnoreCase("invite_friend_active")) {
                try {
                    setInviteFriendActiveFlag(item.value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (name.equalsIgnoreCase("uni_jump_black")) {
                try {
                    setUniJumpBlack(item.value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (name.equalsIgnoreCase("video_2_weibo_title")) {
                try {
                    // An empty title is skipped, so a title received earlier is kept.
                    if (!TextUtils.isEmpty(item.value)) {
                        final String S_VIDEO_2_WEIBO_TITLE = "S_M_V_2_W_T";
                        PrefStore.getInstance().putStringValue(S_VIDEO_2_WEIBO_TITLE, item.value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (name.equalsIgnoreCase("dual_sdk_url")) {
                try {
                    setDualSdkUrl(item.value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (name.equalsIgnoreCase("clean_red_pack")) {
                // Stored only when non-empty, so an empty value never clears an earlier text.
                if (!TextUtils.isEmpty(item.value)) {
                    final String S_CLEAN_RED_PACK_TEXT = "C_R_P_T";
                    PrefStore.getInstance().putStringValue(S_CLEAN_RED_PACK_TEXT, item.value);
                }
            }
            if (name.equalsIgnoreCase("clean_red_pack_limit")) {
                if (!TextUtils.isEmpty(item.value)) {
                    // If the value is present but not a number, the default 1 is still written and
                    // replaces any earlier limit: "abc" stores 1, "3" stores 3, and an empty value
                    // writes nothing.
                    int clean_red_pack_limit = 1;
                    try {
                        clean_red_pack_limit = Integer.parseInt(item.value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final String S_CLEAN_RED_PACK_TEXT_LIMIT = "C_R_P_T_L";
                    PrefStore.getInstance().putIntValue(S_CLEAN_RED_PACK_TEXT_LIMIT, clean_red_pack_limit);
                }
            }
            if (name.equalsIgnoreCase("gmauth_white_list")) {
                if (!TextUtils.isEmpty(item.value)) {
                    final String KEY_GMAUTH_WHITE_LIST = "G_W_L";
                    // Encrypted and Base64-encoded the same way as the uni_jump_black list before
                    // being stored.
                    byte[] ciphertext = TeaCrypto.encryptString(item.value);
                    String gmauth_white_list = Base64Util.encode(ciphertext);
                    PrefStore.getInstance().putStringValue(KEY_GMAUTH_WHITE_LIST, gmauth_white_list);
                }
            }
            if (name.equalsIgnoreCase("big_photo_print")) {
                if (!TextUtils.isEmpty(item.value)) {
                    final String S_BIG_GIFT_PRINT = "B_G_T_P";
                    PrefStore.getInstance().putStringValue(S_BIG_GIFT_PRINT, item.value);
                }
            }
            if (name.equalsIgnoreCase("clean_red_pack_close_limit")) {
                if (!TextUtils.isEmpty(item.value)) {
                    // Same fallback as the red pack limit: non-numeric text still sets the limit
                    // to 1.
                    int clean_red_pack_close_limit = 1;
                    try {
                        clean_red_pack_close_limit = Integer.parseInt(item.value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The limit goes to AdCloseLimiter under the "clean_redpack" slot instead of
                    // PrefStore.
                    AdCloseLimiter.INSTANCE.setLimit("clean_redpack", clean_red_pack_close_limit);
                }
            }
            if (name.equalsIgnoreCase("clean_big_ad_close_limit")) {
                if (!TextUtils.isEmpty(item.value)) {
                    // Non-numeric text sets the "clean_big" close limit to 1, the same fallback as
                    // the red pack case.
                    int clean_big_ad_close_limit = 1;
                    try {
                        clean_big_ad_close_limit = Integer.parseInt(item.value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AdCloseLimiter.INSTANCE.setLimit("clean_big", clean_big_ad_close_limit);
                }
            }
            if (name.equalsIgnoreCase("string_destktop_badge_interval")) {
                if (!TextUtils.isEmpty(item.value)) {
                    // Non-numeric text stores the fallback interval 7, while an empty value leaves
                    // the stored interval untouched.
                    int desktop_badge_interval = 7;
                    try {
                        desktop_badge_interval = Integer.parseInt(item.value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final String STRING_DESKTOP_BADGE_INTERVAL_KEY = "desktop_badge_interval";
                    PrefStore.getInstance().putIntValue(STRING_DESKTOP_BADGE_INTERVAL_KEY, desktop_badge_interval);
                }
            }
            if (name.equalsIgnoreCase("string_cloud_guide_backup_tips")) {
                if (!TextUtils.isEmpty(item.value)) {
                    // Non-numeric text falls back to type 0, which turns the tips flag off if the
                    // stored type differs.
                    int tipsType = 0;
                    try {
                        tipsType = Integer.parseInt(item.value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int percent = 50;
                    // The percent is not looked up by name: it is the value of the item at index 1
                    // of the list, whatever that item is called. 50 is used when the list has
                    // fewer than two items or that value is empty or non-numeric; for a list whose
                    // second value is "20", percent is 20.
                    if (info.numericalList.size() >= 2) {
                        String percentString =  info.numericalList.get(1).value;
                        if (!TextUtils.isEmpty(percentString)) {
                            try {
                                percent = Integer.parseInt(percentString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    applyCloudGuideBackupTips(tipsType, percent);
                }
            }
        }
    }

    /**
     * Only report_view_stay_time is recognized; its begin and end strings are parsed with the
     * yyyy-MM-dd pattern and stored as a pair.
     */
    public static void applyReportConfigs(RangeInfo info) {
        if (info == null) {
            return;
        }
        if (info.rangeList == null) {
            return;
        }
        for (RangeItem item : info.rangeList) {
            String name = item.name;
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            if (name.equalsIgnoreCase("report_view_stay_time")) {
                try {
                    // If either parse throws, applyReportStayTime is skipped, so neither bound
                    // changes and the stored pair stays consistent.
                    long begin = TimelineDateUtil.parseWithPattern(item.begin, "yyyy-MM-dd");
                    long end = TimelineDateUtil.parseWithPattern(item.end, "yyyy-MM-dd");
                    applyReportStayTime(begin, end);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * apply cloudSwitch infomation
     */
    public static void applySwitchConfigs(CommonSwitchResult result) {
        // A null result or a null item list ends the call with nothing written.
        if (result == null) {
            return;
        }
        if (result.items == null) {
            return;
        }

        // Each switch writes its item's enabled flag in list order, so when a name repeats, the
        // later item overwrites the earlier one; unmatched names are ignored.
        for (SwitchItem item : result.items) {
            String name = item.name;
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (name.equalsIgnoreCase("classify_notify")) {
                setClassifyNotify(item.enabled);
            }

            if (name.equalsIgnoreCase("gif_shortcut")) {
                setGifShortcut(item.enabled);
            }

            if (name.equalsIgnoreCase("gif_share_wxfriends")) {
                setGifShareWxFriends(item.enabled);
            }

            if (name.equalsIgnoreCase("smooth_monitor")) {
                setSmoothMonitor(item.enabled);
            }

            if (name.equalsIgnoreCase("ai_see")) {
                setAiSeeEnabled(item.enabled);
            }

            if (name.equalsIgnoreCase("upload_wifi_tips")) {
                setUploadWifiTips(item.enabled);
            }

            if (name.equalsIgnoreCase("switch_upload_http2")) {
                // Unlike the other switches, this one is stored in AppConfig, where
                // isUploadUseHttp2 reads it back.
                setUploadHttp2Switch(item.enabled);
            }

            if (name.equalsIgnoreCase("switch_money_vip_show")) {
                setVipShowEnabled(item.enabled);
            }

            if (name.equalsIgnoreCase("switch_money_splash_use_http")) {
                setSplashUseHttp(item.enabled);
            }

            if (name.equalsIgnoreCase("switch_more_pull_belnonor")) {
                setMoreBelnonorPull(item.enabled);
            }

            if (name.equalsIgnoreCase("switch_uninstall_pull_qqsecure")) {
                setUninstallPullQqSecure(item.enabled);
            }

            if (name.equalsIgnoreCase("switch_user_protocol")) {
                setUserProtocol(item.enabled);

            }

            if (name.equalsIgnoreCase("switch_new_user_guide_backup")) {
                setNewUserGuideBackup(item.enabled);
            }

            if (name.equalsIgnoreCase("switch_more_space_test")) {
                setMoreSpaceTest(item.enabled);
            }

            if (name.equalsIgnoreCase("switch_open_deeplink")) {
                setOpenDeeplinkSwitch(item.enabled);
            }
            if (name.equalsIgnoreCase("switch_open_share_xmh_timeline")) {
                setShareXmhTimelineSwitch(item.enabled);
            }
            if (name.equalsIgnoreCase("switch_open_share_xmh_friend")) {
                setShareXmhFriendSwitch(item.enabled);
            }

            if (name.equalsIgnoreCase("desensitize_free_switch")) {
                setDesensitizeFreeSwitch(item.enabled);
            }

            if (name.equalsIgnoreCase("get_acttoken_share_by_priorities")) {
                setActtokenSharePriorities(item.enabled);
            }
        }
    }

}
