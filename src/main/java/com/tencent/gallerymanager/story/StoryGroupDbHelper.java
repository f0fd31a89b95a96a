/*
 * Owns the SQLite database that stores story list rows and defines its single table. getDatabase
 * creates one helper and one opened database on first call and returns the same objects
 * afterwards, so all callers share that connection. The schema is built only in createTable, from
 * the column names in StoryFields; it runs when the database is created and again after a
 * downgrade, which first drops every row.
 */
package com.tencent.gallerymanager.story;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class StoryGroupDbHelper extends SQLiteOpenHelper {

    public static final String STORY_GROUP_TABLE = "fileorganize_wx_story_list";
    private static final String DB_NAME = "fileorganize_wx_story_group";
    private static final int DB_VERSION = 1;
    /**
     * Public and static; set by getDatabase and kept for the life of the process.
     */
    public static StoryGroupDbHelper instance;
    public static SQLiteDatabase database;

    public StoryGroupDbHelper(@Nullable Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so the helper and database are created once. If opening throws SQLiteException,
     * database stays null and null is returned; the next call tries again, reusing the kept
     * helper.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        try {
            if (instance == null) {
                instance = new StoryGroupDbHelper(context);
            }
            if (database == null) {
                // On Android this is the same database getWritableDatabase gives, unless it can
                // only be opened read-only, e.g. with a full disk.
                database = instance.getReadableDatabase();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Empty: with DB_VERSION at 1 no upgrade runs yet; raising the version without adding code
     * here leaves the old table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A database from a higher version is wiped: the table is dropped and recreated empty.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db);
        createTable(db);
    }

    /**
     * 新建故事列表表
     */
    private void createTable(SQLiteDatabase db) {

        // IF NOT EXISTS makes this a no-op when the table already exists.
        StringBuilder tableSql = new StringBuilder();
        tableSql.append("CREATE TABLE IF NOT EXISTS ");
        tableSql.append(STORY_GROUP_TABLE);
        tableSql.append(" (");
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows.
        tableSql.append(StoryFields.COL_ID);
        tableSql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");

        tableSql.append(StoryFields.COL_TASK_ID);
        tableSql.append(" INT, ");

        tableSql.append(StoryFields.COL_STORY_NAME);
        tableSql.append(" TEXT, ");

        tableSql.append(StoryFields.COL_CLASSIFICATION_ID);
        tableSql.append(" INT, ");

        // 数据的开始时间
        tableSql.append(StoryFields.COL_DATE_RANGE_STARTTIME);
        tableSql.append(" INT, ");
        // 数据的结束时间
        tableSql.append(StoryFields.COL_DATE_RANGE_ENDTIME);
        tableSql.append(" INT, ");
        tableSql.append(StoryFields.COL_DATE_RANGE_TYPE);
        tableSql.append(" TEXT, ");

        tableSql.append(StoryFields.COL_MODEL_ID);
        tableSql.append(" INT, ");

        tableSql.append(StoryFields.COL_MUSIC_ID);
        tableSql.append(" TEXT, ");

        // 素材路径列表 byte array
        tableSql.append(StoryFields.COL_MATERIAL_PATH_LIST);
        // The path list is stored as raw bytes; this class does not set how they are encoded.
        tableSql.append(" BLOB, ");

        tableSql.append(StoryFields.COL_SHOW_COUNT);
        tableSql.append(" INT,");

        tableSql.append(StoryFields.COL_SAVE_NAME);
        tableSql.append(" TEXT, ");

        tableSql.append(StoryFields.COL_SAVE_TEMP_LAST_MODIFY);
        tableSql.append(" TEXT, ");

        tableSql.append(StoryFields.COL_ROTATION);
        tableSql.append(" INT, ");

        // 是否删除
        tableSql.append(StoryFields.COL_IS_DELETED);
        tableSql.append(" INT, ");
        // The last column has no trailing comma before the closing parenthesis.
        tableSql.append(StoryFields.COL_TIME_STAMP);
        tableSql.append(" INTEGER");

        tableSql.append(" )");

        String sql = tableSql.toString();
        String log = "createTable,sql=" + sql;
        db.execSQL(sql);
    }

    void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + STORY_GROUP_TABLE);
    }

    /**
     * Column names used by createTable; its constants are compile-time strings, so they can be
     * read without an instance of this inner class.
     */
    class StoryFields {

        public static final String COL_ID = "_id";
        // 任务id列
        public static final String COL_TASK_ID = "task_id";
        public static final String COL_STORY_NAME = "story_name";
        public static final String COL_CLASSIFICATION_ID = "classify_id";
        // 数据的开始时间
        public static final String COL_DATE_RANGE_STARTTIME = "date_range_start";
        // 数据的结束时间
        public static final String COL_DATE_RANGE_ENDTIME = "date_range_end";
        public static final String COL_DATE_RANGE_TYPE = "date_range_type";
        public static final String COL_MODEL_ID = "model_id";
        // 音乐id
        public static final String COL_MUSIC_ID = "music_id";
        // 素材路径列表 byte array
        public static final String COL_MATERIAL_PATH_LIST = "material_path_list";
        // 显示次数
        public static final String COL_SHOW_COUNT = "show_count";
        // 保存时的名字
        public static final String COL_SAVE_NAME = "save_name";
        // 保存文件的最后修改时间
        public static final String COL_SAVE_TEMP_LAST_MODIFY = "save_last_modify";
        // 旋转角度
        public static final String COL_ROTATION = "rotation";
        // 是否删除
        public static final String COL_IS_DELETED = "is_deleted";
        // 时间戳
        public static final String COL_TIME_STAMP = "time_stamp";
    }
}
