/*
 * Produces one small JPEG thumbnail per second of a local video and gives callers lists of
 * thumbnail file paths sampled at a chosen rate. Each video gets a list with one slot per second,
 * first filled with empty strings. The same list object sits in loadingCache while frames are
 * extracted and then in completedCache, so readers see slots fill in as work goes on.
 * getThumbnailsAtRate answers from whichever cache holds the path, or else calls retrieveRange,
 * which queues extraction tasks on a single worker HandlerThread. extractFrames writes each JPEG,
 * stores its path and sends throttled progress to registered ThumbnailCallbacks, while preload
 * fills whole videos on a pool thread instead.
 */
package com.tencent.gallerymanager.ui.main.moment.preview;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * desc : 取视频缩率图模块
 */
public class VideoThumbnailRetriever {

    /**
     * Target box for every thumbnail, 60 by 45 dp converted to pixels once when the class loads;
     * scaleBitmap fits each frame inside it.
     */
    public static final int THUMB_WIDTH = GalleryActionUtils.dpToPxNoActivity(60.0f);
    public static final int THUMB_HEIGHT = GalleryActionUtils.dpToPxNoActivity(45.0f);

    private String logTag = "rusu";

    /**
     * Both caches map a video path to its per-second list of thumbnail paths, where index n holds
     * the frame for second n and an empty string marks a slot not yet written.
     */
    private HashMap<String, List<String>> completedCache = new HashMap<>();
    private HashMap<String, List<String>> loadingCache = new HashMap<>();
    /**
     * Listeners per video path; extractFrames and the worker handler read this map and send each
     * listener the part of the list that its own range and rate select.
     */
    private HashMap<String, List<ThumbnailCallback>> callbacks = new HashMap<>();

    // 子线程处理视频截帧
    private Handler handler;
    private HandlerThread workerThread;

    private static VideoThumbnailRetriever instance;

    /**
     * Created lazily on the first call; the constructor starts the worker thread, so that first
     * call also does this work.
     */
    public static VideoThumbnailRetriever getInstance() {
        if (instance == null) {
            instance = new VideoThumbnailRetriever();
        }
        return instance;
    }

    /**
     * Returns 1 when the path is in completedCache, 2 when it is only in loadingCache, and 3 when
     * neither holds it; getThumbnailsAtRate switches on these values.
     */
    private int getCacheState(String path) {
        if (completedCache.containsKey(path)) {
            return 1;
        } else if (loadingCache.containsKey(path)) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Duration in milliseconds from the file's metadata, or 0 when the file is missing or the
     * value cannot be read or parsed; a null value makes Integer.valueOf throw, and the catch
     * turns that into 0.
     */
    private int getVideoDuration(String videoPath) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        File tempFile = new File(videoPath);
        if (!tempFile.exists()) {
            // The try block below is not reached on this path, so the retriever is released here
            // by hand.
            releaseRetriever(retriever);
            return 0;
        }
        String path = tempFile.getAbsolutePath();

        try {
            retriever.setDataSource(path);
            return Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } finally {
            releaseRetriever(retriever);
        }
    }

    private void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The path is put into completed before it is removed from loading, so there is no moment when
     * neither map holds it and getCacheState would report 3 and start a second extraction.
     */
    private void moveToCompleted(String path, List<String> frames) {
        synchronized (completedCache) {
            completedCache.put(path, frames);
        }
        synchronized (loadingCache) {
            loadingCache.remove(path);
        }
    }

    private void markLoading(String path, List<String> frames) {
        synchronized (loadingCache) {
            loadingCache.put(path, frames);
        }
    }

    /**
     * Appends the listener to the path's list and creates that list on first use; a null listener
     * is ignored, and adding the same object twice leaves two entries.
     */
    private void addCallback(String path, ThumbnailCallback callback) {

        if (callback == null) {
            return;
        }
        synchronized (callbacks) {
            List<ThumbnailCallback> callbacks1 = callbacks.get(path);
            if (callbacks1 == null) {
                callbacks1 = new ArrayList<>();
            }

            callbacks1.add(callback);
            callbacks.put(path, callbacks1);
        }
    }

