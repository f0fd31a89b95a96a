/*
 * Downloads one task's file over HTTP on a dedicated thread. run holds a lock shared by every
 * DownloadThread with the same task.f, optionally probes the server with a ranged request, then
 * either streams the whole body sequentially or splits the byte range into pieces. In the split
 * case, PieceDownloadThread workers push ResponseData into one shared queue that a single
 * DataWriteThread drains. The workers and the writer call back through the NetworkListener
 * methods, which track progress in task.j and append end markers to the queue. setCallback must be
 * called before start, because run and the progress paths dereference the callback.
 */
package app.download.thread;

import android.text.TextUtils;

import com.tencent.wscl.wsdownloader.module.networkload.task.NetworkLoadTask;

import download.task.FileTaskStore;

import network.callback.NetworkListener;

import network.error.TypedNetworkException;

import network.model.NetworkType2;
import network.model.ResponseData;
import network.model.TransferInfo;

import network.util.HttpConnection;
import network.util.NetworkUtils;
import network.util.WifiUtils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class DownloadThread<T extends NetworkLoadTask> extends Thread implements NetworkListener {

    /**
     * Retry delay in milliseconds used by retryOrThrow for most error codes.
     */
    private static final int RETRY_TASK_FAST = 1000;
    /**
     * Longer retry delay in milliseconds for the connection and network-change codes listed in
     * retryOrThrow.
     */
    private static final int RETRY_TASK_SLOW = 10000;
    /**
     * Process-wide count of running downloads, read and written only under the
     * DownloadThread.class monitor.
     */
    private static int activeThreadCount = 0;
    /**
     * Maps task.f to a zero-length array that serves only as a monitor, so threads created for the
     * same task.f run their downloads one after another.
     */
    private static final HashMap<String, byte[]> sharedBuffers = new HashMap<>();
    /**
     * Read-buffer sizes in kilobytes, chosen by measured speed: index 0 below 33, index 1 below
     * 65, otherwise index 2.
     */
    private static final short[] bufferSizesKb = new short[]{8, 64, 128};
    
    private final T task;
    private final String filePath;
    private final boolean skipInitTask;
    /**
     * Free heap at construction, handed to every piece worker and to the writer.
     */
    private final long initialFreeMemory;
    private FileTaskStore<T> callback;
    private AtomicBoolean running;
    private HttpConnection connection;
    /**
     * Copied into task.c whenever the task is reported finished.
     */
    private byte stage;
    /**
     * Shared by initTask2 and downloadWithoutRange retries and reset to zero only after a
     * successful initTask2.
     */
    private byte retryCount;
    /**
     * Monitor on which startPieceDownloads waits until onException sets writeFinished.
     */
    private Object completionLock;
    private boolean writeFinished;
    /**
     * Shared with every piece worker and the writer. A ResponseData with compressed set to true is
     * appended as an end marker by cancel, onError and onStatus.
     */
    private Queue<ResponseData> dataQueue;
    private AtomicLong downloadedBytes;
    private DataWriteThread singleThread;
    /**
     * Notified after each end marker is queued, so that threads waiting on it wake up.
     */
    private Object queueLock;
    private Object sharedLock;
    /**
     * Set by onError and consumed by onException when the writer ends without an error of its own.
     */
    private TypedNetworkException lastError;
    private int pieceCount;
    private ArrayList<PieceDownloadThread> pieceThreads;
    /**
     * Pieces still pending, keyed by index. onStatus removes finished ones and queues the end
     * marker once the map is empty.
     */
    private HashMap<Integer, TransferInfo> pieceInfos;
    /**
     * Starts true and is overwritten by cancel. onException then sets task.e to 2 when it is true
     * and to 1 otherwise.
     */
    private boolean userCancelled;
    /**
     * Per-piece byte totals, seeded from task.j on resume and increased by onProgress.
     */
    private HashMap<Integer, Long> pieceProgress;
    private StringBuffer progressRecord;
    private byte[] fileLock;
    /**
     * Set to the global count after each increment or decrement and passed to every piece worker.
     */
    private AtomicInteger activeThreadIndex;
    
    public DownloadThread(T task, boolean skipInitTask, String filePath) {
        this.running = new AtomicBoolean(true);
        this.connection = null;
        this.stage = 0;
        this.retryCount = 0;
        this.completionLock = new Object();
        this.dataQueue = new LinkedBlockingQueue();
        this.downloadedBytes = new AtomicLong();
        this.initialFreeMemory = Runtime.getRuntime().freeMemory();
        this.queueLock = new Object();
        this.sharedLock = new Object();
        this.pieceThreads = new ArrayList();
        this.activeThreadIndex = new AtomicInteger();
        this.pieceInfos = new HashMap();
        // Default split, raised to cover the highest saved piece index when task.j has any.
        this.pieceCount = 2;
        this.userCancelled = true;
        this.pieceProgress = new HashMap();
        this.progressRecord = new StringBuffer();
        this.task = task;
        this.filePath = filePath;
        this.skipInitTask = skipInitTask;
        // Records the current network in task.q, which downloadWithoutRange and retryOrThrow later
        // compare against to detect a change.
        this.task.q = NetworkUtils.getNetworkType();
        this.task.p = NetworkUtils.getApnExtraInfo();
        // The lookup and insert happen under one monitor, so two threads built for the same task.f
        // always share the same lock object.
        synchronized (sharedBuffers) {
            byte[] lock = sharedBuffers.get(this.task.f);
            if (lock == null) {
                lock = new byte[0];
                sharedBuffers.put(this.task.f, lock);
            }

            this.fileLock = lock;
        }
    }
    
    public void setCallback(FileTaskStore<T> callback) {
        this.callback = callback;

    }

    /**
     * Increments under the class monitor and snapshots the new count into activeThreadIndex, so
     * the worker threads see the value.
     */
    private void incrementActiveCount() {
        synchronized (DownloadThread.class) {
            ++activeThreadCount;
            int threadId = activeThreadCount;
            activeThreadIndex.set(threadId);
        }
    }
    
    /**
     * Mirrors incrementActiveCount. run calls it exactly once per run, either on the
     * already-complete path or after the synchronized block.
     */
    private void decrementActiveCount() {
        synchronized (DownloadThread.class) {
            --activeThreadCount;
            int threadId = activeThreadCount;
            activeThreadIndex.set(threadId);
        }
    }

    /**
     * Reuses the connection left open by initTask2 when there is one. It reads until end of
     * stream, until task.h bytes are written, or until a cancel, and errors are routed through
     * retryOrThrow, which re-enters this method and restarts the file from zero.
     */
    private void downloadWithoutRange() throws TypedNetworkException {
        BufferedInputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        FileChannel fileChannel = null;

        try {

            // Starts with the 64 KB buffer, which the speed check may later replace.
            int bufSize = 1024 * bufferSizesKb[1];

            byte[] buffer = new byte[bufSize];

            // the response always starts at byte zero, so the file is rewritten from the start
            this.task.i = 0L;
            // Opened with append set to false, so any earlier partial content is truncated.
            fileOutputStream = new FileOutputStream(this.filePath, false);
            fileChannel = fileOutputStream.getChannel();
            fileChannel.position(this.task.i);

            if (null == connection) {
                // Uses task.u only when task.v is set and task.u is non-blank; otherwise it uses
                // task.b.
                String realUrl = (this.task.v && null != this.task.u && this.task.u.trim().length() > 0) ? this.task.u : this.task.b;

                connection = HttpConnection.create(realUrl);
                connection.connect();
            }

            if (connection.getResponseCode() != 200) {
                // The error code is derived from the HTTP status: for example, 404 gives 404 -
                // 3000 = -2596.
                throw new TypedNetworkException(this.connection.getResponseCode() - 3000, "downloadWithoutRange unbreakable download response code is not 200 error, but " + this.connection.getResponseCode());
            }

            inputStream = new BufferedInputStream(connection.getInputStream(), bufSize);

            long rangeStartTime = System.currentTimeMillis();
            long rangeStartPos = this.task.i;
            int readNum;
            int bytesSinceSpeedCheck = 0;

            NetworkUtils.getNetworkType();

            while (this.running.get()) {

                NetworkType2 currentNetwork = NetworkUtils.getNetworkType();

                // Only a switch to no network aborts the loop. Moving between two connected
                // network types keeps reading.
                if (this.task.q != currentNetwork && currentNetwork == NetworkType2.CT_NONE) {
                    throw new TypedNetworkException(-7052, "downloadWithoutRange network changes");
                }

                readNum = inputStream.read(buffer);
                if (readNum <= 0) {
                    // the server sent more than the announced size
                    if (this.task.i > this.task.h && this.task.h > 0L) {
                        this.task.h = this.task.i;
                    }
                    break;
                }

                fileOutputStream.write(buffer, 0, readNum);
                this.task.i += readNum;
                bytesSinceSpeedCheck += readNum;

                // With a known size, the loop stops as soon as task.h bytes are written. With
                // task.h at zero or below, it reads until end of stream and reports no fraction.
                if (this.task.h > 0L && this.task.h <= this.task.i) {
                    this.task.k = 1.0F;
                    break;
                }

                if (this.task.h > 0L) {
                    this.task.k = (float) this.task.i / (float) this.task.h;

                    this.callback.updateTask(task);
                }

                if (!this.running.get()) {
                    break;
                }

                // adapt the buffer size to the measured speed
                if (bytesSinceSpeedCheck > 307200) {
                    long speedDuration = System.currentTimeMillis() - rangeStartTime;
                    if (speedDuration <= 0L) {
                        speedDuration = 1L;
                    }

                    int speed = (int) ((this.task.i - rangeStartPos) / speedDuration);

                    if (this.task.m == 0) {
                        this.task.m = speed;
                    } else {
                        // task.m is halved toward each new sample: for example, a previous 40 and
                        // a sample of 60 give 50.
                        this.task.m = (this.task.m + speed) / 2;
                    }

                    if (speed < 33) {
                        if (buffer.length != bufferSizesKb[0] * 1024) {
                            buffer = new byte[bufferSizesKb[0] * 1024];
                        }
                    } else if (speed < 65) {
                        if (buffer.length != bufferSizesKb[1] * 1024) {
                            buffer = new byte[bufferSizesKb[1] * 1024];
                        }
                    } else if (buffer.length != bufferSizesKb[2] * 1024) {
                        buffer = new byte[bufferSizesKb[2] * 1024];
                    }

                    bytesSinceSpeedCheck = 0;
                }
            }
            
        } catch (TypedNetworkException e) {
            // release the file before retrying
            closeStreams(fileChannel, fileOutputStream, inputStream);
            // Any successful retry returns normally, so the caller continues as if this call had
            // succeeded.
            retryOrThrow(false, e, null);
        } catch (UnsupportedEncodingException e) {
            // Encoding errors are reported straight away and are not retried.
            throw new TypedNetworkException(-59, "downloadWithoutRange unbreakable download unsupported encoding: " + e.getMessage());
        } catch (IOException e) {
            closeStreams(fileChannel, fileOutputStream, inputStream);
            retryOrThrow(false, new TypedNetworkException(-3056, "downloadWithoutRange unbreakable download IOException: " + e.getMessage()), null);
        } catch (Exception e) {
            closeStreams(fileChannel, fileOutputStream, inputStream);
            retryOrThrow(false, new TypedNetworkException(-2, "downloadWithoutRange unbreakable download Exception: " + e.getMessage()), null);
        } finally {
            closeStreams(fileChannel, fileOutputStream, inputStream);
        }

    }
    
    /**
     * Each close sits in its own try block, so a failure closing one resource still lets the later
     * ones close. Errors are printed rather than rethrown.
     */
    private void closeStreams(FileChannel fileChannel, FileOutputStream fileOutputStream, BufferedInputStream inputStream) {
        if (null != fileChannel) {
            try {
                fileChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (null != fileOutputStream) {
            try {
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (null != inputStream) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    
    /**
     * Parses task.j as "index-bytes" items separated by "|". For example, "0-1024|1-2048" yields
     * code 0 with 1024 and code 1 with 2048, stored in startTime. Items without exactly two parts
     * are skipped, and a non-numeric part clears the whole list, so no partial resume is used.
     */
    private void parseProgressRecords(ArrayList<TransferInfo> progressList) {
        if (!TextUtils.isEmpty(this.task.j)) {
            String[] progressItems = this.task.j.split("\\|");
            if (progressItems != null) {
                for(int i = 0; i < progressItems.length; ++i) {
                    String[] progressParts = progressItems[i].split("-");
                    if (progressParts != null && progressParts.length == 2) {
                        try {
                            TransferInfo pieceProgressInfo = new TransferInfo();
                            pieceProgressInfo.code = Integer.valueOf(progressParts[0]);
                            pieceProgressInfo.startTime = Long.valueOf(progressParts[1]);
                            progressList.add(pieceProgressInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressList.clear();
                            return;
                        }
                    }
                }
            }
        }

    }
    
    /**
     * Builds one worker per unfinished piece, starts the shared writer, and blocks until the
     * writer reports through onException. When every piece is already complete, it only marks the
     * whole size as downloaded.
     */
    private void startPieceDownloads() {
        this.pieceInfos.clear();

        ArrayList<TransferInfo> progressList = new ArrayList();

        parseProgressRecords(progressList);
        boolean hasProgress = false;
        if (progressList.size() != 0) {
            Collections.sort(progressList,new PieceOrderComparator());
            for (TransferInfo saved : progressList) {
                // Saved indices 0 to 3 raise pieceCount to 4, so resumed progress keeps the same
                // split.
                this.pieceCount = Math.max(this.pieceCount, saved.code + 1);
                this.pieceProgress.put(saved.code, saved.startTime);
            }

            hasProgress = true;
        }
        // Despite its name, the value is the length of each piece. For example, task.h = 1000 with
        // 3 pieces gives 333, so the ranges are 0–332, 333–665 and 666–999, with the last piece
        // taking the remainder.
        long pieceStart = (this.task.h / (long)this.pieceCount);


        for (int pieceIndex = 0; pieceIndex < this.pieceCount; pieceIndex++) {
            TransferInfo pieceInfo = new TransferInfo();
            long pieceStartPos = (long) (pieceStart * pieceIndex);

            // init some info
            if (hasProgress) {
                pieceInfo.code = pieceIndex;
                Long savedBytes = this.pieceProgress.get(pieceIndex);
                if (savedBytes != null) {
                    // Resumes inside the piece: if piece 0 has 200 saved bytes, it restarts at
                    // offset 200.
                    pieceStartPos += savedBytes;
                }
            } else {
                pieceInfo.code = pieceIndex;
            }

            long pieceEndPos = (long) (pieceStart * (pieceIndex + 1)) - 1L;
            if (pieceIndex == this.pieceCount - 1) {
                pieceEndPos = this.task.h - 1L;
            }

            pieceInfo.startTime = pieceStartPos;
            pieceInfo.endTime = pieceEndPos;
            pieceInfo.url = this.filePath + "." + pieceIndex;

            String pieceRange = pieceInfo.code + ":" + pieceInfo.startTime + "-" + pieceInfo.endTime;

            // A piece whose saved bytes reach past its end gets no worker and no pieceInfos entry,
            // so it is never waited on.
            if (pieceEndPos >= pieceStartPos) {
                this.pieceInfos.put(pieceIndex, pieceInfo);
                final PieceDownloadThread pieceThread = new PieceDownloadThread(
                        pieceIndex,
                        pieceStartPos,
                        pieceEndPos,
                        0L,
                        pieceInfo.url,
                        this.task,
                        this.dataQueue,
                        this.sharedLock,
                        this.queueLock,
                        this.downloadedBytes,
                        this.initialFreeMemory,
                        this.activeThreadIndex);

                pieceThread.setListener(this);
                pieceThread.setPriority(Thread.MAX_PRIORITY);
                this.pieceThreads.add(pieceThread);
                // Workers are still recorded when a cancel has already happened, so
                // stopPieceThreads reaches them even though they never started.
                if (this.running.get()) {
                    pieceThread.start();
                }
            }
        }

        if (this.pieceThreads.size() != 0) {
            // One writer serves every piece, sharing the queue, both locks and the byte counter
            // with the workers.
            singleThread = new DataWriteThread(this.filePath, this.dataQueue, this.sharedLock, this.queueLock, this.downloadedBytes, this.initialFreeMemory);
            singleThread.setListener(this);
            if (this.running.get()) {
                singleThread.start();
            }

            // Blocks until onException has run, unless a cancel kept the writer thread from
            // starting; onException is the only method in this class that
            // sets writeFinished and notifies completionLock, and it may run before this wait.
            synchronized (this.completionLock) {
                try {
                    while (!this.writeFinished && (this.running.get() || singleThread.isAlive())) {
                        this.completionLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        } else {
            // Every saved piece is complete, so task.i is set to task.h and run's finally block
            // reports success.
            this.task.i = this.task.h;
        }
    }
    
    /**
     * Each worker's listener is cleared before it is cancelled. An exception ends the loop and is
     * printed.
     */
    private void stopPieceThreads() {
        try {
            Iterator iterator = this.pieceThreads.iterator();

            while (iterator.hasNext()) {
                PieceDownloadThread thread = (PieceDownloadThread) iterator.next();
                if (thread != null && thread instanceof PieceDownloadThread) {
                    thread.setListener(null);
                    thread.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Clearing running first stops the read loop, retries and progress updates. Closing the
     * connection interrupts a blocked request. Queued data is then discarded and a single end
     * marker is queued so the writer can stop.
     */
    public void cancel(boolean userCancelled) {
        this.running.set(false);
        this.userCancelled = userCancelled;
        if (null !=this.connection) {
            try {
                this.connection.close();
                this.connection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String message = "mDownloadDataQueue size:" + this.dataQueue.size();

        this.dataQueue.clear();

        ResponseData endMarker = new ResponseData();
        endMarker.compressed = true;

        this.dataQueue.add(endMarker);
        message = "" + this.dataQueue.size();

        synchronized (this.queueLock) {
            this.queueLock.notifyAll();
        }

        this.stopPieceThreads();
    }
    
    /**
     * Probes the first 300 KB (bytes 0–307199). A 206 marks the task as split-capable and takes
     * the size from the ranged length. Any other answer triggers a plain request to task.b, where
     * a 200 marks it sequential with the full content length. Other codes leave task.d and task.h
     * unchanged, and the open connection is reused by downloadWithoutRange.
     */
    private void initTask2() throws TypedNetworkException {
        try {
            String url = this.task.v && null != this.task.u && this.task.u.trim().length() > 0 ? this.task.u : this.task.b;
            String message = "initTask() url = " + url;

            this.connection = HttpConnection.create(url);
            String range = "bytes=" + 0 + '-' + (0 + 307200 - 1);

            message = "initTask() sendRange = " + range;
            this.connection.setHeader("Range", range);

            // The fallback always uses task.b, even when the probe went to task.u.
            if (this.connection.connect() != 206) {
                this.connection.close();
                this.connection = HttpConnection.create(this.task.b);
                this.connection.connect();
            }

            int responseCode = this.connection.getResponseCode();
            if (responseCode == 206) {
                this.task.d = true;
                this.task.h = this.connection.getRangeContentLength();
                message = "initTask() responseCode = " + responseCode + " mSize = " + this.task.h;
            } else if (responseCode == 200) {
                this.task.d = false;
                this.task.h = this.connection.getContentLength();
                message = "initTask() responseCode = " + responseCode + " mSize = " + this.task.h;
            }
            this.retryCount = 0;
        } catch (TypedNetworkException e) {
            String message = e.getErrCode() + " " + e.getErrMsg();
            retryOrThrow(true, e, null);
        } catch (Exception e) {
            // Failures other than TypedNetworkException are wrapped as -2 and not retried.
            throw new TypedNetworkException(-2, "init download task exception " + e.getClass().getName() + " errormsg:" + e.getMessage());
        }

    }

    /**
     * Gives up when task.q was no network, the thread was cancelled, or three retries are already
     * used. The post-increment allows retries at counts 0, 1 and 2, so the fourth failure throws.
     * A network type that differs from task.q replaces the error with -7052.
     */
    private void retryOrThrow(boolean initTask, TypedNetworkException e, FileOutputStream fileOutputStream) throws TypedNetworkException {
        if (this.task.q == NetworkType2.CT_NONE || !this.running.get() || this.retryCount++ >= 3) {
            NetworkType2 currentNetworkType2 = NetworkUtils.getNetworkType();
            if (this.task.q != currentNetworkType2) {
                throw new TypedNetworkException(-7052, "DownloadThread tryNetConnect network changes");
            } else {
                throw e;
            }
        } else {
            long retryDelayMs = (long)(e.getErrCode() != -1052 && e.getErrCode() != -3056 && e.getErrCode() != -3054 && e.getErrCode() != -3062 && e.getErrCode() != -7052 && e.getErrCode() != -3055 ? RETRY_TASK_FAST : RETRY_TASK_SLOW);

            try {
                Thread.sleep(retryDelayMs);
            } catch (InterruptedException interrupted) {
                interrupted.printStackTrace();
            }

            // After a cancel during the sleep, the method returns without throwing, leaving run to
            // record the cancelled state.
            if (this.running.get()) {
                if (this.connection != null) {
                    this.connection.close();
                    this.connection = null;
                }

                NetworkType2 network = NetworkUtils.getNetworkType();
                if (network != NetworkType2.CT_NONE) {
                    // Adopting the new network as task.q means later change checks compare against
                    // it.
                    this.task.q = network;
                    this.task.p = NetworkUtils.getApnExtraInfo();

                    if (initTask) {
                        this.initTask2();
                    } else {
                        this.downloadWithoutRange();
                    }
                } else {
                    // With no network, the method recurses, which consumes another retry and
                    // sleeps again before the next check.
                    this.retryOrThrow(initTask, e, fileOutputStream);
                }
            }
        }
    }

    @Override
    public void run() {
        this.incrementActiveCount();
        // The lock is held for the whole download and report, so a second thread for the same
        // task.f waits here until this one finishes.
        synchronized (this.fileLock) {
            String info;
            boolean reported = false;
            try {
                // A task whose task.i already equals a positive task.h is reported finished at
                // full progress without any network request.
                if (this.task.i == this.task.h && this.task.i > 0L) {
                    this.task.e = 3;
                    this.task.o = 0;
                    this.task.r = "";
                    this.task.s = -1;
                    this.task.k = 1.0F;
                    this.task.c = this.stage;
                    this.callback.finishTask(this.task);
                    reported = true;
                    this.decrementActiveCount();
                    // the count is already released, skip the decrement below
                    return;
                } else {
                    // When skipInitTask is set, task.d and task.h are taken as already set by the
                    // caller.
                    if (!this.skipInitTask) {
                        this.initTask2();
                    }

                    if (!this.task.d) {
                        this.downloadWithoutRange();
                    } else {
                        this.startPieceDownloads();
                    }
                }
            } catch (TypedNetworkException e) {
                info = String.valueOf(e.getErrCode()) + "  " + e.getErrMsg();
                e.printStackTrace();
                // The failure is recorded only while still running, so a cancelled download ends
                // as status 1, set below, rather than as an error.
                if (this.running.get()) {
                    this.task.e = 2;
                    this.task.o = e.getErrCode();
                    this.task.r = e.getErrMsg();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (this.running.get()) {
                    this.task.e = 2;
                    this.task.o = -7002;
                    this.task.r = "final exception " + e.getClass().getName() + " :" + e.getMessage();
                }
            } finally {
                if (reported) {
                    return;
                }
                NetworkLoadTask task;
                // Taken together, this test marks the task complete exactly when task.i is
                // positive and at least task.h. For example, h = 1000 with i = 1000 becomes 3 even
                // after an error, keeping that error's code and message.
                if ((this.task.i < this.task.h || this.task.i <= 0L) && (this.task.e == 2 || !this.running.get() || this.task.d || this.task.h > 0L || this.task.i <= 0L)) {
                    if (this.task.e == 2) {
                        // Failures record the Wi-Fi signal level, while completions store -1.
                        this.task.s = WifiUtils.getWifiSignalLevel(5);
                    }
                } else {
                    if (this.task.e != 2) {
                        this.task.o = 0;
                        this.task.r = "";
                    }

                    this.task.s = -1;
                    this.task.e = 3;
                }

                this.task.w = null;
                if (this.connection != null) {

                    info = this.connection.getServerIp();
                    task = this.task;
                    task.t = info;
                    // Connection details are attached only for a failed download whose server
                    // address is the loopback address.
                    if ("127.0.0.1".equals(this.task.t) && this.task.e == 2) {
                        this.task.w = this.connection.getConnectionDetail();
                    }
                } else {
                    task = this.task;
                    task.t = "";
                }

                this.task.c = this.stage;
                // A cancel overrides any status set above, so finishTask sees 1.
                if (!this.running.get()) {
                    this.task.e = 1;
                }
                this.callback.finishTask(this.task);

                if (this.connection != null) {
                    // The connection is closed only after the report, since getServerIp and
                    // getConnectionDetail read from it above.
                    this.connection.close();
                    this.connection = null;
                }

            }

        }

        this.decrementActiveCount();
    }
    
    /**
     * Saves the error for onException, stops every worker, and, unless cancel already queued one,
     * queues an end marker so the writer stops.
     */
    @Override
    public void onError(int pieceIndex, TypedNetworkException error) {
        String message = "downloadFail:" + pieceIndex;
        this.lastError = error;

        this.stopPieceThreads();
        if (this.running.get()) {
            message = "" + this.dataQueue.size();
            ResponseData endMarker = new ResponseData();
            endMarker.compressed = true;
            this.dataQueue.add(endMarker);
            message = "" + this.dataQueue.size();

            synchronized (this.queueLock) {
                this.queueLock.notifyAll();
            }
        }
    }
    
    @Override
    public void onProgress(int pieceIndex, long bytes) {

        try {
            if (!this.running.get()) {
                String message = "pieceDownloadProgress:++++++++++++++++++++++++++" + this.toString() + " " + this.task.i + " progress:" + this.task.k + " " + this.task.j;
                return;
            }

            this.task.i += bytes;
            this.task.k = (float) this.task.i / (float) this.task.h;
            Long pieceBytes = this.pieceProgress.get(pieceIndex);
            if (pieceBytes == null) {
                this.pieceProgress.put(pieceIndex, bytes);
            } else {

                pieceBytes += bytes;
                this.pieceProgress.put(pieceIndex, pieceBytes);
            }

            // record as "piece-bytes|piece-bytes"
            try {
                if (this.progressRecord.length() > 0) {
                    this.progressRecord.delete(0, this.progressRecord.length());
                }

                Iterator iterator = this.pieceProgress.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // Produces entries such as "0-1024|1-2048" in HashMap order.
                    // parseProgressRecords sorts them again before use.
                    this.progressRecord.append(entry.getKey() + "-" + entry.getValue()).append("|");
                }

                if (this.progressRecord.length() > 0) {
                    this.progressRecord.deleteCharAt(this.progressRecord.length() - 1);
                }
            } catch (Exception e) {
                // On failure the record is reset, so task.j becomes empty and the next run starts
                // without resume data.
                this.progressRecord = new StringBuffer();
            }

            String record = this.progressRecord.toString();
            this.task.j = record;
            if (this.running.get()) {
                this.callback.updateTask(this.task);
            }
        } catch (TypedNetworkException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onException(TypedNetworkException error) {
        if (error != null) {
            this.stopPieceThreads();
            if (this.userCancelled) {
                this.task.e = 2;
            } else {
                this.task.e = 1;
            }

            this.task.o = error.getErrCode();
            this.task.r = error.getErrMsg();
        } else if (this.task.i < this.task.h) {
            if (this.userCancelled) {
                this.task.e = 2;
            } else {
                this.task.e = 1;
            }

            if (this.lastError != null) {
                this.task.o = this.lastError.getErrCode();
                this.task.r = this.lastError.getErrMsg();
                this.lastError = null;
            }
        }

        synchronized (this.completionLock) {
            this.writeFinished = true;
            this.completionLock.notifyAll();
        }
    }
    
    @Override
    public void onStatus(int pieceIndex) {
        String message = "downlaodSuccess:" + pieceIndex;
        if (this.running.get()) {
            this.pieceInfos.remove(pieceIndex);
            if (this.pieceInfos.size() == 0) {
                ResponseData endMarker = new ResponseData();
                endMarker.compressed = true;
                this.dataQueue.add(endMarker);
                synchronized (this.queueLock) {
                    this.queueLock.notifyAll();
                }
            }
        }
    }
}
