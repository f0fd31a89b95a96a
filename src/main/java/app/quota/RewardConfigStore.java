/*
 * Keeps reward settings, category texts, rule ids and a few flags in the app's PreferenceStore,
 * with no database. A reward config is a PointsEntry split across five keys. Each key is the
 * entry's level followed by a base name, with "_usc" appended when the user-controller switch is
 * on, so saveRewardConfig and loadRewardConfig must use the same level and switch. The saved
 * account id guards each config: a load for another account returns null. Account 0 also loses
 * records whose a is above 20000 unless the config was saved on the current day.
 */
package app.quota;

import android.text.TextUtils;

import app.gold.model2.GoldText;
import tellelix.util.DateUtil;
import app.service2.PreferenceStore;

import com.tencent.qqpimsecure.goldcore.sdk.a.a.w;

import java.util.ArrayList;
import java.util.List;

public class RewardConfigStore {
    /**
     * Read from AppContext once, when the singleton is built, and reused by every call.
     */
    private PreferenceStore preferences = AppContext.getInstance().getPreferences();

    private RewardConfigStore() {
    }

    /**
     * The holder class delays building the instance until the first getInstance call, and class
     * initialisation creates it only once.
     */
    private static class InstanceHolder {
        static RewardConfigStore instance = new RewardConfigStore();
    }

    public static RewardConfigStore getInstance() {
        return InstanceHolder.instance;
    }

    public PointsEntry loadRewardConfig(int level, long accountId, boolean userControllerSwtich) {
        String gracct = userControllerSwtich ? "GRACCT_usc" : "GRACCT";
        String grtss = userControllerSwtich ? "GRTSS_usc" : "GRTSS";
        String grtsst = userControllerSwtich ? "GRTSST_usc" : "GRTSST";
        String grtunofd = userControllerSwtich ? "GRTUNOFD_usc" : "GRTUNOFD";
        String grtts = userControllerSwtich ? "GRTTS_usc" : "GRTTS";
        // Example: level 3 with the switch on gives "3GRTTS_usc", "3GRACCT_usc" and so on. With
        // the switch off it gives "3GRTTS".
        grtts = level + grtts;
        gracct = level + gracct;
        grtss = level + grtss;
        grtsst = level + grtsst;
        grtunofd = level + grtunofd;
        long account = preferences.getLong(gracct);
        // stored config is only returned for the account it was saved with
        if (accountId == account) {
            PointsEntry info = new PointsEntry();
            info.points = preferences.getInt(grtts);
            info.updateTime = preferences.getLong(grtsst);
            info.records = PointsEntry.parse(preferences.getString(grtss));
            info.limit = preferences.getInt(grtunofd);
            // valid is set only on this path, and a null return means no config is stored for this
            // account.
            info.valid = true;
            info.level = level;

            // Only account 0 gets the same-day filter. A matching non-zero account gets its
            // records unfiltered.
            if (accountId == 0) {
                info.records = filterByTime(info.records, info.updateTime);
            }

            return info;
        } else {
            return null;
        }
    }

    /**
     * Overwrites the slot with a fresh PointsEntry saved under account 0. A later load for account
     * 0 at this level then returns that entry, while other accounts get null.
     */
    public void clearRewardConfig(int level, boolean userControllerSwtich) {
        PointsEntry info = new PointsEntry();
        info.level = level;
        saveRewardConfig(info, 0, userControllerSwtich);
    }

    public void setLtssood(long time) {
        preferences.putLong("ltssood", time);
    }

    public void setAccRuleId(long groupId, long ruleId) {
        preferences.putLong("ACCRULEID" + groupId, ruleId);
    }

    /**
     * Group 0 is ignored. The three texts are stored only when first and second are both
     * non-empty, and third may be empty or null. Otherwise all three keys are set to null
     * together.
     */
    public void saveCategoryInfo(long groupId, GoldText categoryInfo) {
        if (groupId == 0) {
            return;
        }
        if (categoryInfo != null && !TextUtils.isEmpty(categoryInfo.first) && !TextUtils.isEmpty(categoryInfo.second)) {
            preferences.putString("GCAT_" + groupId, categoryInfo.first);
            preferences.putString("GCAC_" + groupId, categoryInfo.second);
            preferences.putString("CAAURL_" + groupId, categoryInfo.third);
        } else {
            preferences.putString("GCAT_" + groupId, null);
            preferences.putString("GCAC_" + groupId, null);
            preferences.putString("CAAURL_" + groupId, null);
        }
    }

    /**
     * A null info writes nothing. The account id is saved with the entry so loadRewardConfig can
     * reject other accounts. Records go through PointsEntry.serialize and come back through
     * PointsEntry.parse.
     */
    public void saveRewardConfig(PointsEntry info, long accountId, boolean userControllerSwtich) {
        String grtts = userControllerSwtich ? "GRTTS_usc" : "GRTTS";
        String gracct = userControllerSwtich ? "GRACCT_usc" : "GRACCT";
        String grtss = userControllerSwtich ? "GRTSS_usc" : "GRTSS";
        String grtsst = userControllerSwtich ? "GRTSST_usc" : "GRTSST";
        String grtunofd = userControllerSwtich ? "GRTUNOFD_usc" : "GRTUNOFD";
        if (info != null) {
            String grttsTemp = info.level + grtts;
            String gracctTemp = info.level + gracct;
            String grtssTemp = info.level + grtss;
            String grtsstTemp = info.level + grtsst;
            String grtunofdTemp = info.level + grtunofd;
            preferences.putLong(gracctTemp, accountId);
            preferences.putInt(grttsTemp, info.points);
            preferences.putString(grtssTemp, PointsEntry.serialize(info.records));
            preferences.putLong(grtsstTemp, info.updateTime);
            preferences.putInt(grtunofdTemp, info.limit);
        }
    }

    /**
     * Returns a new list, empty for null input, in the original order. Example: entries with a of
     * 15000 and 25000 are both kept when updateTime falls on today; otherwise only the 15000 entry
     * is kept.
     */
    private List<w> filterByTime(List<w> infos, long updateTime) {
        List<w> result = new ArrayList<w>();
        if (infos != null) {
            for (w info : infos) {
                if (info.a > 20000) {
                    if (!DateUtil.isSameDay(updateTime, System.currentTimeMillis())) {
                        // entries above 20000 are dropped unless saved today
                    } else {
                        result.add(info);
                    }
                } else {
                    result.add(info);
                }
            }
        }
        return result;
    }

    public long getLtssood() {
        return preferences.getLong("ltssood");
    }

    /**
     * Reads the key written by setAccRuleId. When none is set, the product id from the app config
     * is returned.
     */
    public long getAccRuleId(long accountId) {
        return preferences.getLong("ACCRULEID" + accountId, AppContext.getInstance().getConfig().getProductId());
    }

    public boolean isRecentlyTssood() {
        // True whenever DateUtil.daysBetween gives less than 3, including any negative result.
        long l = DateUtil.daysBetween(System.currentTimeMillis(), getLtssood());
        if (l < 3) {
            return true;
        }
        return false;
    }

    /**
     * The flag is kept per product id, and nothing here sets it back to false.
     */
    public boolean isHurfnvSet() {
        return preferences.getBoolean("hurfnv" + AppContext.getInstance().getConfig().getProductId());
    }

    public void markHurfnvSet() {
        preferences.putBoolean("hurfnv" + AppContext.getInstance().getConfig().getProductId(), true);
    }
}