    /**
     * Extracts every second of the video synchronously on the calling thread: it builds the
     * placeholder list, publishes it as loading, fills it and then moves it to completed. Example:
     * a 4500 ms video gives 4 plus 1, so 5 slots for seconds 0 through 4.
     */
    private List<String> retrieveAll(String videoPath) {

        long start = SystemClock.uptimeMillis();

        int duration = getVideoDuration(videoPath);
        if (duration <= 0) {
            return new ArrayList<>();
        }

        // duration / 1000 is integer division, so the fraction is gone before Math.round sees it;
        // the added 1 keeps a slot for the final partial second.
        int seconds = Math.round(duration / 1000);
        seconds += 1;

        List<String> list = new ArrayList<>(seconds);

        for (int i = 0; i < seconds; i++) {
            list.add("");
        }

        // Publishing the list before extraction lets getThumbnailsAtRate see state 2 and attach to
        // this work instead of starting its own.
        markLoading(videoPath, list);
        extractFrames(videoPath, list, 0, seconds - 1);
        // On this path listeners hear only the per-frame progress sent from extractFrames; no
        // final notification is sent and registered callbacks stay in the map.
        moveToCompleted(videoPath, list);

        String pading = " video total duration: " + duration
                + " | retrieve last:" + (SystemClock.uptimeMillis() - start);

        return list;
    }

    /**
     * One unit of work for the worker handler: extract seconds startSec through endSec inclusive
     * into frames, and, when notifyCallbacks is set, send every listener its final list and move
     * the video to completed.
     */
    private class ThumbnailTask {
        String path;
        List<String> frames;
        int startSec;
        int endSec;
        boolean notifyCallbacks;

        public ThumbnailTask(String path, List<String> frames, int startSec, int endSec, boolean notifyCallbacks) {
            this.path = path;
            this.frames = frames;
            this.startSec = startSec;
            this.endSec = endSec;
            this.notifyCallbacks = notifyCallbacks;
        }
    }

    /**
     * Starts extraction for a video in neither cache and returns at once. It registers c,
     * publishes the placeholder list as loading, then queues up to three tasks in this order: the
     * requested range, the seconds before it, and the seconds after it, so the requested part is
     * extracted first. c must not be null because its fields are written directly.
     */
    private List<String> retrieveRange(final String videoPath, final int start, final int end,
                                    ThumbnailCallback c, float rate) {

        int total = getVideoDuration(videoPath);
        if (total <= 0) {
            return new ArrayList<>();
        }
        int startMillis = start;
        int endMillis = end;

        if (start < 0) startMillis = 0;

        int seconds = Math.round(total / 1000);
        seconds += 1;

        List<String> list = new ArrayList<>(seconds);
        for (int i = 0; i < seconds; i++) {
            list.add("");
        }

        // Millisecond bounds become whole seconds by integer division; the end is not clamped, so
        // it can lie past the last slot.
        int callbackStartSec = startMillis / 1000;
        int callbackEndSec = endMillis / 1000;

        c.videoPath = videoPath;
        c.startSec = callbackStartSec;
        c.endSec = callbackEndSec;
        c.rate = rate;
        addCallback(videoPath, c);
        markLoading(videoPath, list);

        // Exactly one queued task carries the notify flag, and it is always the last one queued:
        // the range task when it alone covers the video, the head task when there is no tail,
        // otherwise the tail task. The single worker thread runs messages in order, so the final
        // notification and the move to completed come after all extraction.
        Boolean isLast = false;
        if (callbackStartSec <= 0 && callbackEndSec >= seconds) {
            isLast = true;
        }

        ThumbnailTask callbackRangeTask = new ThumbnailTask(videoPath, list,
                callbackStartSec, callbackEndSec, isLast);
        Message msg = Message.obtain();
        msg.what = 100;
        msg.obj = callbackRangeTask;
        handler.sendMessage(msg);

        if (callbackStartSec > 0) {
            Boolean isHeadLast = false;
            if (callbackEndSec >= seconds) {
                isHeadLast = true;
            }
            ThumbnailTask headTask = new ThumbnailTask(videoPath, list,
                    0, callbackStartSec - 1, isHeadLast);
            Message headTaskMsg = Message.obtain();
            headTaskMsg.what = 100;
            headTaskMsg.obj = headTask;
            handler.sendMessage(headTaskMsg);
        }

        // The tail runs up to seconds, one past the last index; extractFrames stores a path only
        // for indices inside the list.
        if (callbackEndSec < seconds) {
            ThumbnailTask tailTask = new ThumbnailTask(videoPath, list,
                    callbackEndSec + 1, seconds, true);
            Message tailTaskMsg = Message.obtain();
            tailTaskMsg.what = 100;
            tailTaskMsg.obj = tailTask;
            handler.sendMessage(tailTaskMsg);
        }

        // Built now, before the worker has filled anything, so the returned entries can still be
        // empty placeholders; the real paths reach the caller through c.
        List<String> list1 = new ArrayList<>(callbackEndSec - callbackStartSec + 1);

        // Sampling rule used by every list builder here: a cursor starts at the start time and
        // steps by 1000 * rate ms, and slot j is added once for each cursor position inside
        // [j*1000, (j+1)*1000). Example for 0 to 2999 ms: rate 0.5 steps 500 ms and gives slots
        // 0,0,1,1,2,2, while rate 2 steps 2000 ms and gives slots 0 and 2.
        float interval = 1000 * rate;
        float i = startMillis;
        for (int j = callbackStartSec; j <= callbackEndSec; j++) {
            float theSecondMinMillis = j * 1.0f * 1000;
            float nextSecondMillis = (j + 1) * 1.0f * 1000;

            while (theSecondMinMillis <= i && i < nextSecondMillis) {

                // Seconds past the last slot repeat the final slot.
                if (j < seconds) {
                    list1.add(list.get(j));
                } else {
                    list1.add(list.get(seconds - 1));
                }
                i += interval;
            }
        }

        return list1;
    }

