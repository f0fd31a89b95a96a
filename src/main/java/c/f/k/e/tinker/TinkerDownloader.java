/*
 * Downloads a hot-fix patch on a single background thread and installs it once its size and MD5
 * match. startDownload parses the config id as the allowed version, interrupts any running thread
 * and starts a new DownloadThread; isVersionAllowed then admits only patches up to that version.
 * The thread first reuses a matching file already in the download directory. Otherwise it
 * downloads, verifies the result by rescanning the directory, and on failure retries before
 * handing over to TinkerAutoDownloader. The static methods share the singleton's state under the
 * class lock.
 */
package c.f.k.e.tinker;

import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.lanvalio.ErrorLogger;
import app.galrodor.ReportCmdHandler;
import c.f.k.e.tinkermerge.TinkerMergeHelper;
import c.f.k.e.tinkerpath.TinkerPaths;
import c.f.k.e.tinkerreport.TinkerReporter;
import sdk.ext.hotfix.tinker.install.HotfixInstaller;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.FileDownloader;
import com.tencent.gallerymanager.util.FileUtils;

import java.io.File;
import java.io.FileFilter;

/**
 * 负责patch文件下载
 */
public class TinkerDownloader {
    private static final String TAG = TinkerDownloader.class.getSimpleName();

    private static volatile TinkerDownloader INSTANCE = null;
    /**
     * Stays false until the first startDownload, so isVersionAllowed rejects every patch before
     * then.
     */
    private boolean enabled = false;
    private DownloadThread downloadThread = null;
    // 补丁文件的版本，只有不大于此版本的补丁文件才允许下载或加载
    private int version = 0;

    private TinkerDownloader() {
    }

    private static synchronized void onThreadFinished(DownloadThread thread) {

        TinkerDownloader INSTANCE = TinkerDownloader.getInstance();
        // An interrupted older thread may finish after startDownload has stored its replacement;
        // this identity check keeps it from clearing the newer reference.
        if (INSTANCE.downloadThread == thread) {
            INSTANCE.downloadThread = null;
        }

    }

