/*
 * Downloads a URL over HTTP either into a byte array or into a file, and reports progress and the
 * outcome through the inherited dispatch method. download repeats downloadOnce according to
 * maxRetries. Each attempt runs the request, streams the body through saveStream into memory or a
 * cache temp file, and then moveTempFile copies that temp file to the save location. Every step
 * returns an integer code, with 0 for success. The cancel, pause and one-shot skip flags can
 * change while a download runs; they are read between chunks, and pausing uses wait/notify on this
 * object.
 */
package com.tencent.gallerymanager.net.listener;

import android.content.Context;
import android.net.Proxy;
import android.os.Bundle;

import common.foundation.network.http.HttpClient;
import common.foundation.network.http.download.DownloadRequest;
import common.foundation.network.http.request.HttpRequestBuilder;

import com.tencent.gallerymanager.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.InflaterInputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载
 * 支持到内存或文件功能
 */
public class FileDownloader extends ListenerDispatcher {
    /*
     * 内存或文件缓存
     */
    private String cacheDirPath = null;
    /**
     * Destination directory for the final file when external storage is reported; it starts as the
     * context's files dir and can be replaced by setFilesDirPath.
     */
    private String filesDirPath = null;
    // 保存文件名
    private String saveName = null;
    // 原始文件名
    private String fileName = null;
    // 保存文件路径
    private String savePath = null;
    /**
     * Stays set once cancel runs, so every later check aborts and willRetry stops retrying.
     */
    private boolean cancelled = false;
    // 下载缓存
    private byte[] buffer = null;
    // 放到内存
    private boolean inMemory = false;
    /**
     * Checked after each chunk is read; while true, the downloading thread waits on this object
     * until setPaused(false) notifies it.
     */
    private volatile boolean paused = false;
    /**
     * One-shot abort: the first check that sees it clears it and ends the current attempt with a
     * cancel code, which is not retried.
     */
    private volatile boolean skipNext = false;
    /** Further attempts after a failed one (0: a single attempt). */
    private int maxRetries = 0;
    /** Result code of the last attempt (0: success). */
    private int lastResult = 0;

    /**
     * Used for the private-file fallback in moveTempFile when no external storage path is
     * reported.
     */
    private final Context context;

    /**
     * The url doubles as fileName, which names the cache temp file; without a context, the cache
     * and files dirs stay null.
     */
    public FileDownloader(Context context, String url) {
        this.context = context;
        this.fileName = url;
        if (context != null && context.getCacheDir() != null) {
            this.cacheDirPath = context.getCacheDir().getAbsolutePath();
        }
        if (context != null && context.getFilesDir() != null) {
            this.filesDirPath = context.getFilesDir().getAbsolutePath();
        }

        // On a WAP connection, the platform default proxy host and port are handed to the
        // dispatcher.
        NetworkType type = currentNetworkType(context);
        if (type == NetworkType.WAP) {
            this.onStatusChanged(Proxy.getDefaultHost(), Proxy.getDefaultPort());
            this.onFlagChanged(true);
        }
    }

