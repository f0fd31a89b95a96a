/*
 * Wraps a CleanupManager scanner and a CleanupSlimmingHandler behind one object. The scanner is
 * built with both the caller's observer and the slimming handler as observers, so both get the
 * same updates. start and refresh start the scanner's worker; stop resets it and drops all pending
 * messages on this object's Handler. The query methods pass the clean type to the scanner and
 * return its results.
 */
package com.tencent.gallerymanager.ui.main.cleanup.core;

import android.os.Handler;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.main.cleanup.slimming.CleanupSlimmingHandler;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;

import java.util.ArrayList;

public final class PhotoCleanupManager {
    private final String TAG = "PhotoCleanup";
    private final CleanupSlimmingHandler cleanupHelper;
    private final CleanupManager scanner;
    private final CleanupObserver observer;
    private final ArrayList<Integer> cleanupTypes;
    private Handler handler;

    public PhotoCleanupManager(final CleanupObserver obsv, ArrayList<Integer> cleanupTypes) {
        super();
        this.observer = obsv;
        this.cleanupTypes = cleanupTypes;
        cleanupHelper = new CleanupSlimmingHandler(this);
        // The observer order is caller first, then slimming handler; the slimming handler already
        // holds this manager from the line above.
        scanner = new CleanupManager(this, ArraysKt.asList(new CleanupObserver[]{observer, cleanupHelper}), cleanupTypes);
        // new Handler() binds to the constructing thread's Looper, so the manager must be built on
        // a thread that has one, such as the main thread.
        handler = new Handler();
    }

    // 默认参数构造: defaultsMask 第 2 位表示使用全部清理类型
    public PhotoCleanupManager(CleanupObserver obsv, ArrayList cleanupTypes, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit value 2 in the mask replaces the given list with types 0 through 7. Mask 2 with a
        // null list gives [0,1,2,3,4,5,6,7]; mask 0 keeps the list as passed.
        this(obsv, (defaultsMask & 2) != 0 ? CollectionsKt.arrayListOf(new Integer[]{Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(5), Integer.valueOf(6), Integer.valueOf(7)}) : cleanupTypes);
    }

    public PhotoCleanupManager(final CleanupObserver obsv) {
        // Passes mask 2, so the null list is never used and all eight types are scanned.
        this(obsv, null, 2, null);
    }

    public void start() {
        scanner.startWorker();
    }

    public void stop() {
        scanner.reset();
        // Passing null removes every pending callback and message on this handler, not just those
        // from one source.
        handler.removeCallbacksAndMessages(null);
    }

    public ArrayList<ArrayList<ImageInfo>> getGroups(int cleanType) {
        return scanner.getGroupedImages(cleanType);
    }

    public ArrayList<ImageInfo> getImages(int cleanType) {
        return scanner.getImagesByType(cleanType);
    }

    public long getSize(int cleanType) {
        return scanner.getCleanableSize(cleanType);
    }

    public final Handler getHandler() {
        return this.handler;
    }

    /**
     * Calls startCleanupByType on the slimming handler for the given type.
     */
    public final void ignoreType(int type) {
        cleanupHelper.startCleanupByType(type);
    }

    public final void setThreshold(long value) {
        // Passes the value to the scanner as its time limit.
        scanner.setTimeLimit(value);
    }

    public void refresh() {
        scanner.startWorker();
    }

    /**
     * Starts a cleanup in the scanner for the given type with the images supplied by the caller.
     */
    public void replaceImages(int cleanType, ArrayList<ImageInfo> cleanupImages) {
        scanner.startCleanup(cleanType, cleanupImages);
    }
}
