/*
 * Coordinates storing a new patch config, downloading the patch and restarting the process so the
 * patch takes effect. handleUpdate calls applyPatch, which under a lock compares the new config
 * string with the stored one, rejects configs built for another host build, stores the string and
 * then downloads. On success the process is restarted through an alarm if isPatchValid,
 * isSuppressed and isTransmitting allow it. Otherwise a home-key receiver defers the restart.
 * Preferences carry the pending-restart flags between the handlers and the receiver, and a lazily
 * created singleton holds the phase.
 */
package app.guard;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import app.lanvalio.CachePaths;
import app.lanvalio.ErrorLogger;
import c.f.k.e.tinkerpath.TinkerPaths;
import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.albumlock.AlbumLockManager;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.receiver.AlarmReceiver;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.util.AppVersionUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

public class KeepAlive {

    /**
     * Starts at 0 and is set to 2 by markDone, the only assignment in this class.
     */
    private int phase = 0;

    private static final String TAG;
    /**
     * Nothing in this class sets it to true, so isEnabled returns false here.
     */
    private boolean enabled = false;
    private static volatile KeepAlive instance;
    private static final ReentrantLock lock;

    public static int getPhase() {
        return getInstance().phase;
    }

    static {
        TAG = "e";
        lock = new ReentrantLock();
        forceApply = false;
    }

    public static boolean isSuppressed() {
        boolean isAppVisible = ActivityStack.getInstance().hasVisibleFragmentActivity();
        if (isAppVisible) {
            ErrorLogger.logCode(106);
        }
        return isAppVisible;
    }
    
    public static boolean isTransmitting() {
        boolean isUploadingOrDownloading = TransmitStateManager.getInstance().hasAnyActiveTransfer();
        if (isUploadingOrDownloading) {
            ErrorLogger.logCode(105);
        }
        return isUploadingOrDownloading;
    }

    public static boolean isEnabled() {
        return getInstance().enabled;
    }

    public static String getStatusText() {
        String tinkerStatus = "none";
        if (TinkerPaths.getPatchManager().isLoaded()) {
            tinkerStatus = "" + TinkerPaths.getVersion();
        }
        return tinkerStatus;
    }

    /**
     * Private and never set to true in this class, so the host build check in applyPatch always
     * applies.
     */
    private static boolean forceApply = false;

