/*
 * Owns the FaceCover.db file and its one FaceCover table of face cluster rows keyed by an integer
 * label. getDatabase shares one helper and one open connection across the process, and
 * FaceCoverDao uses that connection. The schema is at version 4. onUpgrade runs the column
 * additions for older versions, but every path through it ends by dropping and recreating the
 * table, so both upgrade and downgrade leave the table empty.
 */
package com.tencent.gallerymanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class FaceCoverDbHelper extends SQLiteOpenHelper {

    /**
     * 标记当前版本
     */
   private static final int INIT                           = 1;
   /**
    * Versions 1 to 3 are the stored versions that onUpgrade switches on; DB_VERSION is the current
    * one.
    */
   private static final int ADD_RELATION_COLUMNS           = 2;
   private static final int TYPE_MARK_COLUMN_ID         = 3;
   private static final int DB_VERSION                  = 4;
   private static String    databaseName                   = "FaceCover.db";
   private static SQLiteDatabase database     = null;
   private static FaceCoverDbHelper instance = null;  //单例


    public FaceCoverDbHelper(Context context) {
        super(context, databaseName, null, DB_VERSION);
    }

    /**
     * Synchronized so only one helper and one connection are made. Returns null if opening throws
     * SQLiteException, and the next call tries again.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        try {
            if (null == instance) {
                instance = new FaceCoverDbHelper(context);
            }
            if (null == database) {

                database = instance.getReadableDatabase();

            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ")
                .append("IF NOT EXISTS")
                .append(" FaceCover(")
                .append("label")
                .append(" INTEGER primary key,")
                .append("path")
                .append(" TEXT,")
                .append("face_index")
                .append(" INTEGER,")
                .append("name")
                .append(" TEXT,")
                .append("rect")
                .append(" BLOB,")
                .append("clipPath")
                .append(" TEXT,")
                .append("new_state")
                .append(" INTEGER,")
                .append("new_time")
                .append(" LONG,")
                .append("cancel_notify_time")          //取消提醒次数
                .append(" INTEGER,")
                .append("relation_type")
                .append(" INTEGER DEFAULT 0,")
                .append("relation_time")
                .append(" LONG,")
                .append("gender")
                .append(" INTEGER DEFAULT 0")
                .append(");");

        db.execSQL(sb.toString());
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == oldVersion) {
            return;
        }
        try {
            dropAndRecreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVerions, int newVersion) {
        if (newVersion == oldVerions) {
            return;
        }
        try {
            // Switches on the stored version, and each case runs every step from that version
            // onward. For example, stored version 2 adds new_state, cancel_notify_time and
            // new_time, then drops and recreates the table, which discards the added columns along
            // with the rows.
            switch (oldVerions) {
                case INIT:
                    addRelationColumns(db);
                    addStateColumns(db);
                    recreateTable(db);
                    break;
                case ADD_RELATION_COLUMNS:
                    addStateColumns(db);
                    recreateTable(db);
                    break;
                case TYPE_MARK_COLUMN_ID:
                    recreateTable(db);
                    break;
                // Any other stored version goes straight to an empty table.
                default:
                    dropAndRecreate(db);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If an ALTER fails, for example because a column already exists, the table is still
            // rebuilt; an error thrown by this call is not caught here.
            dropAndRecreate(db);
        }
    }

    private void recreateTable(SQLiteDatabase db) {
        dropAndRecreate(db);
    }

    private void dropAndRecreate(SQLiteDatabase db) {
        String dropString = "DROP TABLE IF EXISTS FaceCover";
        db.execSQL(dropString);
        // The drop just before means onCreate always makes a fresh, empty table here despite IF
        // NOT EXISTS.
        onCreate(db);
    }

    private void addStateColumns(SQLiteDatabase db) {
        String newColumn = "ALTER TABLE ";
        StringBuffer sql = new StringBuffer();
        sql.append(newColumn).append("FaceCover").append(" ADD ").append("new_state").append(" Integer").append(" DEFAULT ").append(0).append(";");
        db.execSQL(sql.toString());

        sql.setLength(0);
        sql.append(newColumn).append("FaceCover").append(" ADD ").append("cancel_notify_time").append(" Integer").append(" DEFAULT ").append("0").append(";");
        db.execSQL(sql.toString());

        sql.setLength(0);
        sql.append(newColumn).append("FaceCover").append(" ADD ").append("new_time").append(" Integer").append(" DEFAULT ").append("0").append(";");
        db.execSQL(sql.toString());
    }

    private void addRelationColumns(SQLiteDatabase db) {
        String newColumn = "ALTER TABLE ";
        StringBuffer sql = new StringBuffer();
        sql.append(newColumn).append("FaceCover").append(" ADD ").append("relation_type").append(" Integer").append(" DEFAULT ").append(0).append(";");
        db.execSQL(sql.toString());

        sql.setLength(0);
        // Existing rows get -1 for relation_time, whereas a table made by onCreate has no default
        // for this column.
        sql.append(newColumn).append("FaceCover").append(" ADD ").append("relation_time").append(" LONG").append(" DEFAULT ").append(-1).append(";");
        db.execSQL(sql.toString());

        sql.setLength(0);
        sql.append(newColumn).append("FaceCover").append(" ADD ").append("gender").append(" Integer").append(" DEFAULT ").append(0).append(";");
        db.execSQL(sql.toString());
    }



}
