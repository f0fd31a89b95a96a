/*
 * Holds one task's show and click counts and times; the constructor sets only the id.
 */
package com.tencent.gallerymanager.promo.model;

/**
 * 任务记录快照
 */
public class TaskSnapshot {

    public int taskId;

    public int showNum;
    public int clickNum;

    public long showTime;
    public long clickTime;


    public TaskSnapshot(int taskId) {
        this.taskId = taskId;
    }


}