    /**
     * 移动文件
     *
     * @return 0  成功
     * -7000 关闭流失败或其他异常
     * -7001 文件没找到
     * -7056 读写异常
     */
    private int moveTempFile() {
        // An in-memory download already holds its data in buffer, so there is nothing to move.
        if (isInMemory()) {
            return 0;
        }
        int result = 0;
        InputStream is = null;
        FileOutputStream os = null;
        File file = null;
        try {
            // Same temp name that saveStream writes: the cache dir, then the url string, then
            // "temp.dat".
            file = new File(cacheDirPath + File.separator + this.fileName + "temp.dat");
            if (file.exists()) {
                is = new FileInputStream(file);
                // With an external storage path, the target is filesDirPath/saveName, recreated if
                // it exists; otherwise it is a private file in the app's files dir opened through
                // the context.
                if (FileUtils.getExternalStoragePath() != null) {
                    setSavePath(filesDirPath + File.separator + saveName);
                    File savefile = new File(getSavePath());
                    if (savefile.exists()) {
                        savefile.delete();
                        os = new FileOutputStream(savefile);
                    } else {
                        savefile.getParentFile().mkdirs();
                        savefile.createNewFile();
                        os = new FileOutputStream(savefile);
                    }
                } else {
                    setSavePath(context.getFilesDir().getAbsolutePath() + File.separator + saveName);
                    os = context.openFileOutput(saveName,
                            Context.MODE_PRIVATE);
                }
                // Copies in 1 KB chunks, then deletes the temp file; the delete result does not
                // change the returned code.
                byte[] b = new byte[1024];
                int nCount;
                while ((nCount = is.read(b)) != -1) {
                    os.write(b, 0, nCount);
                }
                boolean isFile = file.delete();
                String delictMsg = "xxx TEMP File delete:" + file.getAbsolutePath() + " suce=" + isFile + ", mSaveName = " + saveName;
            } else {
                // A missing temp file gives the same -7001 as a FileNotFoundException.
                result = -7001;
            }
        } catch (FileNotFoundException e) {
            result = -7001;
        } catch (IOException e) {
            result = -7056;
        } catch (Exception e1) {
            result = -7000;
        } finally {
            // A failed close overwrites any earlier code with -7000, even a success.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    result = -7000;
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    result = -7000;
                }
            }
        }
        return result;
    }

    /**
     * With isWait set, it blocks for as long as paused stays true, re-checking after each wakeup;
     * an interrupt ends the wait early and the download continues. Without it, it wakes all
     * waiters.
     */
    private void waitOrNotify(boolean isWait) {
        synchronized (this) {
            if (isWait) {
                try {
                    while (paused) {
                        this.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                this.notifyAll();
            }
        }
    }

    /**
     * 保存数据
     *
     * @return 0 成功，-5003 取消，其他为错误码
     */
    private int saveStream(InputStream stream, Bundle bundle, long contentLength, AtomicLong tmp_temp_size) {
        // File mode needs saveName for the later move, so this is checked before any byte is read.
        if (this.saveName == null && !isInMemory()) {
            return -7000;
        }
        FileOutputStream fos = null;
        ByteArrayOutputStream memStream = null;
        int result = 0;
        byte[] buf = new byte[1024];
        try {
            if (isInMemory()) {
                // Cleared first so that a failed or cancelled in-memory attempt leaves buffer
                // null.
                this.buffer = null;
                memStream = new ByteArrayOutputStream();
            } else {
                File file = new File(this.cacheDirPath + File.separator + this.fileName + "temp.dat");
                // 删除之前过期的缓存文件
                if (file.exists()) {
                    file.delete();
                    fos = new FileOutputStream(file);
                } else {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                }
            }
            // temp_size counts the bytes of this attempt only; tmp_temp_size mirrors it for the
            // caller and is reset to 0 by downloadOnce before each attempt.
            long temp_size = 0;
            // contentLength comes from the response body and is -1 when unknown; progress events
            // then carry only the bytes read so far.
            bundle.putLong("key_donwload_file_size", contentLength);
            bundle.putLong("key_donwload_progress", 0);
            // 2: 下载进度
            this.dispatch(2, bundle);
            int readlen;
            while ((readlen = stream.read(buf)) != -1) {
                // Pause and cancel are checked only after a chunk is read, so the chunk read just
                // before a cancel is never written.
                if (isPaused()) {
                    waitOrNotify(true);
                }
                if (cancelled) {
                    // Returning inside try still runs finally, which closes the temp file; the
                    // partial temp file is deleted when the next attempt starts.
                    return -5003;
                }
                if (skipNext) {
                    skipNext = false;
                    return -5003;
                }
                if (fos != null) {
                    fos.write(buf, 0, readlen);
                }
                if (memStream != null) {
                    memStream.write(buf, 0, readlen);
                }
                temp_size += readlen;
                if (tmp_temp_size != null) {
                    tmp_temp_size.addAndGet(readlen);
                }

                // The same bundle is reused and overwritten; for 3000 bytes with full 1 KB reads,
                // the events show 0, 1024, 2048 and then 3000.
                bundle.putLong("key_donwload_progress", temp_size);
                this.dispatch(2, bundle);
            }
            if (memStream != null) {
                this.buffer = memStream.toByteArray();
            }
            if (fos != null) {
                fos.flush();
            }
        } catch (FileNotFoundException e) {
            // Failures while reading use the -50xx range, kept apart from the -30xx codes that
            // downloadOnce assigns outside this method.
            result = -7001;
        } catch (SocketException e) {
            result = -5054;
        } catch (SocketTimeoutException e) {
            result = -5055;
        } catch (IOException e) {
            result = -5056;
        } catch (Exception e) {
            result = -5000;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    result = -7000;
                }
            }
        }
        return result;
    }

    /**
     * 取消下载
     */
    public synchronized void cancel() {
        this.cancelled = true;
    }

    public void setPriority(int priority) {
    }

    /**
     * 0 means a single attempt; n allows n + 1 attempts in total.
     */
    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * Downloads the url, trying again up to maxRetries times after a failed attempt that was not
     * cancelled. Only the final attempt's outcome is dispatched.
     */
    public boolean download(String url, boolean isDecompress, AtomicLong tmp_temp_size) {
        // attempt counts from 0, so lastAttempt first holds at attempt == maxRetries; with
        // maxRetries 2, at most attempts 0, 1 and 2 run.
        for (int attempt = 0; ; attempt++) {
            boolean lastAttempt = attempt >= maxRetries;
            boolean success = downloadOnce(url, isDecompress, tmp_temp_size, lastAttempt);
            // lastResult is written in downloadOnce's finally block, so it holds this attempt's
            // code.
            if (!willRetry(lastResult, lastAttempt)) {
                return success;
            }
        }
    }

    private boolean willRetry(int result, boolean lastAttempt) {
        // -3003 and -5003 are the cancel and skip codes; success, cancellation or the last attempt
        // each end the loop.
        return result != 0 && !lastAttempt && !cancelled && result != -3003 && result != -5003;
    }

    private boolean downloadOnce(String url, boolean isDecompress, AtomicLong tmp_temp_size, boolean lastAttempt) {
        InputStream is = null;
        int result = -3000;
        Bundle bundle = new Bundle();
        // Progress is counted per attempt, so a retry starts the caller's counter again from 0.
        if (tmp_temp_size != null) {
            tmp_temp_size.set(0);
        }
        DownloadRequest get = null;
        Response response = null;
        try {
            HttpRequestBuilder request = HttpClient.get();
            request.url(url);
            get = request.build();
            // Timeouts are in milliseconds: 10 s to connect and 20 s to read.
            get.setConnectTimeout(10 * 1000);
            get.setReadTimeout(20 * 1000);
            // Cancel and skip are checked both before the request executes and after the response
            // arrives.
            if (cancelled) {
                result = -3003;
                return false;
            }
            if (skipNext) {
                skipNext = false;
                result = -3003;
                return false;
            }
            response = get.execute();
            int statusCode = response.code();
            String statusmsg = "statusCode == "+statusCode;
            if (!response.isSuccessful()) {
                // HTTP failures encode the status code: 404 gives -3404 and 500 gives -3500.
                result = -3000 - statusCode;
                return false;
            }
            if (cancelled) {
                result = -3003;
                return false;
            }
            if (skipNext) {
                skipNext = false;
                result = -3003;
                return false;
            }
            ResponseBody entity = response.body();
            if (entity != null) {
                String strLen = "length: " + entity.contentLength();
                // With decompression, the saved bytes and progress counts are the inflated ones,
                // while the reported file size is the compressed content length.
                if (isDecompress) {
                    is = new InflaterInputStream(entity.byteStream());
                } else {
                    is = entity.byteStream();// 得到请求的InputStream
                }
                result = saveStream(is, bundle, entity.contentLength(), tmp_temp_size);
            } else {
                result = -4000;
            }
            if (result != 0) {
                return false;
            }
            // The temp file is moved only after a complete save with code 0.
            result = moveTempFile();
            if (result != 0) {
                return false;
            }
            // finally still runs after this return and dispatches the success event.
            return true;
        } catch (SocketException e) {
            // 网络块
            String errMsg = "socket error:" + e.getMessage();
            result = -3054;
        } catch (SocketTimeoutException e) {
            // 网络块
            String errMsg = "socket timeout error:" + e.getMessage();
            result = -3055;
        } catch (IOException e) {
            String errMsg = "io error:" + e.getMessage();
            result = -3056;
        } catch (Exception e) {
            String errMsg = "get error:" + e.getMessage();
            result = -3000;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            try {

                // Closing the response also releases its body and connection.
                if (response != null && response.body() != null) {
                    response.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 1: 出错，0: 完成
            lastResult = result;
            if (result != 0) {
                // Failures that will be retried are not dispatched, so listeners get one error
                // event for the whole download.
                if (!willRetry(result, lastAttempt)) {
                    bundle.putInt("errcode", result);
                    this.dispatch(1, bundle);
                }
            } else {
                this.dispatch(0, bundle);
            }
        }
        // Reached only after one of the catch blocks.
        return false;
    }

    /**
     * 获取保存路径
     */
    public String getSavePath() {
        // Never returns null; it stays empty until moveTempFile sets the final path.
        return this.savePath == null ? "" : this.savePath;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isInMemory() {
        return inMemory;
    }

    public void setSavePath(String absolutePath) {
        this.savePath = absolutePath;

    }

    /**
     * Resuming notifies waiters; pausing only sets the flag, which saveStream checks after its
     * next read.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused)
            waitOrNotify(false);
    }

    /**
     * 保存文件名
     */
    public void setSaveName(String savename) {
        this.saveName = savename;
    }

    /**
     * Affects only moveTempFile's external-storage destination; the private-file fallback ignores
     * it.
     */
    public void setFilesDirPath(String path) {
        this.filesDirPath = path;
    }


    /**
     * The network kind from NetworkUtils: WIFI, NET for mobile data, UNAVAILABLE offline. WAP
     * (an APN proxy) is no longer reported by the platform, so the proxy setup above never runs.
     */
    private static NetworkType currentNetworkType(Context context) {
        // Without a context, UNKNOW is returned, which is never WAP, so the constructor skips the
        // proxy setup.
        if (context == null) {
            return NetworkType.UNKNOW;
        }
        switch (com.tencent.gallerymanager.util.NetworkUtils.getNetType(context)) {
            case WIFI:
                return NetworkType.WIFI;
            case MOBILE:
                return NetworkType.NET;
            default:
                return NetworkType.UNAVAILABLE;
        }
    }
}
