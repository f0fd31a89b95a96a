/*
 * Handles a cloud wake command by restarting the process while a hot-fix patch is loaded.
 * fetchData parses two flags into a WakeCmdConfig and returns null unless both are 1.
 * onBusinessEvent passes configs delivered with summary 0 to handleConfig. If no activity is
 * visible and no transfer is active, handleConfig clears the Tinker cache and restarts at once.
 * Otherwise it stores a preference and leaves a home-key receiver from KeepAlive to restart later.
 */
package app.galrodor;

import MConch.Conch;

import app.guard.KeepAlive;
import c.f.k.e.tinkerpath.TinkerPaths;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.List;

/**
 * 热修复 自启动(云指令回调)
 *
 */
public class WakeCmdHandler implements BusinessEventListener {

    @Override
    public void onBusinessEvent(int summary, Conch conch, Object businessObj, long extData1, long extData2) {
        if (summary == 0) {
            if (businessObj != null && businessObj instanceof WakeCmdConfig) {
                WakeCmdConfig config = (WakeCmdConfig) businessObj;
                handleConfig(config);
            }
        }
    }

    @Override
    public Object fetchData(List<String> wells) {
        if (CollectionUtils.isCollectionEmpty(wells)) {
            return null;
        }
        WakeCmdConfig config = new WakeCmdConfig();
        if (!config.parse(wells)) {
            return null;
        }
        return config;
    }

    private void handleConfig(WakeCmdConfig config) {
        // 当前Apk 没有 打补丁的时候
        if(!TinkerPaths.isPatchLoaded()){
            return;
        }
        if (config.statusFlag == 1 && config.enabledFlag == 1) {
            // An immediate restart needs both checks to be false, and each check logs its own code
            // when it blocks.
            if (!KeepAlive.isSuppressed() && !KeepAlive.isTransmitting()) {
                TinkerPaths.clearTinkerCache();
                KeepAlive.scheduleRestart();
                return;
            }
            PrefStore.getInstance().putBooleanValue("C_P_A_K_P_W_B", true);
            // Passing true makes the receiver clear the Tinker cache before restarting on a later
            // home-key press.
            KeepAlive.registerHomeKeyReceiver(true);
        }
    }

    static class WakeCmdConfig {
        public int enabledFlag;
        public int statusFlag;

        private int parseIntSafe(String value) {
            int val = -1;
            try {
                val = Integer.valueOf(value);
            } catch (Throwable ig) {
            }
            return val;
        }

        /**
         * Flags are read in order, and parsing stops at the first one that is not 1. So ["1","x"]
         * is rejected with statusFlag -1, while ["0","1"] is rejected before statusFlag is read at
         * all.
         */
        public boolean parse(List<String> temp) {
            if (CollectionUtils.isCollectionEmpty(temp)) {
                return false;
            }
            if (temp.size() < 2) {
                return false;
            }
            enabledFlag = parseIntSafe(temp.get(0));
            if (enabledFlag != 1) {    //不启用
                return false;
            }
            statusFlag = parseIntSafe(temp.get(1));

            return statusFlag == 1;
        }
    }
}
