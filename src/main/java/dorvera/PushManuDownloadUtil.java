/*
 * Downloads a dynamic SDK file into a private directory for the push loader. download runs the
 * HTTP transfer as an urgent background task, waits for it on the calling thread, moves the
 * temporary file to its final name and notifies the callback, reporting 0, 1 or -1 to
 * PushQualityMonitor.
 */
package dorvera;

import android.content.Context;

import app.service.ServiceManager;
import app.service.contract.ThreadManager;
import app.framework.core.common.util.PushLogger;
import com.tencent.gallerymanager.util.NetworkUtils;

import com.tencent.tmf.push.api.dynamic.IDynamicDownloader;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PushManuDownloadUtil {
    private static final String TAG = "TMF_PUSH_PushManuDownloadUtil";

    private static final String DIR_NAME = "ep_push_manu_sdk";

    private static final int MAX_CHECK_TIMES = 3;

    /**
     * Limits apply per attempt and per read, so three attempts can outlast the 27-second wait in
     * download.
     */
    private static final int READ_TIME_OUT = 6 * 1000;

    private static final int CONNECT_TIME_OUT = 3 * 1000;

    private static final String SUFFIX = ".dat";

    /**
     * The same path serves as the jar path in DynamicLoadConfig and as the target of every
     * download.
     */
    public static String getDownloadDir(Context context) {
        String pkg = context.getFilesDir().getAbsolutePath();
        String path = pkg + File.separator + DIR_NAME;
        File file2 = new File(path);
        if (!file2.isDirectory() || !file2.exists()) {
            file2.mkdirs();
        }
        PushLogger.info(TAG, path);
        return path;
    }

    public static void download(final Context context, final String url, String fileName, String md5, final String version, final IDynamicDownloader.IDownloadCallback callback) {
        PushQualityMonitor.getInstance().onDownload(0);
        if (!NetworkUtils.isNetworkAvailable()) {
            notifyFail(callback);
            return;
        }
        boolean success = false;
        String path = getDownloadDir(context);
        File newFile = new File(path, fileName);
        // Rejects names whose canonical path leaves the directory, such as ../x, before any
        // network work.
        if (!isInsideDir(new File(path), newFile)) {
            PushLogger.info(TAG, "invalid file name " + fileName);
            notifyFail(callback);
            return;
        }
        if (!newFile.getParentFile().exists()) {
            newFile.getParentFile().mkdirs();
        }

        // Transfers go to a timestamp-named .dat file, so a partial or abandoned download never
        // appears under the final name.
        final File tempFile = new File(path, System.currentTimeMillis() + SUFFIX);

        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicBoolean result = new AtomicBoolean();
        // The worker keeps a finished file only if it claims first; a timed-out waiter that loses
        // the claim deletes it, and one that wins leaves deletion to the worker, so exactly one
        // side removes a late file.
        final AtomicBoolean claimed = new AtomicBoolean();

        ServiceManager.getService(ThreadManager.class).addUrgentTask(new Runnable() {
            @Override
            public void run() {
                PushLogger.info(TAG, "begin download " + url);
                boolean downloaded = false;
                int times = 0;
                while (downloaded == false && times < MAX_CHECK_TIMES) {
                    downloaded = HttpDownloadUtil.downloadFile(url, tempFile.getAbsolutePath(), READ_TIME_OUT, CONNECT_TIME_OUT);
                    times++;
                    if (!downloaded) {
                        PushLogger.info(TAG, "download retry " + times);
                    }
                }
                result.set(downloaded);
                if (!downloaded || !claimed.compareAndSet(false, true)) {
                    tempFile.delete();
                }
                PushLogger.info(TAG, "end download " + url);
                latch.countDown();
            }
        }, "downloadpushsdk");

        try {
            // Blocks the caller for at most 27 seconds.
            boolean finished = latch.await(27 * 1000L, TimeUnit.MILLISECONDS);
            if (finished) {
                if (result.get()) {
                    // Finishing in time with result true means the worker claimed the file, so it
                    // still exists; a failed rename removes it and counts as failure.
                    success = tempFile.renameTo(newFile);
                    if (!success) {
                        tempFile.delete();
                    }
                }
                if (callback != null) {
                    if (success) {
                        callback.onSuccess(newFile, md5, fileName, version);
                        PushQualityMonitor.getInstance().onDownload(1);
                    } else {
                        notifyFail(callback);
                    }
                }
            } else {
                if (!claimed.compareAndSet(false, true)) {
                    tempFile.delete();
                }
                if (callback != null) {
                    notifyFail(callback);
                }
            }
        } catch (Throwable t) {
            DorveRaMgr.getInstance().handleException(t);
            notifyFail(callback);
        }
    }

    /**
     * The appended separator stops a sibling such as ep_push_manu_sdk2 from matching the prefix;
     * an IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A null callback gets no -1 report.
     */
    private static void notifyFail(IDynamicDownloader.IDownloadCallback callback) {
        if (callback != null) {
            callback.onFail();
            PushQualityMonitor.getInstance().onDownload(-1);
        }
    }

}
