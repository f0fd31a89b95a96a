/*
 * Singleton that sends leveled log lines to the Xlog native appender and buffers them in memory
 * until the appender is installed. init loads the config through LogFileManager and prunes old
 * files. It then either turns buffering off (logging disabled, or today's file over the size
 * limit) or loads the native libraries and opens the appender. log discards the buffer once
 * buffering is off, buffers while Xlog is not ready, and otherwise replays buffered lines
 * oldest-first before writing the new one. Until init has called loadConfig, isEnabled is false
 * and log drops every call.
 */
package app.colorlog.core;

import app.colorlog.ColorLogKt;

import com.tencent.gallerymanager.util.AppVersionUtil;
import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedList;

public final class ColorLogger {
    /**
     * Level codes 0 to 3 rise in severity. printNative maps each code to the matching Log method
     * and ignores any other value.
     */
    private static final int LEVEL_DEBUG = 0;

    private static final int LEVEL_ERROR = 3;

    private static final int LEVEL_INFO = 1;

    private static final int LEVEL_WARN = 2;

    private static final String LOG_TAG = "ColorLg";

    /**
     * log removes the oldest line only when the size already exceeds 500 and then adds one, so the
     * list can hold up to 501 lines.
     */
    private static final int MAX_CACHE_SIZE = 500;

    public static final ColorLogger INSTANCE = new ColorLogger();

    private static final LogFileManager fileManager = new LogFileManager();

    // Logs written before Xlog is ready are kept here and replayed later.
    private static final LinkedList<LogCacheInfo> pendingLogs = new LinkedList<>();

    /**
     * Starts true and is set back to true by each init. Only init sets it false, when logging is
     * disabled or the size alert is hit.
     */
    private static boolean caching = true;

    /**
     * Holds one buffered call so it can be replayed later with its original level, tag and
     * message.
     */
    public static final class LogCacheInfo {
        private int level;

        private String message;

        private String tag;

        public LogCacheInfo(int level, String tag, String message) {
            Intrinsics.checkNotNullParameter(tag, "mTag");
            Intrinsics.checkNotNullParameter(message, "mMessage");
            this.level = level;
            this.tag = tag;
            this.message = message;
        }

        public final int getLevel() {
            return this.level;
        }

        public final String getMessage() {
            return this.message;
        }

        public final String getTag() {
            return this.tag;
        }

        @Override
        public String toString() {
            int level = this.level;
            String tag = this.tag;
            String message = this.message;
            return "LogCacheInfo{mLevel=" + level + ", mTag='" + tag + "', mMessage='" + message + "'}";
        }
    }

    private ColorLogger() {
    }

