/*
 * Stores the pieces that make up a story video in story_video_detail, on the handle supplied by
 * DatabaseManager. Rows are grouped by an id, and within a group a piece is identified by its
 * position. insertPieces writes a whole list under one id as a single all-or-nothing transaction.
 * findById reads a group back, updatePiece rewrites the row matching an id and position, and
 * countByPath counts rows that refer to a file path. getInstance builds one instance lazily, and
 * every method returns 0, false or null when the handle is missing or closed.
 */
package com.tencent.gallerymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gallerymanager.ui.main.story.video.object.StoryVideoPiece;

import java.util.ArrayList;

/**
 * Data access for the story_video_detail table. Each method checks that the database is open and
 * brackets its work with DatabaseManager's read or write lock.
 */
public class StoryVideoDao {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile StoryVideoDao instance;
    private SQLiteDatabase database = null;

    StoryVideoDao(Context context) {
        database = DatabaseManager.getDatabase(context);
    }

    /**
     * Uses the id argument rather than piece.id, so every piece in a batch is stored under the
     * caller's id.
     */
    private ContentValues buildValues(int id, StoryVideoPiece piece) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("path", piece.path);
        values.put("sha", piece.sha);
        values.put("position", piece.position);
        values.put("extend_1", piece.extend1);
        values.put("extend_2", piece.extend2);
        values.put("create_time", piece.createTime);
        values.put("orientation", piece.orientation);
        return values;
    }

    /**
     * Takes id from the piece itself. In updatePiece(5, p) with p.id 7 and p.position 2, the row
     * (5, 2) is rewritten with id 7.
     */
    private ContentValues toValues(StoryVideoPiece piece) {
        ContentValues values = new ContentValues();
        values.put("id", piece.id);
        values.put("path", piece.path);
        values.put("sha", piece.sha);
        values.put("position", piece.position);
        values.put("extend_1", piece.extend1);
        values.put("extend_2", piece.extend2);
        values.put("create_time", piece.createTime);
        values.put("orientation", piece.orientation);
        return values;
    }

    private StoryVideoPiece cursorToPiece(Cursor cursor) {
        StoryVideoPiece piece = new StoryVideoPiece();
        piece.id = cursor.getInt(cursor.getColumnIndex("id"));
        piece.path = cursor.getString(cursor.getColumnIndex("path"));
        piece.sha = cursor.getString(cursor.getColumnIndex("sha"));
        piece.position = cursor.getInt(cursor.getColumnIndex("position"));
        piece.extend1 = cursor.getString(cursor.getColumnIndex("extend_1"));
        piece.extend2 = cursor.getString(cursor.getColumnIndex("extend_2"));
        piece.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        piece.orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
        return piece;
    }

    public static StoryVideoDao getInstance(Context context) {
        if (instance == null) {
            synchronized (StoryVideoDao.class) {
                if (instance == null) {
                    // Stores the application context, so the singleton does not keep a short-lived
                    // caller context alive.
                    instance = new StoryVideoDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public int insertPieces(int id, ArrayList<StoryVideoPiece> arrayList) {
        int result = 0;
        if (database == null || !database.isOpen()) {
            return 0;
        } else if (arrayList == null || arrayList.size() <= 0) {
            return 0;
        } else {
            try {
                // The write lock is taken before the transaction begins and released in the outer
                // finally, after endTransaction has run.
                DatabaseManager.lockWrite();
                database.beginTransaction();

                try {
                    for (StoryVideoPiece item : arrayList) {
                        // Null entries are skipped and not counted.
                        if (item != null) {
                            ContentValues values = buildValues(id, item);
                            // insert returns -1 on failure. For pieces [a, b, c] where b fails,
                            // result resets to 0 and the loop stops, so the whole batch is rolled
                            // back and 0 is returned. If all three succeed, 3 is returned.
                            if (database.insert("story_video_detail", null, values) == -1) {
                                result = 0;
                                break;
                            }
                            result++;
                        }
                    }

                    // The transaction commits only when at least one row was inserted and no insert
                    // failed. Otherwise endTransaction rolls every row in the batch back.
                    if (result > 0) {
                        database.setTransactionSuccessful();
                    }
                } finally {
                    database.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseManager.unlockWrite();
            }

            return result;
        }
    }

    public int countByPath(String path) {
        if (database != null && database.isOpen()) {
            Cursor cursor = null;

            try {
                String sql = String.format("select count(*) from %s where path=?", "story_video_detail");
                // The read lock is released in the finally below, which also runs on the early
                // return of the count.
                DatabaseManager.lockRead();
                cursor = database.rawQuery(sql, new String[]{path});
                if (cursor != null) {
                    // count(*) always yields one row; the count is its value
                    int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                    // Returning here still runs the finally, so the cursor is closed and the read
                    // lock released before the caller gets the count.
                    return count;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                DatabaseManager.unlockRead();
            }

            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Returns null when the handle is unusable. Otherwise it returns a list, empty when nothing
     * matches or the query throws. There is no ORDER BY, so pieces are not sorted by position.
     */
    public ArrayList<StoryVideoPiece> findById(int id) {
        if (database != null && database.isOpen()) {
            ArrayList<StoryVideoPiece> result = new ArrayList();
            Cursor cursor = null;

            try {
                String sql = String.format("select * from %s where id=?", "story_video_detail");
                // Takes the write lock even though it only reads, so it also excludes concurrent
                // readers.
                DatabaseManager.lockWrite();
                // The int id is passed as a string bind argument.
                cursor = database.rawQuery(sql, new String[]{"" + id});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        result.add(cursorToPiece(cursor));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                DatabaseManager.unlockWrite();
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * Matches on the id argument and piece.position. Position is written back unchanged, but id
     * becomes piece.id. Returns true if any row matched, and duplicate (id, position) rows are all
     * updated.
     */
    public boolean updatePiece(int id, StoryVideoPiece piece) {
        if (database != null && database.isOpen()) {
            ContentValues values = toValues(piece);
            String[] selectionArgs = new String[]{String.valueOf(id), String.valueOf(piece.position)};
            boolean result = false;

            try {
                DatabaseManager.lockWrite();
                int rows = database.update("story_video_detail", values, "id=? AND position=?", selectionArgs);
                result = rows > 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseManager.unlockWrite();
            }

            return result;
        } else {
            return false;
        }
    }
}
