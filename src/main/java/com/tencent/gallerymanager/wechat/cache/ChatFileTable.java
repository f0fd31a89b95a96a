/*
 * Declares a cache table of chat file rows with three columns: path, size and last_modify_time.
 * Its only custom logic is which schema versions reach the base upgrade.
 */
package com.tencent.gallerymanager.wechat.cache;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.tencent.gallerymanager.database.helper.BaseTable;
import com.tencent.gallerymanager.database.helper.DatabaseManager;

import java.util.List;

public class ChatFileTable extends BaseTable {

    public ChatFileTable(DatabaseManager manager) {
        super(manager);
    }

    @Override
    public void defineColumns(List<Pair<String, String>> columns) {
        columns.add(new Pair<>("path", TYPE_TEXT));
        columns.add(new Pair<>("size", TYPE_INTEGER));
        columns.add(new Pair<>("last_modify_time", TYPE_INTEGER));
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int currentVersion, int toVersion) {
        if (currentVersion < 4) {
            super.upgradeTable(db, currentVersion, toVersion);
        }
    }

    @Override
    public String getTableName() {
        return "wx_chat_file";
    }
}
