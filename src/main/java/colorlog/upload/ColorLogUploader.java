/*
 * Packages the log files for chosen dates into one zip and uploads it on a new handler thread,
 * keeping a set of pending dates in ColorLogUploadConfig so that skipped or failed dates are
 * retried by a later call. uploadToday builds today's date and calls uploadColorLogs2. That method
 * starts a thread, flushes ColorLogger and runs uploadInner there. uploadInner merges the
 * requested dates with the stored ones and prunes dates that have no files. It then copies the
 * matching files into TEMP_DIR, zips them to temp.zip and uploads through LogUploader. Pending
 * dates are cleared only on success, and the callback runs on the upload thread.
 */
package colorlog.upload;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import app.colorlog.core.ColorLogger;
import common.foundation.platform.app.base.context.AppContextHolder;
import app.colorlog.core.LogFileManager;

import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.NetworkUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

public final class ColorLogUploader {

    /**
     * 默认src
     */
    private static final int DEFAULT_SRC = 1;

    /**
     * Static holder that exposes DEFAULT_SRC through getDefaultSrc, so other code can read it
     * without an uploader instance.
     */
    public static final Companion Companion = new Companion();

    /**
     * Staging folder under LogFileManager.baseDir. uploadInner deletes it before each run, fills
     * it with copies of the selected logs, and deletes it again once the zip is built.
     */
    private static final String TEMP_DIR = LogFileManager.baseDir + File.separator + "temp";

    /**
     * onResult gets false when there are no pending dates, when Wi-Fi is required but absent, when
     * no file matches, or when the upload fails or throws. It gets true only when
     * LogUploader.upload2 returned true.
     */
    public interface UploadCallback {
        void onResult(boolean success);
    }