    /**
     * Drops every listener for the path; called after the final notification, so they get no
     * further updates.
     */
    private void removeCallbacks(String videoPath) {
        synchronized (callbacks) {
            if (callbacks.isEmpty()) {
                return;
            }

            if (callbacks.containsKey(videoPath)) {
                callbacks.remove(videoPath);
            }
        }
    }

    /**
     * Listener whose fields are filled by the retriever: videoPath, startSec and endSec (inclusive
     * whole seconds) and rate are overwritten on registration and decide which slots each
     * notification carries.
     */
    public abstract static class ThumbnailCallback {
        public String videoPath;
        public int startSec;
        public int endSec;
        float rate;
        public abstract void onThumbnailsReady(String videoPath, List<String> thumbnailPaths);
    }

    /**
     * 预加载一批视频
     *
     * @param videoPaths path set
     */
    public void preload(final List<String> videoPaths) {
        if (videoPaths == null || videoPaths.isEmpty()) return;

        // Runs retrieveAll for each non-empty path, one after another, on a pool thread; preload
        // itself returns at once.
        ThreadPoolManager.getInstance().submitDirect(new Runnable() {
            @Override
            public void run() {
                for (String videoPath : videoPaths) {
                    if (TextUtils.isEmpty(videoPath)) {
                        continue;
                    }
                    retrieveAll(videoPath);
                }
            }
        }, "video_thumbnail");

    }

