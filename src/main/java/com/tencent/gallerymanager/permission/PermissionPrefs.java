/*
 * Reads and writes permission-guide state in PrefStore through a lazily created singleton. Most
 * keys end in a group id so that each group keeps its own values; the manual guide time and the
 * solution-effective flag are single global keys. Defaults when a key is absent are "0;0" for the
 * day state, 0 for times and solution, and false for the effective flag. The class holds no state
 * of its own, and every call goes straight to PrefStore.getInstance().
 */
package com.tencent.gallerymanager.permission;

import com.tencent.gallerymanager.prefs.PrefStore;

public class PermissionPrefs {
    private static volatile PermissionPrefs instance = null;

    /**
     * Double-checked creation on a volatile field, so concurrent first calls share one instance
     * and no thread sees a half-built one.
     */
    public static PermissionPrefs getInstance() {
        if (instance == null) {
            synchronized (PermissionPrefs.class) {
                if (instance == null) {
                    synchronized (PermissionPrefs.class) {
                        instance = new PermissionPrefs();
                    }
                }
            }
        }
        return instance;
    }

    public String getDayState(int groupGroupId) {
        // For example, group 2 reads "permission_current_day_state_2" and returns "0;0" if it was
        // never set.
        return PrefStore.getInstance().getString("permission_current_day_state_" + groupGroupId, "0;0");
    }

    public long getFirstCheckTime(int groupId) {
        // A result of 0 means no first check time has been stored for this group.
        return PrefStore.getInstance().getLong("permission_first_check_time_" + groupId, 0L);
    }

    public int getSolutionState(int groupId) {
        return PrefStore.getInstance().getInt("permission_solution_" + groupId, 0);
    }

    public long getManualGuideTime() {
        // One global value, not keyed by group.
        return PrefStore.getInstance().getLong("permission_protect_guide_manual_time", 0L);
    }

    public boolean isSolutionEffective() {
        return PrefStore.getInstance().getBoolean("permission_protect_guide_solution_effect", false);
    }

    public void setDayState(int groupId, String timeDay) {
        // Writes the same key that getDayState reads, so a later read for this group returns
        // timeDay.
        PrefStore.getInstance().setString("permission_current_day_state_" + groupId, timeDay);
    }

    public void setLastDayState(int groupId, String timeDay) {
        PrefStore.getInstance().setString("permission_last_day_state_", timeDay);
    }

    public void setFirstCheckTime(int groupId, long currentTime) {
        PrefStore.getInstance().setLong("permission_first_check_time_" + groupId, currentTime);
    }

    public void setSolutionState(int groupId, int solutionVersion) {
        PrefStore.getInstance().setInt("permission_solution_" + groupId, solutionVersion);
    }

    public void setManualGuideTime(long manualGuideTime) {
        PrefStore.getInstance().setLong("permission_protect_guide_manual_time", manualGuideTime);
    }

    public void setSolutionEffective(boolean isSolutionEffect) {
        PrefStore.getInstance().setBoolean("permission_protect_guide_solution_effect",
                isSolutionEffect);
    }
}
