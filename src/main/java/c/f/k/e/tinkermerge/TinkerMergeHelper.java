/*
 * Tracks a downloaded patch file whose install may need repeating, and replays that install when
 * resumeMerge is called. setMergeFile records the path with five remaining attempts. resumeMerge
 * runs on a background thread: if no file is recorded, it deletes the download directory's
 * entries; otherwise it installs the recorded file and spends one attempt. The recorded state is
 * dropped when the file is gone, or when cancelMerge or resetMergeState runs.
 */
package c.f.k.e.tinkermerge;

import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.lanvalio.ErrorLogger;
import c.f.k.e.tinkerpath.TinkerPaths;
import sdk.ext.hotfix.tinker.install.HotfixInstaller;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.File;

public class TinkerMergeHelper {

    private static final String TAG = TinkerMergeHelper.class.getSimpleName();

    /*package*/
    static void resetMergeState() {
        clearMergeState();

    }

    public static void setMergeFile(String file) {

        PrefStore.getInstance().putString("TIN_M_F", file);
        // Every new file resets the budget, so a fresh patch always gets the full five attempts.
        PrefStore.getInstance().putIntValue("TIN_M_R_C", 5);
    }

    public static void resumeMerge() {

        ThreadPoolManager.getInstance().submitBackground(new Runnable() {
            @Override
            public void run() {
                // These values are read inside the task, so they are the ones current when it
                // runs, not when it was submitted.
                int remainCount = PrefStore.getInstance().getInt("TIN_M_R_C", 0);
                String mergeFile = PrefStore.getInstance().getString("TIN_M_F", "");
                if (TextUtils.isEmpty(mergeFile)) {
                    // 目录下没有合并的文件直接删除旧的
                    File folder = new File(TinkerPaths.DOWNLOAD_DIR);
                    if (!folder.exists() || !folder.isDirectory()) {
                        return;
                    }
                    File[] files = folder.listFiles();
                    if (CollectionUtils.isArrayEmpty(files)) {
                        return;
                    }
                    for (File file : files) {
                        // With no recorded file, leftovers are removed. File.delete removes only
                        // files and empty directories, and its result is ignored.
                        file.delete();
                    }
                } else {
                    File tinkerFile = new File(mergeFile);
                    // 判断文件是否存在
                    if (!tinkerFile.exists()) {
                        // A vanished file leaves nothing to install, so the path and the count are
                        // cleared.
                        resetMergeState();
                        return;
                    }
                    if (remainCount <= 0) {
                        ErrorLogger.logCode(202);
                        return;
                    }
                    // The count is saved before installing, so an attempt is spent before its
                    // outcome is known. Example: starting from 5, five calls install and reach 0,
                    // and the sixth logs code 202.
                    remainCount--;
                    PrefStore.getInstance().putIntValue("TIN_M_R_C", remainCount);
                    HotfixInstaller.install(AppContextHolder.appContext, mergeFile);
                }
            }
        }, "checkAndResumeMerge");
    }

    private static void clearMergeState() {
        PrefStore.getInstance().putString("TIN_M_F", "");
        PrefStore.getInstance().putIntValue("TIN_M_R_C", 0);

    }

    public static void cancelMerge() {

        clearMergeState();
    }

}
