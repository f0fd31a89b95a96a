/*
 * Defines the cache table for chat voice messages: path, size, last_modify_time and voice_len
 * columns. The only custom logic is when an upgrade goes to the base class.
 */
package com.tencent.gallerymanager.wechat.cache;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.tencent.gallerymanager.database.helper.BaseTable;
import com.tencent.gallerymanager.database.helper.DatabaseManager;

import java.util.List;

public class ChatVoiceTable extends BaseTable {

    public ChatVoiceTable(DatabaseManager manager) {
        super(manager);
    }

    @Override
    public void defineColumns(List<Pair<String, String>> columns) {
        columns.add(new Pair<>("path", TYPE_TEXT));
        columns.add(new Pair<>("size", TYPE_INTEGER));
        columns.add(new Pair<>("last_modify_time", TYPE_INTEGER));
        columns.add(new Pair<>("voice_len", TYPE_INTEGER));
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int currentVersion, int toVersion) {
        if (toVersion < 7) {
            super.upgradeTable(db, currentVersion, toVersion);
        }
    }

    @Override
    public String getTableName() {
        return "wx_chat_voice";
    }
}
