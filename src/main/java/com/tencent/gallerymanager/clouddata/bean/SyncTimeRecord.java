/*
 * Keeps the last global sync time and, for the recycle bin and transfer station scopes, a
 * per-scope sync time, loaded from and saved to AccountPrefs.
 */
package com.tencent.gallerymanager.clouddata.bean;

import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.prefs.AccountPrefs;

public class SyncTimeRecord {
  private PhotoStatus scope;
  private long globalSyncTime = -1;
  private long scopeSyncTime = -1;

  /**
   * Reads the values once, at construction; missing values read as -1, and other scopes keep
   * scopeSyncTime at -1.
   */
  public SyncTimeRecord(PhotoStatus scope) {
    this.scope = scope;
    globalSyncTime = AccountPrefs.getInstance().getLong("C_S_DDDD", -1);
    if (scope == PhotoStatus.RECYCLE) {
      scopeSyncTime = AccountPrefs.getInstance().getLong("C_SEER_DDDD", -1);
    } else if (scope == PhotoStatus.TRANSFER_STATION) {
      scopeSyncTime =
          AccountPrefs.getInstance().getLong("C_TSRE_DDDD", -1);
    }
  }

  public long getScopeSyncTime() {
    return scopeSyncTime;
  }

  public long getGlobalSyncTime() {
    return globalSyncTime;
  }

  /**
   * Updates memory and prefs together; for scopes without a stored key, the scope time is kept in
   * memory only.
   */
  public void updateTimes(long syncTime, long scopeTime) {
    globalSyncTime = syncTime;
    scopeSyncTime = scopeTime;

    AccountPrefs.getInstance().putLong("C_S_DDDD", syncTime);
    if (scope == PhotoStatus.RECYCLE) {
      AccountPrefs.getInstance().putLong("C_SEER_DDDD", scopeTime);
    } else if (scope == PhotoStatus.TRANSFER_STATION) {
      AccountPrefs.getInstance()
          .putLong("C_TSRE_DDDD", scopeTime);
    }
  }
}