    public static final synchronized void init(String nameprefix) {
        Intrinsics.checkNotNullParameter(nameprefix, "nameprefix");
        long startTime = System.nanoTime();
        // Buffering is switched back on first, so lines logged during a repeated init are kept
        // until the outcome is known.
        caching = true;
        String logDir = LogFileManager.logDir;
        String xlogDir = LogFileManager.xlogDir;
        LogFileManager manager = fileManager;
        // This must run first, because deleteExpiredLogs and checkSizeAlert read the config it
        // loads without a null check.
        manager.loadConfig();
        String tag = LOG_TAG;
        // Old files are pruned even when the switch turns logging off.
        manager.deleteExpiredLogs(logDir);
        if (!manager.isEnabled()) {
            caching = false;
            return;
        }
        // If today's file is at or above the alert size, init returns before the appender is
        // opened.
        if (manager.checkSizeAlert(logDir, nameprefix)) {
            caching = false;
            return;
        }
        ColorLogger logger = INSTANCE;
        // Native setup is skipped when an Xlog implementation is already installed, so a second
        // init does not reopen the appender.
        if (!logger.isXlogReady()) {
            String initMessage = "init: XLog未初始化，开始初始化XLog[" + nameprefix + "]";
            try {
                // Any failure from here on, including a missing native library, is printed and
                // leaves Xlog not ready, so log keeps buffering up to the cap.
                System.loadLibrary("c++_shared");
                System.loadLibrary("marsxlog");
                Xlog.appenderOpen(0, 0, xlogDir, logDir, nameprefix, 0, logger.getKeyHex());
                Xlog.setConsoleLogOpen(false);
                // Installing the Xlog implementation is what makes isXlogReady true and ends
                // buffering in log.
                Log.setLogImp(new Xlog());
                // This goes through log, so it is the first call to replay the lines buffered
                // before init.
                ColorLogKt.debug(tag, "init ColorLg success !");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        long endTime = System.nanoTime();
        ColorLogKt.debug(LOG_TAG, "ColorLg init TimeUsed nanoTime=" + (endTime - startTime) + "ns");
        ColorLogKt.debug(LOG_TAG, "current version info = 5.0.6." + AppVersionUtil.getBuildNumber());
    }

    /**
     * Errors from the native writer are swallowed, so a logging failure never reaches the caller.
     */
    private final void printNative(int level, String tag, String message) {
        try {
            if (level == LEVEL_DEBUG) {
                Log.d(tag, message);
            } else if (level == LEVEL_INFO) {
                Log.i(tag, message);
            } else if (level == LEVEL_WARN) {
                Log.w(tag, message);
            } else if (level == LEVEL_ERROR) {
                Log.e(tag, message);
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * Asks the appender to write out its buffer. It does nothing when logging is disabled or the
     * config is not yet loaded.
     */
    public final void flush(boolean isSync) {
        if (fileManager.isEnabled()) {
            try {
                Log.appenderFlush(isSync);
            } catch (Throwable ignored) {
            }
        }
    }

    public final int getDebugLevel() {
        return LEVEL_DEBUG;
    }

    public final int getErrorLevel() {
        return LEVEL_ERROR;
    }

    public final String getKeyHex() {
        return "YOUR_XLOG_PUBLIC_KEY";
    }

    public final int getInfoLevel() {
        return LEVEL_INFO;
    }

    public final int getWarnLevel() {
        return LEVEL_WARN;
    }

    /**
     * True only after init has installed an Xlog instance through Log.setLogImp.
     */
    private final boolean isXlogReady() {
        Log.LogImp imp = Log.getImpl();
        return imp != null && (imp instanceof Xlog);
    }

    public final void log(int level, String tag, String message) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(message, "message");
        if (fileManager.isEnabled()) {
            // Once init has switched buffering off, leftover lines are discarded instead of
            // replayed.
            if (!caching) {
                LinkedList<LogCacheInfo> cache = pendingLogs;
                if (cache.size() > 0) {
                    synchronized (cache) {
                        pendingLogs.clear();
                        Unit unit = Unit.INSTANCE;
                        String clearMessage = "log: 不需要缓存日志，清空缓存池:" + cache.size();
                    }
                }
            }
            // Lines are buffered only while caching is on and Xlog is absent. With caching off,
            // the line goes straight to printNative.
            if (!isXlogReady() && caching) {
                LinkedList<LogCacheInfo> cache = pendingLogs;
                synchronized (cache) {
                    // The oldest line is dropped first, so a long wait for init keeps the most
                    // recent lines.
                    if (cache.size() > MAX_CACHE_SIZE) {
                        cache.removeFirst();
                    }
                    LogCacheInfo cacheInfo = new LogCacheInfo(level, tag, message);
                    String cachedMessage = "log: 染色日志还未初始化，先缓存起来日志:" + cacheInfo;
                    cache.add(cacheInfo);
                    String countMessage = "log: 当前缓存的日志条数为:" + cache.size();
                    Unit unit = Unit.INSTANCE;
                }
                return;
            }
            LinkedList<LogCacheInfo> cache = pendingLogs;
            // The size is read without the lock. The loop inside re-checks it under the lock.
            if (cache.size() > 0) {
                synchronized (cache) {
                    String replayMessage = "log: 先写入缓存的日志记录，条数:" + cache.size();
                    // Buffered lines are written in insertion order before the new line, so the
                    // output keeps call order.
                    while (pendingLogs.size() > 0) {
                        LogCacheInfo cached = cache.removeFirst();
                        INSTANCE.printNative(cached.getLevel(), cached.getTag(), cached.getMessage());
                    }
                    String doneMessage = "log: 缓存的日志记录写入结束，剩余条数:" + cache.size();
                    Unit unit = Unit.INSTANCE;
                }
            }
            printNative(level, tag, message);
        }
    }
}