    private VideoThumbnailRetriever() {
        // One dedicated looper thread runs all queued ThumbnailTasks, so tasks for every video run
        // one at a time in the order they were sent.
        workerThread = ThreadPoolManager.getInstance().newHandlerThread("VideoThumbnailRetrieve");
        workerThread.start();
        handler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        if (!(msg.obj instanceof ThumbnailTask)) {
                            return;
                        }
                        ThumbnailTask t1 = (ThumbnailTask) msg.obj;
                        if (t1 == null) return;
                        extractFrames(t1.path, t1.frames, t1.startSec, t1.endSec);

                        // Final step for a video: each listener gets its whole selected range,
                        // then all listeners for the path are removed and the list moves to
                        // completed.
                        if (t1.notifyCallbacks) {
                            if (!callbacks.isEmpty() && callbacks.containsKey(t1.path)) {
                                List<ThumbnailCallback> callbacks1;
                                synchronized (callbacks) {
                                    callbacks1 = callbacks.get(t1.path);
                                    // The listener list is copied under the lock so the loop below
                                    // runs without holding it while other threads add listeners.
                                    callbacks1 = callbacks1 == null ? null : new ArrayList<>(callbacks1);
                                }
                                if (callbacks1 != null && !callbacks1.isEmpty()) {
                                    for (ThumbnailCallback c : callbacks1) {
                                        String padding = "callback! videPath:" + t1.path + " |" + "callback :"
                                                + c.toString() + " | star:" + c.startSec + " | end:" + c.endSec;
                                        List<String> list1 = new ArrayList<>();

                                        float interval = 1000 * c.rate;
                                        // Here the cursor starts at the listener's whole start
                                        // second, not its original millisecond start, so a start
                                        // of 2500 ms samples from 2000 ms.
                                        float i1 = c.startSec * 1.0f * 1000;
                                        for (int j = c.startSec; j <= c.endSec; j++) {
                                            float theSecondMinMillis = j * 1.0f * 1000;
                                            float nextSecondMillis = (j + 1) * 1.0f * 1000;

                                            while (theSecondMinMillis <= i1 && i1 < nextSecondMillis) {

                                                if (j < t1.frames.size()) {
                                                    list1.add(t1.frames.get(j));
                                                } else {
                                                    list1.add(t1.frames.get(t1.frames.size() - 1));
                                                }
                                                i1 += interval;
                                            }
                                        }
                                        if (!list1.isEmpty()) c.onThumbnailsReady(t1.path, list1);
                                    }
                                }
                            }
                            VideoThumbnailRetriever.this.removeCallbacks(t1.path);
                            moveToCompleted(t1.path, t1.frames);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Builds a path in the thumbnail directory from the given name and creates an empty file there
     * if none exists; returns null only when creating the file throws. extractFrames then writes
     * the JPEG into that file.
     */
    public String getThumbnailFile(String videoPath) {
        String dir = getThumbnailDir();
        StringBuilder path = new StringBuilder();
        path.append(dir);
        path.append(File.separator);
        path.append(videoPath);


        File thumbnail = new File(path.toString());
        if (!thumbnail.exists()) {
            try {
                thumbnail.createNewFile();
                return path.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return path.toString();
        }
        return null;
    }

    public List<String> getThumbnails(String videoPath, int startMillis, int endMillis,
                                   ThumbnailCallback c) {
        return getThumbnailsAtRate(videoPath, startMillis, endMillis, c, 1);
    }

    /**
     * Serves a request by cache state: from the completed list at once, without registering c;
     * from the loading list, with c registered for later updates; otherwise by starting extraction
     * through retrieveRange. A cached list that is null or empty also falls through to
     * retrieveRange.
     */
    public List<String> getThumbnailsAtRate(String videoPath, int startMillis, int endMillis,
                                         ThumbnailCallback c, float rate) {

        if (TextUtils.isEmpty(videoPath)) {
            return new ArrayList<>();
        }

        int cacheState = getCacheState(videoPath);
        switch (cacheState) {
            case 1:
                List<String> list1 = completedCache.get(videoPath);
                if (list1 == null || list1.isEmpty()) {
                    break;
                }
                // The duration is read only so that an empty list is returned when the file is now
                // missing or unreadable.
                int total1 = getVideoDuration(videoPath);
                if (total1 <= 0) {
                    return new ArrayList<>();
                }
                int startMillis1 = startMillis;
                int endMillis1 = endMillis;
                if (startMillis < 0) startMillis1 = 0;

                // Dividing by 1000f and casting truncates, so 2999 ms gives second 2.
                int startSeconds1 = (int)(startMillis1/1000f/1f);
                int endSeconds = (int)(endMillis1/1000f/1f);

                if (startSeconds1 < 0) {
                    startSeconds1 = 0;
                }

                int currentTotal = list1.size();

                List<String> list2 = new ArrayList<>();

                float interval = 1000 * rate;
                float i2 = startMillis1 ;
                for (int j = startSeconds1; j <= endSeconds; j++) {
                    float theSecondMinMillis = j * 1.0f * 1000;
                    float nextSecondMillis = (j + 1) * 1.0f * 1000;

                    while (theSecondMinMillis <= i2 && i2 < nextSecondMillis) {

                        if (j < currentTotal) {
                            list2.add(list1.get(j));
                        } else {
                            list2.add(list1.get(currentTotal - 1));
                        }
                        i2 += interval;
                    }
                }

                return list2;
            case 2:
                // This is the same list object the worker fills, so the snapshot holds paths for
                // seconds already done and empty strings for the rest.
                List<String> list = loadingCache.get(videoPath);
                if (list == null || list.isEmpty()) {
                    break;
                }
                int total = getVideoDuration(videoPath);
                if (total <= 0) {
                    return new ArrayList<>();
                }
                int startMillis2 = startMillis;
                int endMillis2 = endMillis;
                if (startMillis < 0) startMillis2 = 0;

                int currentTotal1 = list.size();

                int startSeconds = (int)(startMillis2/1000f/1f);
                int endSeconds1 = (int)(endMillis2/1000f/1f);

                if (startSeconds < 0) {
                    startSeconds = 0;
                }

                // c must not be null here; it is registered so that extractFrames and the final
                // task send it updated lists.
                c.videoPath = videoPath;
                c.startSec = startSeconds;
                c.endSec = endSeconds1;
                c.rate = rate;
                addCallback(videoPath, c);
                List<String> list3 = new ArrayList<>();

                float interval1 = 1000 * rate;
                float i3 = startMillis2 ;
                for (int j = startSeconds; j <=endSeconds1; j++) {
                    float theSecondMinMillis = j * 1.0f * 1000;
                    float nextSecondMillis = (j + 1) * 1.0f * 1000;

                    while (theSecondMinMillis <= i3 && i3 < nextSecondMillis) {

                        if (j < currentTotal1) {
                            list3.add(list.get(j));
                        } else {
                            list3.add(list.get(currentTotal1 - 1));
                        }
                        i3 += interval1;
                    }
                }

                return list3;
            default:
                break;
        }

        return retrieveRange(videoPath, startMillis, endMillis, c, rate);
    }

    /**
     * Extracts seconds start through end inclusive. For each second it takes the nearest sync
     * frame, scales it into the thumbnail box and writes it as a JPEG at quality 80 to <video file
     * name>_<second>.jpg in the thumbnail directory. It then stores that path in slot i and may
     * send progress to listeners. An exception in one second, such as getFrameAtTime returning
     * null so that scaleBitmap throws, is printed and that slot keeps its old value.
     */
    private void extractFrames(String videoPath, List<String> list, int start, int end) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        File tempFile = new File(videoPath);
        if (!tempFile.exists()) {
            releaseRetriever(retriever);
            return;
        }
        String path = tempFile.getAbsolutePath();
        retriever.setDataSource(path);

        File file = new File(videoPath);
        String filename = file.getName();

        for (int i = start; i <= end; i++) {
            // The time is in microseconds and computed in long. OPTION_CLOSEST_SYNC takes the
            // nearest sync frame, which may lie before or after the exact second.
            Bitmap t = retriever.getFrameAtTime(i * 1000L * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            String thumbnailPath = getThumbnailFile(filename + "_" + i + ".jpg");
            if (!TextUtils.isEmpty(thumbnailPath)) {
                try {
                    FileOutputStream os = new FileOutputStream(thumbnailPath);
                    try {
                        Bitmap scaledBitmap = scaleBitmap(t, THUMB_WIDTH, THUMB_HEIGHT);
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                    } finally {
                        os.close();
                    }

                    // Seconds outside the list, such as the tail task's final index, get a file
                    // but no slot.
                    if (i >= 0 && i < list.size()) {
                        list.set(i, thumbnailPath);

                        if (callbacks.isEmpty()) {
                            continue;
                        }

                        if (!callbacks.containsKey(videoPath)) {
                            continue;
                        }

                        List<ThumbnailCallback> callbacks1;
                        synchronized (callbacks) {
                            callbacks1 = callbacks.get(videoPath);
                            callbacks1 = callbacks1 == null ? null : new ArrayList<>(callbacks1);
                        }
                        if (callbacks1 == null || callbacks1.isEmpty()) {
                            continue;
                        }

                        for (ThumbnailCallback c : callbacks1) {
                            if (c == null) {
                                continue;
                            }
                            // Only listeners whose range contains this second are considered.
                            if (c.startSec <= i && c.endSec >= i) {
                                String padding = "callback! videoPath:" + videoPath
                                        + " |" + "callback :" + c.toString() + " | star:"
                                        + c.startSec + " | end:" + c.endSec + " | i:" + i;
                                boolean shouldCallback = false;
                                int startSec = c.startSec;
                                int endSec = c.endSec;

                                if (startSec < 0) startSec = 0;
                                // Range 30 seconds or shorter: every second fires. Up to 100:
                                // every 3rd second from startSec. Up to 600: every 10th. Longer:
                                // every 50th. The range's last second always fires. Example: range
                                // 0 to 99 has total 100 and fires at 0, 3, ..., 99.
                                int total = endSec - startSec + 1;
                                // 区间越长，回调越稀疏
                                if (total <= 30) {
                                    shouldCallback = true;
                                } else if (total <= 100) {
                                    if ((i - c.startSec) % 3 == 0 || i == endSec) {
                                        shouldCallback = true;
                                    }
                                } else if (total <= 600) {
                                    if ((i - c.startSec) % 10 == 0
                                            || i == endSec) {
                                        shouldCallback = true;
                                    }
                                } else if ((i - c.startSec) % 50 == 0 || i == endSec) {
                                    shouldCallback = true;
                                }

                                if (shouldCallback) {

                                    // Each notification carries the listener's full range from the
                                    // shared list, so slots not yet written appear as empty
                                    // strings.
                                    List<String> list1 = new ArrayList<>();

                                    float interval = 1000 * c.rate;
                                    float i1 = startSec * 1.0f * 1000;
                                    for (int j = startSec; j <= endSec; j++) {
                                        float theSecondMinMillis = j * 1.0f * 1000;
                                        float nextSecondMillis = (j + 1) * 1.0f * 1000;

                                        while (theSecondMinMillis <= i1 && i1 < nextSecondMillis) {

                                            if (j < list.size()) {
                                                list1.add(list.get(j));
                                            } else {
                                                list1.add(list.get(list.size() - 1));
                                            }
                                            i1 += interval;
                                        }
                                    }
                                    if (!list1.isEmpty()) c.onThumbnailsReady(videoPath, list1);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        releaseRetriever(retriever);
    }


    /**
     * Fits source inside width by height while keeping its aspect ratio, and recycles source, so
     * callers must not use it afterwards. Example: 1920x1080 into 120x90: 120/90 is below
     * 1920/1080, so width becomes 120 and height round(120 / 1.778) = 68.
     */
    private Bitmap scaleBitmap(Bitmap source, int width, int height) {
        int w = source.getWidth();
        int h = source.getHeight();
        float r = w / (float) h;
        float r1 = width / (float) height;
        if (r1 < r) {
            h = Math.round(width / r);
            w = width;
        } else if (r1 > r) {
            w = Math.round(height * r);
            h = height;
        } else {
            w = width;
            h = height;
        }
        float sx = w / (float) source.getWidth();
        float sy = h / (float) source.getHeight();
        Matrix m = new Matrix();
        m.postScale(sx, sy);
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, false);
        source.recycle();

        return result;
    }

    /**
     * Returns the thumbnail directory under the app's files directory and creates it when missing.
     */
    public String getThumbnailDir() {
        String dir = AppContextHolder.appContext.getFilesDir().getAbsolutePath();
        StringBuilder path = new StringBuilder();
        path.append(dir);
        path.append(File.separator);
        path.append("thumbnail");

        File thumbnailDir = new File(path.toString());
        if (!thumbnailDir.exists()) {
            thumbnailDir.mkdir();
        }
        return path.toString();
    }

    /**
     * Empties all three maps and deletes the files directly inside the thumbnail directory; the
     * worker thread and any tasks already queued are left as they are.
     */
    public void clearCache() {
        completedCache.clear();
        loadingCache.clear();
        callbacks.clear();
        String dir = getThumbnailDir();
        if (!TextUtils.isEmpty(dir)) {
            File f = new File(dir);
            if (f.exists()) {
                File[] fl = f.listFiles();
                if (fl != null && fl.length > 0) {
                    for (File m : fl) {
                        m.delete();
                    }
                }
            }
        }
    }
}
