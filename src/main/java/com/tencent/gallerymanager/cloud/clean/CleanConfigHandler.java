/*
 * Parses the cleanup config string list into a CleanConfig and, on an event with result 0, writes
 * each setting into PrefStore under its own key and reports the command id. onBusinessEvent checks
 * by type that it got a CleanConfig, such as fetchData produces, before saving.
 */
package com.tencent.gallerymanager.cloud.clean;

import MConch.Conch;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.galrodor.convert.ConchConverter;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.prefs.PrefStore;

import java.util.List;

public final class CleanConfigHandler implements BusinessEventListener {

  private final CleanConfig parseConfig(List<String> list) {
    CleanConfig config = new CleanConfig();
    // Needs at least seven entries, else null; entries 0, 1, 2, 4, 5 and 6 set mode, timeout, hit
    // count, switch, min count and day interval. Example: ["2","600","8","0","1","4","30"] gives
    // mode 2, 600 s, switch on, interval 30.
    if (list != null && list.size() >= 7) {
      config.setMode(Integer.parseInt(list.get(0)));
      config.setTimeoutSeconds(Integer.parseInt(list.get(1)));
      config.setHitCount(Integer.parseInt(list.get(2)));
      // Only the value 1 turns the switch on; 0 or any other integer turns it off.
      config.setSwitchEnabled(Integer.parseInt(list.get(4)) == 1);
      config.setMinCount(Integer.parseInt(list.get(5)));
      config.setDayInterval(Integer.parseInt(list.get(6)));
      return config;
    }
    return null;
  }

  private final void saveConfig(CleanConfig config) {
    PrefStore.getInstance().putInt("C_S_T_P", config.getMode());
    PrefStore.getInstance().putInt("C_S_T_O_T", config.getTimeoutSeconds());
    PrefStore.getInstance().putInt("C_S_T_I_H", config.getHitCount());
    PrefStore.getInstance().putBoolean("C_S_T_I_SWITCH", config.isSwitchEnabled());
    PrefStore
        .getInstance()
        .putInt("C_S_T_I_D_TS", config.getMinCount());
    PrefStore.getInstance().putInt("C_S_T_I_D_INTE", config.getDayInterval());
  }

  @Override
  public void onBusinessEvent(int businessResult, Conch conch,
      Object object, long handleTime, long uniqueKey) {
    if (businessResult == 0 && object != null) {
      // The instanceof test makes a wrong-typed object, like a null conch, a silent no-op rather
      // than a cast failure.
      CleanConfig config = object instanceof CleanConfig ? (CleanConfig) object : null;
      if (config != null && conch != null) {
        config.setBaseResult(new TaskState());
        ConchConverter.fillModel(config.getBaseResult(), conch);
        this.saveConfig(config);
        GalroDorReporter.reportFailure(conch.cmdId, 1);
      }
    }
  }

  @Override
  public Object fetchData(List<String> data) {
    try {
      return this.parseConfig(data);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
}
