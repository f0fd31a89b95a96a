/*
 * Downloads a zip from downloadUrl, saves it under the config's zip path and extracts it into the
 * config's update path, but only when at least one expected file is missing or fails its MD5
 * check. retryTask is the public entry: it calls startTask, which claims the running flag, checks
 * fileInfoList and hands download to the shared thread pool. download reports timings and status
 * codes, then calls the listener's onSuccess or retryTask, and clears running in its finally
 * block. unzipTo streams each zip entry to disk and reports whether every extracted entry was
 * copied without error.
 */
package com.tencent.gallerymanager.onlinedepend.download;

import android.text.TextUtils;

import common.foundation.network.http.HttpClient;
import common.foundation.network.http.request.CallableRequest;
import common.foundation.network.http.request.HttpRequestBuilder;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.onlinedepend.model.BaseDepConfig;
import com.tencent.gallerymanager.onlinedepend.model.OnlineDependFileInfo;
import com.tencent.gallerymanager.prefs.OnlineDependLoader;
import com.tencent.gallerymanager.v.statlog.StatReporter;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Response;

// 下载并解压在线组件包
public class DependDownloadTask {

    /**
     * Expected files, each with a path and an MD5; startTask uses them to decide whether a
     * download is needed.
     */
    public ArrayList<OnlineDependFileInfo> fileInfoList;
    /**
     * Supplies getZipPath for the saved archive and getUpdatePath as the extraction target.
     */
    public BaseDepConfig depConfig;
    public String downloadUrl;
    /**
     * Sole input to hashCode and equals, so tasks that share a name count as the same task.
     */
    public String taskName;

    /**
     * Counts downloads actually started through retryTask; capped at 3.
     */
    private int retryCount = 0;

    /**
     * True from a successful claim in startTask until the finally block of download, so a second
     * start on the same task is refused meanwhile.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    /**
     * May be null; every callback site checks it first.
     */
    private OnlineDependLoader listener;

    public DependDownloadTask(OnlineDependLoader listener) {
        this.listener = listener;
    }

    private void download() {

        long startTime = System.currentTimeMillis();

        FileOutputStream fileOutputStream = null;
        InputStream fileInputStream = null;
        InputStream unzipInputStream = null;
        Response response = null;
        try {

            HttpRequestBuilder builder = HttpClient.get();
            builder.url(downloadUrl);
            response = ((CallableRequest) builder).build().execute();

            String logInfo = taskName + " request " + (response != null) + " code" + response.code() + "\n" + downloadUrl;

            // Reports 0 for a successful HTTP response and otherwise the HTTP status code, with
            // the elapsed request time.
            StatReporter.reportDownload("download", 0, 0, response.isSuccessful() ? 0 : response.code(), "", System.currentTimeMillis() - startTime);
            if (!response.isSuccessful()) {
                // Each failure path passes its own status: 3 here for an unsuccessful response, 1
                // for a failed unzip and 2 for an exception.
                OnlineDependLoader.reportDepStatus(3);
                if (listener != null) {
                    listener.retryTask(this);
                }
                return;
            }

            File zipFile;
            fileInputStream = response.body().byteStream();
            // The file name is appended straight to getZipPath(), so that path needs a trailing
            // separator for the zip to land inside the directory.
            zipFile = new File(depConfig.getZipPath() + "zip.zip");
            // Parent directories are created on first use; an existing file is truncated by the
            // FileOutputStream below.
            if (!zipFile.exists()) {
                zipFile.getParentFile().mkdirs();
                zipFile.createNewFile();
            }
            fileOutputStream = new FileOutputStream(zipFile);

            // copy the response body into the zip file
            FileUtils.copyStreamCountBytes(fileInputStream, fileOutputStream);
            String unzipTo = depConfig.getUpdatePath();
            // The saved archive is read back from disk rather than from the network stream.
            unzipInputStream = new FileInputStream(zipFile);

            // Reset so that the unzip report below measures only extraction time.
            startTime = System.currentTimeMillis();
            boolean success = unzipTo(unzipInputStream, unzipTo);

            StatReporter.reportDownload("unzip", 0, 0, success ? 0 : 1, "", System.currentTimeMillis() - startTime);

            if (success) {
                if (listener != null) {
                    listener.onSuccess(this);
                }
            } else {
                OnlineDependLoader.reportDepStatus(1);
                if (listener != null) {
                    listener.retryTask(this);
                }
            }
        } catch (Exception e) {
            // Any exception from the request, file creation, copy or unzip lands here and is
            // reported with its class name.
            StatReporter.reportDownload("download", 0, 0, 1, e.getClass().getName(), System.currentTimeMillis() - startTime);
            OnlineDependLoader.reportDepStatus(2);
            if (listener != null) {
                listener.retryTask(this);
            }
        } finally {

            // Each stream is closed in its own guard, so a failed close does not skip the others.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Throwable ignore) {

                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Throwable ignore) {

                }
            }

