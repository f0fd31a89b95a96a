/*
 * Lazily builds one shared holder for a database named "wfo" with image, file, video and voice
 * chat tables, and hands out only the image and video tables. All four tables are constructed on
 * the same DatabaseManager before initHelper is called.
 */
package com.tencent.gallerymanager.feature.chatfile.storage;

import com.tencent.gallerymanager.database.helper.DatabaseManager;
import com.tencent.gallerymanager.wechat.cache.ChatFileTable;
import com.tencent.gallerymanager.wechat.cache.ChatImageTable;
import com.tencent.gallerymanager.wechat.cache.ChatVideoTable;
import com.tencent.gallerymanager.wechat.cache.ChatVoiceTable;

public class ClsCenter {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ClsCenter instance;
    ChatImageTable primary;
    ChatVideoTable secondary;

    private ClsCenter() {
        DatabaseManager databaseManager = new DatabaseManager("wfo");
        this.primary = new ChatImageTable(databaseManager);
        new ChatFileTable(databaseManager);
        this.secondary = new ChatVideoTable(databaseManager);
        new ChatVoiceTable(databaseManager);
        databaseManager.initHelper();
    }

    public static ClsCenter getInstance() {
        if (instance == null) {
            synchronized (ClsCenter.class) {
                if (instance == null) {
                    instance = new ClsCenter();
                }
            }
        }
        return instance;
    }

    public ChatImageTable getPrimary() {
        return this.primary;
    }

    public ChatVideoTable getSecondary() {
        return this.secondary;
    }
}
