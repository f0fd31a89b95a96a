/*
 * Static helpers for the points screens: calendar day arithmetic, a seven-slot sign-in reward
 * table built from task totals held by GoldManager, task visibility rules that also depend on ad
 * availability, the seven-slot sign-in state array and task icons.
 */
package app.ads;

import app.gold.task.GoldTaskController;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.AccountPrefs;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.goldsystem.baopi.sign.SignType;

import java.util.Arrays;
import java.util.Calendar;

public class GoldUtils {

    /**
     * Counts each year of difference as 365 days, then adds the day-of-year difference. The result
     * is positive when firstTime is later; for example, 1 Jan 2022 against 31 Dec 2021 gives 365 +
     * 1 - 365 = 1.
     */
    public static int daysBetween(long firstTime, long secondTime) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(firstTime);
        cal2.setTimeInMillis(secondTime);
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);
        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        int timeDistance = 0;
        if (year1 != year2) {
            timeDistance = year1 - year2;
        }
        return timeDistance * 365 + day1 - day2;
    }

    /**
     * Slots hold the 200001 total, slot 2 adds the 200002 total and slot 6 adds the 200003 total.
     * Totals 10, 5 and 20 give [10,10,15,10,10,10,30]. It returns null if any sum is 0.
     */
    public static int[] getSignRewardCounts() {
        int firstSign = GoldManager.getInstance().getTaskProgress(200001);
        int secondSign = firstSign + GoldManager.getInstance().getTaskProgress(200002);
        int lastSign = firstSign + GoldManager.getInstance().getTaskProgress(200003);
        if (firstSign == 0 || secondSign == 0 || lastSign == 0) {
            return null;
        }
        int[] fromDaysToRewards = new int[7];
        Arrays.fill(fromDaysToRewards, firstSign);
        fromDaysToRewards[2] = secondSign;
        fromDaysToRewards[6] = lastSign;
        return fromDaysToRewards;
    }

    /**
     * Returns 0 once signed today, and 10 when no reward table can be built. Streaks longer than
     * six days use the last slot.
     */
    public static int getSignReward() {
        if (GoldTaskController.isSignedToday()) {
            return 0;
        }
        int days = GoldTaskController.getSignAutoDays();
        int[] signRewards = getSignRewardCounts();
        if (signRewards == null) {
            return 10;
        } else {
            if (days > 6) {
                days = 6;
            }
            return signRewards[days];
        }
    }

    /**
     * Ids from 200001 up are hidden, even though isTaskAvailable still accepts 200001.
     */
    public static boolean isTaskVisible(int taskId) {
        if (taskId >= 200001) {
            return false;
        }
        return isTaskAvailable(taskId);
    }

    public static boolean isTaskAvailable(int taskId) {
        if (taskId >= 200002) {
            return false;
        }
        // Tasks 100007 and 100006 also need this preference, which defaults to true, and a loaded
        // ad for their slot.
        boolean onlineStatus = PrefStore.getInstance().getBoolean("A_A_P_S", true);
        if (taskId == 100007 &&
                (!onlineStatus || !AdManager.getInstance().hasAd(92001007))) {
            return false;
        }
        if (taskId == 100006 &&
                (!onlineStatus || !AdManager.getInstance().hasAd(92001008))) {
            return false;
        }

        return true;
    }

    /**
     * Compares calendar fields in the default time zone.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);
        cal2.setTimeInMillis(time2);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Marks the first alreadyDays slots signed, then one more slot as resign when deltaDays is -2,
     * as today when today is unsigned, or turns the last signed slot into signed-today. Example:
     * alreadyDays 3 and signed today gives slots 0 and 1 signed, slot 2 signed today, and stores
     * 2. alreadyDays must stay within 0 to 6, and be at least 1 on the signed-today branch, or the
     * array index fails.
     */
    public static SignType[] updateSignState(int alreadyDays, long latestSignedTime, int deltaDays) {
        long nowTime = System.currentTimeMillis();
        SignType[] days = new SignType[7];
        Arrays.fill(days, SignType.TYPE_DEFAULT);
        for (int i = 0; i < alreadyDays; i++) {
            days[i] = SignType.TYPE_SIGNED;
        }
        if (deltaDays == -2) {
            days[alreadyDays] = SignType.TYPE_RESIGN;
        } else if (isSameDay(latestSignedTime, nowTime)) {  // 今天也签了
            days[--alreadyDays] = SignType.TYPE_SIGNED_TODAY;
        } else { // 今天没签
            days[alreadyDays] = SignType.TYPE_TODAY;
        }
        String data = "updateSignDays days:" + Arrays.toString(days) + "; alreadyDays:" + alreadyDays + "; deltaDays:" + deltaDays;
        // The count stored here is the one already lowered on the signed-today branch.
        AccountPrefs.getInstance().putIntValue("S_A_D", alreadyDays);
        AccountPrefs.getInstance().putLong("S_L_T", latestSignedTime);
        return days;
    }

    /**
     * Tasks 100002 and 100004 share the upload icon, and any unlisted id gets the login icon.
     */
    public static int getTaskIcon(int taskId) {
        switch (taskId) {
            case 100005:
                return R.mipmap.ic_new_task_clean;
            case 200001:
                return R.mipmap.ic_new_task_sign;
            case 100002:
            case 100004:
                return R.mipmap.ic_new_task_upload;
            case 100007:
                return R.mipmap.ic_new_task_download_app;
            case 100006:
                return R.mipmap.ic_new_task_watch_video;
            default:
                return R.mipmap.ic_new_task_login;
        }
    }
}
