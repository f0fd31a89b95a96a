/*
 * Lazily built singleton that keeps push state in the "TMFPushConfig" preferences file: the last
 * reported version, the current token, and a set of encoded reports waiting for the network. If
 * GlobalConstants.sAppContext is null at first use, no store is made. Because the instance is
 * cached, every getter then returns its default and every setter does nothing for the life of the
 * process.
 */
package com.tencent.tmf.push.impl;

import java.util.HashSet;
import java.util.Set;

public class PushConfig {
  /**
   * volatile lets the double-checked locking in getInstance publish a fully built instance.
   */
  private static volatile PushConfig instance = null;
  private PrefsStore store;

  public static PushConfig getInstance() {
    if (instance == null) {
      synchronized (PushConfig.class) {
        if (instance == null) {
          instance = new PushConfig();
        }
      }
    }
    return instance;
  }

  private PushConfig(){
    if (GlobalConstants.sAppContext != null) {
      store = new PrefsStore(GlobalConstants.sAppContext, "TMFPushConfig");
    }
  }

  public int getLastPushVersion() {
    if (store != null) {
      return store.getInt("last_push_version", 0);
    }
    return 0;
  }

  public void setLastPushVersion(int version) {
    if (store != null) {
      store.putInt("last_push_version", version);
    }
  }

  public Set<String> getPushRecords() {
    if (store != null) {
      // Null when nothing has been saved.
      return store.getStringSet("push_records");
    }
    return null;
  }

  public void setPushRecords(Set<String> record) {
    if (store != null) {
      // Passing null removes the key; this is how PushReporter clears the cache after a flush.
      store.setStringSet("push_records", record);
    }
  }

  public String getPushToken() {
    if (store != null) {
      return store.getString("push_token", "");
    }
    return "";
  }

  public void setPushToken(String token) {
    if (store != null) {
      store.putString("push_token", token);
    }
  }

  public void addPushRecord(String record) {
    if (store != null) {
      Set<String> old = store.getStringSet("push_records");
      // Copies the stored records into a new set and writes that set, so identical records
      // collapse into one entry. Example: with {"a"} stored, adding "b" commits {"a","b"}.
      Set<String> set = new HashSet<>();
      if (old != null && old.size() > 0) {
        set.addAll(old);
      }
      set.add(record);
      if (store.setStringSet("push_records", set)) {
        set.clear();
        if (old != null) {
          old.clear();
        }
      }
    }
  }
}