    /**
     * Uploads only today's logs, with no Wi-Fi restriction, src 1 and no callback. Dates already
     * pending from earlier calls are still merged in by uploadInner.
     */
    public void uploadToday() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // The date is formatted in GMT, so on a device in UTC+8 a call before 08:00 local time
        // still yields the previous calendar day's string.
        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        String today = sdf.format(new Date());
        HashSet<String> dates = new HashSet<>();
        dates.add(today);
        uploadColorLogs2(dates, false, DEFAULT_SRC, null);
    }

    /**
     * 触发上报日志数据
     * @param dates 按照yyyyMMdd格式传入，用set保证唯一性. 日志会上传这些日期对应的日志打包.
     * @param callback 上传结束后的回调, 参数为是否上传成功.
     */
    public void uploadColorLogs2(Set<String> dates, final boolean onlyWifi, final int src,
            final UploadCallback callback) {
        String argsLog = "uploadColorLogs() called with: dates = " + dates + ", onlyWifi = [" + onlyWifi
                + "]";

        // Each call starts its own thread, and the thread is not shared with earlier calls, so
        // separate calls are not queued behind one another.
        HandlerThread handlerThread = ThreadPoolManager.getInstance()
                .newHandlerThread("upload_color_log");
        handlerThread.start();
        new Handler(handlerThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                reset();
                // Flushes the logger before uploadInner lists the log folder, so entries written
                // up to this point can be in the files that get copied.
                ColorLogger.INSTANCE.flush(true);

                try {
                    uploadInner(dates, onlyWifi, src, callback);
                } finally {
                    // Quits the looper even if uploadInner throws, so the thread ends after this
                    // single task.
                    handlerThread.quit();
                }
            }
        });
    }

    private void reset() {
    }

    /**
     * The caller's thread never reaches this method, because it only runs inside the posted
     * Runnable.
     */
    private void uploadInner(final Set<String> uploadDates, final boolean onlyWifi, final int src,
            final UploadCallback callback) {
        String argsLog = "uploadColorLogInner() called with: uploadDates = " + uploadDates
                + ", onlyWifi = [" + onlyWifi + "], src = [" + src + "]";

        // A null uploadDates is allowed; in that case only the dates already stored are retried.
        final HashSet<String> waitDates = new HashSet<>();
        if (uploadDates != null) {
            waitDates.addAll(uploadDates);
        }
        // 合并之前的待上报日志
        waitDates.addAll(ColorLogUploadConfig.Companion.loadDates());
        // 把合并的待上报日志重新存储
        ColorLogUploadConfig.Companion.saveDates(waitDates);

        String waitDatesLog = "uploadColorLogInner: waitUploadDates=" + waitDates;

        // 没有指定上报的日期，什么也不做
        if (waitDates.isEmpty()) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        // 仅Wi-Fi时上传
        if (onlyWifi && !NetworkUtils.isWifiConnected(AppContextHolder.appContext)) {
            // The merged dates were saved before this check, so a call skipped for lack of Wi-Fi
            // leaves its dates pending for a later attempt.
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        File logDir = new File(LogFileManager.logDir);
        File[] files = logDir.listFiles();
        ArrayList<File> waitUploadFiles = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read. Pruning is then
        // skipped, all dates stay stored, and waitUploadFiles stays empty, so the method reports
        // false. The loop walks a copy of waitDates because it removes entries from the set.
        if (files != null) {
            // 去掉没有对应日志的日期
            for (String waitUploadDate : new HashSet<>(waitDates)) {
                // Null or empty entries are skipped but not removed, so they stay in the stored
                // set.
                if (TextUtils.isEmpty(waitUploadDate)) {
                    continue;
                }
                boolean dateExist = false;
                for (File file : files) {
                    // A file matches when its name starts with the date string, so one date can
                    // pick up several files.
                    if (file.getName().startsWith(waitUploadDate)) {
                        waitUploadFiles.add(file);
                        dateExist = true;
                    }
                }
                // Dates with no file left are dropped, so they are not retried on every later
                // call.
                if (!dateExist) {
                    waitDates.remove(waitUploadDate);
                }
            }

            ColorLogUploadConfig.Companion.saveDates(waitDates);
        }

        String filesLog = "uploadColorLogInner: 真正上传的文件 waitUploadFiles=" + waitUploadFiles;

        if (waitUploadFiles.isEmpty()) {
            // 没有可上传的日志文件
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        // Clearing first keeps files from an earlier run out of this zip.
        File tempDir = new File(TEMP_DIR);
        if (tempDir.exists()) {
            FileUtils.deleteRecursively(tempDir);
        }
        tempDir.mkdirs();

        for (File file : waitUploadFiles) {
            FileUtils.copyFile(file, new File(tempDir, file.getName()));
        }

        // The zip is written to baseDir rather than inside TEMP_DIR, so the archive is not part of
        // the folder being zipped.
        File tempZip = new File(LogFileManager.baseDir, "temp.zip");
        // 把待上传的日志文件打包
        FileUtils.zipFile(tempDir.getAbsolutePath(), tempZip.getAbsolutePath());
        FileUtils.deleteRecursively(tempDir);

        // Stays false if upload2 throws, so the exception path keeps every pending date for a
        // retry, just like a failed upload.
        boolean uploaded = false;
        try {
            uploaded = new LogUploader().upload2(tempZip);
            String uploadFileLog = "uploadColorLogInner: upload file[" + tempZip.getAbsolutePath() + "] "
                    + (uploaded ? "success" : "fail") + ", size=" + tempZip.length();

            if (uploaded) {
                waitDates.clear();
            }
        } catch (Throwable e) {
        }

        // Stores an empty set after success, or the pruned dates otherwise.
        ColorLogUploadConfig.Companion.saveDates(waitDates);

        String waitAfterLog = "uploadColorLogInner: waitUploadDates=" + waitDates;

        // The zip is removed whatever the outcome, and the next attempt rebuilds it from the log
        // files.
        FileUtils.deleteRecursively(tempZip);

        if (callback != null) {
            callback.onResult(uploaded);
        }
    }

    public static final class Companion {

        /**
         * The private constructor means the static Companion field is the only instance.
         */
        private Companion() {
        }

        public final int getDefaultSrc() {
            return ColorLogUploader.DEFAULT_SRC;
        }
    }
}
