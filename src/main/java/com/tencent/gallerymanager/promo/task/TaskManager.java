/*
 * Single process-wide entry point that forwards show and click events and per-module queries to
 * one UserRecordDao. Each method checks the store first and returns 0 or null when it is absent.
 * Ids are passed through exactly as the caller gives them.
 */
package com.tencent.gallerymanager.promo.task;

import com.tencent.gallerymanager.promo.db.UserRecordDao;
import com.tencent.gallerymanager.promo.model.TaskSnapshot;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * =====================================================================================
 * <p>
 * Description 任务管理器，记录相关本地数据
 * <p>
 * =====================================================================================
 */
public class TaskManager {


    private UserRecordDao store;

    private TaskManager() {
        // Built once per process by getInstance, using the application context from
        // AppContextHolder rather than any caller's context.
        store = new UserRecordDao(AppContextHolder.appContext);
    }

    private volatile static TaskManager instance;

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }


    /**
     * 记录弹出事件
     */
    public void recordShow(int taskId) {
        if (store != null) {
            store.recordEnter(taskId);
        }
    }


    /**
     * 记录点击事件
     */
    public void recordClick(int taskId) {
        if (store != null) {
            store.recordOpt(taskId);
        }
    }


    /**
     * 获取某个模块的拒绝次数
     */
    public int getRefuseNum(int moduleId) {
        if (store != null) {
            // The value comes from countActiveRecords for this module; without a store it is 0.
            return store.countActiveRecords(moduleId);
        }
        return 0;
    }


    /**
     * 获取某个模块的记录快照
     */
    public TaskSnapshot getTaskSnapshot(int moduleId) {
        if (store != null) {
            // Returns whatever findRecord gives for the module; without a store it returns null.
            return store.findRecord(moduleId);
        }
        return null;
    }


}
