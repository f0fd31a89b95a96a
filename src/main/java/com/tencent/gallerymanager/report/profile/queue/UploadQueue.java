package com.tencent.gallerymanager.report.profile.queue;

import java.util.ArrayList;
import java.util.List;

/**
 * 画像上报队列：启动时把要上报的画像放进来。The upload channel that drains it is not part of this build.
 */
public class UploadQueue {
    private static final UploadQueue INSTANCE = new UploadQueue();
    private final List<Object> pending = new ArrayList<>();

    public static UploadQueue getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Object item) {
        if (item != null) {
            pending.add(item);
        }
    }
}
