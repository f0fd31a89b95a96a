/*
 * Lazily creates one shared instance with double-checked locking on a volatile field, and forwards
 * schedule and cancel to the static methods of PostCardPushWindowWorker, printing and swallowing
 * any exception they throw.
 */
package com.tencent.gallerymanager.ui.main.postcard.worker;

/**
 * 明信片调度器单例类。
 * 使用 WorkManager 管理定时检查是否需要显示明信片弹窗。
 */
public class PostCardPushWindowScheduler {
    /**
     * Being volatile makes the instance written inside the lock visible to threads that read the
     * field outside the lock.
     */
    private static volatile PostCardPushWindowScheduler instance;

    /**
     * 获取单例实例（线程安全）。
     */
    public static PostCardPushWindowScheduler getInstance() {
        if (instance == null) {
            synchronized (PostCardPushWindowScheduler.class) {
                if (instance == null) {
                    instance = new PostCardPushWindowScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * 调度明信片弹窗的定期检查任务。
     */
    public void schedule() {
        try {
            PostCardPushWindowWorker.schedule();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消所有与 PostCardPushWindowWorker 相关的定时任务。
     */
    public void cancel() {
        try {
            PostCardPushWindowWorker.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
