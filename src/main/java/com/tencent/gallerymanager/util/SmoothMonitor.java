/*
 * Counts skipped frames between start and stop by watching Choreographer frame times, when the
 * I_S_M_O pref switch is on. start resets the counters and chains a frame callback that re-posts
 * itself while frameActive holds. stop clears that flag and hands the count and tag to a dedicated
 * handler thread, which reports them through BeaconReporter.
 */
package com.tencent.gallerymanager.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Choreographer;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

public class SmoothMonitor {

    private final static String TAG = "q2";
    private static SmoothMonitor instance = new SmoothMonitor();
    private long lastFrameTime = 0;
    private int jankCount;
    private volatile boolean frameActive;
    private String tag;

    /**
     * Read once in the constructor. When it is false, thread and handler stay null and start and
     * stop return at once, so handler is used only after it has been created.
     */
    private static boolean enabled;
    private HandlerThread thread;
    private Handler handler;

    private SmoothMonitor() {
        enabled = PrefStore.getInstance().getBoolean("I_S_M_O", false);
        // 通过开关开启
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 在单独线程上报结果
            thread = ThreadPoolManager.getInstance().newHandlerThread("SmoothMonitorThread");
            thread.start();
            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    String text = (String) msg.obj + ": skip " + msg.arg1;
                    BeaconReporter.reportActivitySmooth((String) msg.obj, msg.arg1);
                }
            };
        }

    }

    public static SmoothMonitor getInstance() {
        if (instance == null) {
            instance = new SmoothMonitor();
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void start(String tag) {
        if (!enabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        this.frameActive = true;
        jankCount = 0;
        lastFrameTime = 0;
        this.tag = tag;
        // Choreographer.getInstance belongs to the calling thread's Looper, so start must run on a
        // thread that has one.
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                recordFrame(frameTimeNanos);
                if (frameActive) {
                    Choreographer.getInstance().postFrameCallback(this);
                }
            }
        });
    }

    public void stop() {
        if (!enabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        frameActive = false;
        handler.sendMessage(handler.obtainMessage(0, jankCount, 0, tag));
        jankCount = 0;
        lastFrameTime = 0;
    }

    private void recordFrame(long timestamp) {
        // A frame interval above 30 ms adds the interval divided by 16.67 ms, one 60 Hz frame,
        // using integer division: a 50 ms gap adds 2 and a 25 ms gap adds nothing. The first frame
        // after start only sets lastFrameTime.
        if (lastFrameTime != 0 && timestamp - lastFrameTime > 30000000) {
            jankCount += (timestamp - lastFrameTime) / 16666667;
        }
        lastFrameTime = timestamp;
    }

}