    /**
     * Returns true only when the string differs from the stored one, matches the current build,
     * has patchEnable set, and LanvaLioDownloader returns 0.
     */
    private static boolean applyPatch(String configStr) {
        ErrorLogger.logCode(43);
        if (TextUtils.isEmpty(configStr)) {
            ErrorLogger.logCode(10);
            return false;
        }
        boolean isApplyPatch = false;
        // The lock covers the read, compare and write of the stored string, so two concurrent
        // applyPatch calls cannot both act on the same old value. The download runs after unlock.
        lock.lock();

        LanvaLioConfig config;
        try {
            String oldConfigStr = LanvaLioFileStore.readConfigString();
            // An identical string returns false before parsing, and the finally block still
            // releases the lock.
            if (configStr.equals(oldConfigStr)) {
                return false;
            }
            config = LanvaLioConfig.parse(configStr);
            // A string that parses to null is still written, but it then skips the download and
            // yields false.
            if ((config != null) && (!getSessionId().equals(config.hostBuild)) && (!forceApply)) {
                ErrorLogger.logCode(11);
                return false;
            }
            LanvaLioFileStore.writeConfigString(configStr);
        } finally {
            lock.unlock();
        }

        ErrorLogger.logCode(42);

        if ((config != null) && (config.patchEnable)) {
            // The flag is cleared before the download and set again only when the download returns
            // 0, so a failed download leaves it false.
            PrefStore.getInstance().putBooleanValue("P_F_R_A_R", false);
            int code = LanvaLioDownloader.downloadPatch(config);
            if (code == 0) {
                ErrorLogger.logCode(102);

                isApplyPatch = true;

                PrefStore.getInstance().putBooleanValue("P_F_R_A_R", true);

                long regionChangedTime = System.currentTimeMillis();
                PrefStore.getInstance().putLong("P_R_T", regionChangedTime);
            }
        }

        return isApplyPatch;
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    private static KeepAlive getInstance() {
        if (instance == null) {
            synchronized (KeepAlive.class) {
                if (instance == null) {
                    instance = new KeepAlive();
                }
            }
        }
        return instance;
    }

    /**
     * Every check must pass: a stored config with version and digest, patchEnable, a matching host
     * build, the current SDK listed, and the file inside the patch directory. When CachePaths
     * switches them on, an MD5 match and a signature check are also required.
     */
    public static boolean isPatchValid() {
        LanvaLioConfig config = LanvaLioFileStore.readConfig();
        if ((config == null) || (config.patchVersion == null) || (config.patchDigest == null)) {
            return false;
        }
        if (!config.patchEnable) {
            return false;
        }
        if (!getSessionId().equals(config.hostBuild)) {
            return false;
        }

        // osVersion is matched as a comma-wrapped list. On SDK 30, ",29,30,31," contains ",30,"
        // while ",300," does not.
        String osSdk = "," + Build.VERSION.SDK_INT + ",";

        if ((config.osVersion == null) || (!config.osVersion.contains(osSdk))) {
            return false;
        }
        if (!hasLocalFile(config.patchName)) {
            return false;
        }
        if ((CachePaths.cacheEnabled) && (!config.patchDigest.equalsIgnoreCase(FileHashUtil.getFileMd5(new File(CachePaths.getPatchDirPath() + config.patchName))))) {
            return false;
        }
        if ((CachePaths.fileLockEnabled) && (!SignatureChecker.verifySignature(CachePaths.getPatchDirPath() + config.patchName))) {
            return false;
        }
        return true;
    }

    private static boolean hasLocalFile(String fName) {
        if (TextUtils.isEmpty(fName)) {
            return false;
        }
        String dirPath = CachePaths.getPatchDirPath();
        File file = new File(dirPath + fName);
        // Rejects names such as "../x.apk" that resolve outside the patch directory.
        if (!isInsideDir(new File(dirPath), file)) {
            return false;
        }
        return file.exists();
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            // The trailing separator stops "/data/patch2/a" from passing as inside "/data/patch".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * isPatchValid runs first, so the visibility and transfer checks, and their log codes, happen
     * only for a valid patch.
     */
    private static boolean canSchedule() {
        if (!isPatchValid()) {
            ErrorLogger.logCode(107);
            return false;
        }
        if (isSuppressed()) {
            return false;
        }
        if (isTransmitting()) {
            return false;
        }
        return true;
    }

    private static String getSessionId() {
        return String.valueOf(AppVersionUtil.getBuildNumber());
    }

    public static void handleUpdate(String configString) {
        ErrorLogger.logCode(101);
        boolean isPatched = applyPatch(configString);
        // Runs whether or not the patch applied, so every call ends with phase 2.
        resetState();
        if (isPatched) {
            if (canSchedule()) {
                scheduleRestart();
            } else {
                // The deferred route needs a valid patch, so an invalid one gets neither a restart
                // nor a receiver.
                if (isPatchValid()) {
                    PrefStore.getInstance().putBooleanValue("K_P_W_B", true);
                    registerHomeKeyReceiver(false);
                }
            }
            BeaconReporter.reportPatchError();
        }
    }

    /**
     * 重置状态
     */
    private static void resetState() {
        BeaconReporter.reportPatchError();
        markDone();
    }

    /**
     * 5 秒后由闹钟唤醒 AlarmReceiver，随后结束当前进程
     */
    public static void scheduleRestart() {
        Intent intent = new Intent();
        intent.setClass(AppContextHolder.appContext, AlarmReceiver.class);
        intent.setAction("com.tencent.gallerymanager.action.ALARM_NETWORK_SOFTWARE_REPORT");

        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending restart broadcast,
        // so repeated calls leave one alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AppContextHolder.appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            try {
                AlarmManager alarm = (AlarmManager) AppContextHolder.appContext.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                if (alarm != null) {
                    // Fires 5000 ms from now in wall-clock time and can wake the device.
                    alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5 * 1000, pendingIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AlbumLockManager.getInstance().resetAlbumLock();
        BeaconReporter.flushPendingErrors();
        // The kill happens whether or not the alarm was set; a failure while setting it only
        // prints the trace.
        Process.killProcess(Process.myPid());
    }

    public static void registerHomeKeyReceiver(boolean startLoader) {
        // startLoader selects both the preference key and the receiver's mode. The key is set
        // first so the receiver finds the pending flag on the first home press. Each call
        // registers a new receiver.
        PrefStore.getInstance().putBooleanValue(startLoader ? "C_P_A_K_P_W_H" : "K_P_W_H", true);
        CloseDialogReceiver closeDialogReceiver = new CloseDialogReceiver();
        closeDialogReceiver.clearOnHome = startLoader;
        AppContextHolder.appContext.registerReceiver(closeDialogReceiver,new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public static void markDone() {
        KeepAlive keepAlive = getInstance();
        keepAlive.phase = 2;
    }

    static class CloseDialogReceiver extends BroadcastReceiver {

        public boolean clearOnHome = false;

        /**
         * Acts only on ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey". If the mode's flag is
         * set and no transfer is active, it clears the flag before restarting. During a transfer
         * it stays registered and tries again on the next press, and once the flag is cleared it
         * unregisters itself.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            String reason = intent.getStringExtra("reason");
            if (TextUtils.isEmpty(action) || reason == null) {
                return;
            }
            if (!action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                return;
            }
            if (!reason.equals("homekey")) {
                return;
            }
            ErrorLogger.logCode(108);
            if (clearOnHome) {
                if (PrefStore.getInstance().getBoolean("C_P_A_K_P_W_H", false)) {
                    if (!isTransmitting()) {
                        PrefStore.getInstance().putBooleanValue("C_P_A_K_P_W_H", false);
                        ErrorLogger.logCode(110);
                        TinkerPaths.clearTinkerCache();
                        scheduleRestart();
                    }
                } else {
                    AppContextHolder.appContext.unregisterReceiver(this);
                }
            } else {
                if (PrefStore.getInstance().getBoolean("K_P_W_H", false)) {
                    if (!isTransmitting()) {
                        PrefStore.getInstance().putBooleanValue("K_P_W_H", false);
                        ErrorLogger.logCode(110);
                        scheduleRestart();
                    }
                } else {
                    AppContextHolder.appContext.unregisterReceiver(this);
                }
            }
            BeaconReporter.reportPatchError();
        }
    }

}