            try {
                if (response != null && response.body() != null) {
                    response.body().close();
                    response.close();
                }
                if (unzipInputStream != null) {
                    unzipInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared last, in a nested finally, so the flag resets even if a close throws;
                // the listener callbacks above have already run while it was still true.
                running.set(false);
            }
        }
    }

    private boolean startTask(ArrayList<OnlineDependFileInfo> fileInfoList) {

        String log = "startTask " + taskName;

        boolean needDown = true;
        // Atomically claims the task; a caller that arrives while a download is pending gets
        // false.
        if (!running.compareAndSet(false, true)) {
            return false;
        }

        if (CollectionUtils.isCollectionEmpty(fileInfoList)) {
            // 没有包含文件信息，无法判断文件是否下载成功
            running.set(false);
            return false;
        }

        for (OnlineDependFileInfo fileInfo : fileInfoList) {
            // One entry without a path or MD5 aborts the whole start and releases the flag.
            if (TextUtils.isEmpty(fileInfo.mPath) || TextUtils.isEmpty(fileInfo.mMD5)) {
                running.set(false);
                return false;
            }

            File file = new File(fileInfo.mPath);
            // needDown turns false at the first missing or mismatched file, and false is what
            // triggers a download below; e.g. with two entries where the first matches and the
            // second is missing, the loop breaks on the second and a download is submitted.
            if (!file.exists() || !fileInfo.mMD5.equalsIgnoreCase(FileHashUtil.getFileMd5(file))) {
                needDown = false;
                break;
            }
        }

        if (needDown == false) {
            // Runs download on the shared pool; running stays true until the finally block of
            // download clears it.
            ThreadPoolManager.getInstance().submitLegacyCommon(() -> download());
            return true;
        }
        // Every file exists with a matching MD5, so nothing is downloaded and the flag is
        // released.
        running.set(false);
        return false;
    }

    // 解压文件
    private boolean unzipTo(InputStream zipIn, String outputDirectory) {
        boolean isUnzipSuccess = true;
        // An empty target fails at once, without reading the stream.
        if (TextUtils.isEmpty(outputDirectory)) {
            return false;
        }

        ArrayList<String> list = new ArrayList<>();
        ZipInputStream zipInput = null;

        try {
            File outputFile = null;
            FileOutputStream fileOutput = null;
            File directory = new File(outputDirectory);//解压路径
            if (!directory.exists()) {
                directory.mkdirs();
            }

            // Buffer for read and write data to file
            byte[] buffer = new byte[4096];
            int readLen = 0;
            zipInput = new ZipInputStream(zipIn);
            ZipEntry entry = zipInput.getNextEntry();
            while (entry != null) {
                // Entries whose names contain "../" are skipped and not extracted, as are
                // directory entries; folders are created from the file paths instead.
                if (entry.getName().contains("../")) {
                    entry = zipInput.getNextEntry();
                    continue;
                } else if (entry.isDirectory()) {
                    entry = zipInput.getNextEntry();
                    continue;
                } else {
                    // The entry name is joined to the target with a separator and missing parent
                    // folders are created, so nested entries keep their layout.
                    outputFile = new File(outputDirectory + File.separator + entry.getName());
                    if (!outputFile.getParentFile().exists()) {
                        outputFile.getParentFile().mkdirs();
                    }
                    fileOutput = new FileOutputStream(outputFile);
                }
                list.add(outputFile.getAbsolutePath());
                // A read or write error on one entry marks the result false, but extraction goes
                // on with the next entry; the output stream is closed either way.
                try {
                    while ((readLen = zipInput.read(buffer)) != -1) {
                        fileOutput.write(buffer, 0, readLen);
                    }
                } catch (Exception e) {
                    isUnzipSuccess = false;
                } finally {
                    fileOutput.close();
                }
                // 读取下一个条目
                entry = zipInput.getNextEntry();
            }
        } catch (Exception e) {
            // Errors from reading the next entry or opening an output file end extraction at once
            // with false.
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (zipInput != null) {
                    zipInput.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // True only if every extracted entry copied without error; e.g. an archive holding a
        // folder, a "../x" entry and one file yields true once that one file is copied.
        return isUnzipSuccess;
    }

    public boolean isRunning() {
        return running.get();
    }

    public boolean retryTask() {
        // retryCount rises only when startTask submits a download, so after three started
        // downloads this returns false; counts 0, 1 and 2 pass and 3 stops.
        if (retryCount >= 3) {
            return false;
        }
        if (startTask(fileInfoList)) {
            String log = "startTask " + retryCount;
            retryCount += 1;
        }
        // Returns true below the cap even when startTask declined, such as when all files already
        // match or a download is in flight.
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DependDownloadTask) {
            DependDownloadTask task = (DependDownloadTask) obj;
            // Equality rests on hashCode alone, which is the taskName hash, or the identity hash
            // when taskName is null.
            return task.hashCode() == this.hashCode();
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (taskName == null) {
            return super.hashCode();
        }
        return taskName.hashCode();
    }
}