    private static TinkerDownloader getInstance() {

        if (INSTANCE == null) {
            synchronized (TinkerDownloader.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TinkerDownloader();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Example: after startDownload with id "5", version 5 is allowed and version 6 is rejected.
     */
    public static synchronized boolean isVersionAllowed(int patchVerCode) {

        // 未启用时，不允许任何版本的补丁文件
        TinkerDownloader INSTANCE = TinkerDownloader.getInstance();
        if (!INSTANCE.enabled) {
            return false;
        }

        // 只允许下载或使用不大于指定版本号的补丁文件
        return patchVerCode <= INSTANCE.version;
    }

    public static synchronized void startDownload(ReportCmdHandler.ReportConfig config) {

        if (config == null) {
            return;
        }

        int version = 0;
        try {
            // An id that is not an integer, including the empty string read back after
            // TinkerPrefs.clear, aborts the start without touching the running thread.
            version = Integer.parseInt(config.id);
        } catch (Throwable e) {
            return;
        }

        TinkerDownloader INSTANCE = getInstance();
        Thread thread = INSTANCE.downloadThread;
        if (thread != null) {
            // Interrupting only asks the old thread to stop. It notices at its next isCancelled
            // check, or when the download call throws InterruptedException.
            thread.interrupt();
        }

        INSTANCE.version = version;
        DownloadThread newThread = new DownloadThread();
        newThread.setParams(config);
        newThread.start();
        INSTANCE.downloadThread = newThread;
        INSTANCE.enabled = true;

    }

    /**
     * Each instance carries the parameters of one download. downloadPatch and retryDownload call
     * each other recursively, so with retryCount 2 a run makes at most three attempts.
     */
    private static class DownloadThread extends Thread {

        private String url = null;
        private String destDir;
        private String md5;
        private long fileSize;
        private int retryCount = 2;
        private int networkType;
        private String taskId = "";

        public DownloadThread() {

            setName("TinkerDownloadThread");
        }

        private boolean isNetworkAllowed() {
            // networkType 2 requires Wi-Fi; any other value accepts any available network.
            return networkType == 2 ? NetworkUtils.isWifi(AppContextHolder.appContext) : NetworkUtils.isNetworkAvailable();
        }
        private String fileName;

        private boolean hasAllParams(){
            // md5 and fileName are both set from config.path, so an empty path fails this check.
            return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5) && !TextUtils.isEmpty(fileName);
        }

        private void downloadPatch() {

            if (isCancelled()) {
                return;
            }

            // 参数检查
            if (!hasAllParams()) {
                return;
            }
            //检查文件的Hash 有效先使用
            if(tryUseExisting()){
                return;
            }
            if (isCancelled()) {
                return;
            }
            // 发起下载请求
            FileDownloader.DownloadResult result = null;
            // When the network is not allowed, result stays null and the attempt counts as a
            // failure, so the retries follow immediately without waiting.
            if (isNetworkAllowed()) {
                // 生成下载目录下不重复的文件名
                fileName = FileUtils.getFileName(FileUtils.getUniqueFilePath(destDir+File.separator+fileName));
                // The timestamp gives each attempt its own task id.
                taskId = "DownloadTinker"+System.currentTimeMillis();
                try {
                    result = FileDownloader.downloadFile(url, destDir, fileName, true, taskId);
                    // 上报下载结果
                    if (result != null && result.code == 0) {
                        TinkerReporter.reportVersion(TinkerReporter.VERSION_DOWNLOADED);
                    }
                }catch (InterruptedException e){
                    // An interrupted download ends the run without retrying.
                    return;
                }

            }
            if (isCancelled()) {
                return;
            }
            // 使用下载结果
            if (result!=null && result.code == 0 && tryUseExisting()) {
                // Resetting the counter and the flag stops TinkerAutoDownloader from resuming this
                // download again.
                PrefStore.getInstance().putIntValue("TIN_N_R_C", 0);
                PrefStore.getInstance().putBooleanValue("TIN_N_R", false);
                new TinkerPrefs().clear();

                if (isCancelled()) {
                    return;
                }
            } else {
                if (isCancelled()) {
                    return;
                }
                // 下载失败，重试
                retryDownload();
            }
        }
        /**
         * Candidates are regular files whose length equals fileSize. Only those are hashed, and
         * the first whose MD5 matches, ignoring case, is returned; otherwise the result is null.
         */
        private File findExistingFile(){
            // 尝试搜索指定目录下的可用补丁文件
            File[] files = new File(destDir).listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile()&&pathname.length() == fileSize;
                }
            });

            if (CollectionUtils.isArrayEmpty(files)) {
                return null;
            }
            //在下载目录中查询文件是否有对应的
            for (File file : files) {

                if (!file.exists()) {
                    continue;
                }

                String md5 = FileHashUtil.getFileMd5(file);
                if (!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(this.md5)) {
                    return file;
                }
            }
            return null;
        }
        private boolean tryUseExisting() {
            // A found file is installed at once and recorded through setMergeFile, so
            // TinkerMergeHelper.resumeMerge can repeat the install. The saved download config is
            // cleared first.
            File file = findExistingFile();
            if(file!=null){
                // 清除下载参数
                TinkerPrefs INSTANCE = new TinkerPrefs();
                INSTANCE.clear();
                //使用补丁
                TinkerMergeHelper.setMergeFile(file.getAbsolutePath());
                HotfixInstaller.install(AppContextHolder.appContext, file.getAbsolutePath());
                return true;
            }
            return false;
        }

        private boolean isCancelled() {
            // Always called on this thread, so it reports whether startDownload interrupted it.
            return currentThread().isInterrupted();
        }

        private void retryDownload() {
            // 重试次数用完后,再启动监听网络的下载
            if (retryCount > 0) {
                retryCount--;
                downloadPatch();
            } else {
                // 下载次数过多的，先停止，等待下次触发,或wifi自动触发
                int count = PrefStore.getInstance().getInt("TIN_N_R_C", 0);
                if (count > 0) {
                    PrefStore.getInstance().putBooleanValue("TIN_N_R", true);
                    // 监听网络变化
                    TinkerAutoDownloader INSTANCE = TinkerAutoDownloader.getInstance();
                    INSTANCE.startListening(networkType);
                    count--;
                    PrefStore.getInstance().putIntValue("TIN_N_R_C", count);

                } else {
                    ErrorLogger.logCode(201);
                    BeaconReporter.reportPatchError();
                }
            }
        }

        private void setParams(ReportCmdHandler.ReportConfig config) {
            if (config == null) {
                return;
            }
            url = config.hash;
            // config.path serves as both the expected MD5 and the initial file name. hash supplies
            // the URL, expireTime the expected size, and level the network condition.
            fileName = md5 = config.path;
            destDir = TinkerPaths.DOWNLOAD_DIR;
            fileSize = config.expireTime;
            networkType = config.level;
        }

        @Override
        public void run() {

            try {
                // Exceptions are caught so that onThreadFinished in the finally block always runs
                // and frees the thread slot.
                downloadPatch();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 下载结束后，释放资源
                TinkerDownloader.onThreadFinished(this);
            }
        }
    }

}
