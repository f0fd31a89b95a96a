/*
 * Reads and writes per-image extra data in the images_ext table, keyed by a uniqueid string: blur
 * scores, face counts, face tag, feature, shape and frame-time blobs, and single numeric columns.
 * One lazily created shared instance holds the database handle opened through
 * GalleryDatabaseHelper. Each public data method wraps its database work in that helper's read or
 * write lock calls, pairing begin and end in try/finally. Face rows are read through
 * buildSelectSql, which picks the columns, and readFaceItem, which turns each cursor row into a
 * FaceClusterData by decoding blobs with ByteConverter. Most failures are swallowed and reported
 * as null, false, an empty or partial list, or the caller's default.
 */
package com.tencent.gallerymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.business.facecluster.FaceClusterData;
import com.tencent.gallerymanager.common.util.io.CloseUtils;
import com.tencent.gallerymanager.model.BlurScoreRecord;
import com.tencent.gallerymanager.util.ByteConverter;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;

public class ImageExtStore {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile ImageExtStore instance;
    private final SQLiteDatabase db;

    /**
     * Only the first successful call's context is used to open the database; later calls ignore
     * their argument and return the same instance.
     */
    public static ImageExtStore getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageDao.class) {
                if (instance == null) {
                    instance = new ImageExtStore(context);
                }
            }
        }
        return instance;
    }

    ImageExtStore(Context context) {
        db = GalleryDatabaseHelper.openDatabase(context);
    }

    private void endRead() {
        GalleryDatabaseHelper.unlockRead();
    }

    private void beginRead() {
        GalleryDatabaseHelper.lockRead();
    }

    private void endWrite() {
        GalleryDatabaseHelper.unlockWrite();
    }

    private void beginWrite() {
        GalleryDatabaseHelper.lockWrite();
    }

    /**
     * Takes no lock of its own; replaceId, upsert and saveFloat call it while already holding the
     * write lock. A query error yields false, which sends upsert and saveFloat down their insert
     * path.
     */
    private boolean exists(String uniqueid) {
        String selectString = String.format("select %s from %s where %s =?", "uniqueid",
                "images_ext", "uniqueid");
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectString, new String[]{uniqueid});
            return cursor.getCount() != 0;
        } catch (Exception e) {
            return false;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Returns true only when at least one row was removed. A null or empty id returns false before
     * any lock is taken, and a closed database or an exception also gives false.
     */
    public boolean deleteById(String uniqueid) {
        if (null == db) {
            return false;
        }
        if (TextUtils.isEmpty(uniqueid)) {
            return false;
        }
        try {
            beginWrite();
            if (db.isOpen()) {
                return db.delete("images_ext", "uniqueid=?", new String[]{uniqueid}) > 0;
            }
        } catch (Exception e) {
        }finally {
            endWrite();
        }
        return false;
    }


    /**
     * All deletes run in one transaction under a single write lock. A null or empty list returns
     * false without locking. If the database is found closed, that delete is skipped and success
     * keeps its earlier value.
     */
    public boolean deleteAll(ArrayList<String> uniqueidList){
        if (null == db) {
            return false;
        }

        if(CollectionUtils.isCollectionEmpty(uniqueidList)){
            return false;
        }

        boolean success = false;
        try {
            beginWrite();
            db.beginTransaction();
            try {
                // the result reflects the last delete attempted; failures do not stop the loop
                for(String uniqueid : uniqueidList){
                    if (db.isOpen()) {
                        success = db.delete("images_ext", "uniqueid=?", new String[]{uniqueid}) > 0;
                    }
                }
                // The transaction is committed even when some ids matched no row, so the deletes
                // that did match are kept.
                db.setTransactionSuccessful();
                return success;
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            return false;
        }finally {
            endWrite();
        }
    }

    /**
     * columnName is formatted straight into the SQL text and only uniqueid is bound as an
     * argument. defaultValue comes back when db is null, no row matches, the database is closed or
     * the query throws. For example, getInt("a", "face_num", -1) with no row for "a" returns -1.
     */
    public int getInt(String uniqueid, String columnName, int defaultValue) {
        if (db == null) {
            return defaultValue;
        }
        int value = defaultValue;
        String selectString = String.format("select %s from %s where %s =?", columnName,
                "images_ext", "uniqueid");
        Cursor cursor = null;
        try {
            beginRead();
            if (db.isOpen()) {
                cursor = db.rawQuery(selectString, new String[]{uniqueid});
            }
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getInt(cursor.getColumnIndex(columnName));
            }
        } catch (Exception e) {
        } finally {
            CloseUtils.close(cursor);
            endRead();
        }
        return value;
    }

    /**
     * Returns null only when db is null. Otherwise it returns rows whose blurscore is not -1.0,
     * skipping any row for which fromCursor gives null. An exception stops the loop and returns
     * the records read so far.
     */
    public ArrayList<BlurScoreRecord> getBlurRecords() {
        if (null == db) {
            return null;
        }

        ArrayList<BlurScoreRecord> records = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = String.format("select uniqueid,blurscore from %s where blurscore!=?", "images_ext");

            beginRead();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery(sql, new String[]{"-1.0"});
            }

            if(cursor != null){
                while (cursor.moveToNext()){
                    BlurScoreRecord record = BlurScoreRecord.fromCursor(cursor);
                    if(record != null){
                        records.add(record);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            CloseUtils.close(cursor);
            endRead();
        }
        return records;
    }


    /**
     * Returns null only when db is null, otherwise a list of every row with face_num > 0 that may
     * be empty. needFeature goes to both buildSelectSql and readFaceItem because readFaceItem
     * reads face_features only when the query selected that column.
     */
    @Nullable
    public ArrayList<FaceClusterData> getAllFaces(boolean needFeature) {
        if (db == null) {
            return null;
        }
        ArrayList<FaceClusterData> faceClusterItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            beginRead();
            if (db.isOpen()) {
                // The clause starts with a space because buildSelectSql appends it directly after
                // the table name.
                String sql = buildSelectSql(" where face_num>?",needFeature);
                cursor = db.rawQuery(sql,new String[]{"0"});
            }
            if(cursor != null) {
                while (cursor.moveToNext()) {
                    FaceClusterData faceClusterData = readFaceItem(cursor, needFeature);
                    faceClusterItems.add(faceClusterData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.close(cursor);
            endRead();
        }
        return faceClusterItems;
    }


    /**
     * Returns null only when db is null. The argument String.valueOf(-1f) is the text "-1.0".
     * Unlike getAllFaces, which requires face_num > 0, this filter also keeps rows whose face_num
     * is 0. Null or empty ids are skipped.
     */
    @Nullable
    public ArrayList<String> getIdsWithFace() {
        if (db == null) {
            return null;
        }
        ArrayList<String> faceClusterItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            beginRead();
            if (db.isOpen()) {
                String sql = "select uniqueid from images_ext where face_num!=?";
                cursor = db.rawQuery(sql,new String[]{String.valueOf(-1f)});
            }
            if(cursor != null) {
                while (cursor.moveToNext()) {
                    String uniqueid = cursor.getString(cursor.getColumnIndex("uniqueid"));
                    if(!TextUtils.isEmpty(uniqueid)){
                        faceClusterItems.add(uniqueid);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.close(cursor);
            endRead();
        }
        return faceClusterItems;
    }

    /**
     * Looks up one row by uniqueid that also has face_num > 0 and decodes only its first match. It
     * returns null when db is null, no such row exists, or an error occurs.
     */
    public FaceClusterData getFace(String uniqueid,boolean needFeature) {
        if (db == null) {
            return null;
        }
        FaceClusterData faceClusterData = null;
        Cursor cursor = null;
        try {
            beginRead();
            if (db.isOpen()) {
                String sql = buildSelectSql(" where face_num> ? AND uniqueid=?",needFeature);
                cursor = db.rawQuery(sql,new String[]{"0",uniqueid});
            }
            if(cursor != null && cursor.moveToFirst()) {
                faceClusterData = readFaceItem(cursor, needFeature);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.close(cursor);
            endRead();
        }
        return faceClusterData;
    }

    /**
     * The where text is appended verbatim, so it must begin with a space. For example,
     * needFeatures false with " where face_num>?" gives "select
     * uniqueid,modified_date,face_num,face_tags,face_shapes,frame_ms from images_ext where
     * face_num>?".
     */
    private String buildSelectSql(String where,boolean needFeatures){
        StringBuilder builder = new StringBuilder();
        builder.append("select")
                .append(" ")
                .append("uniqueid")
                .append(",")
                .append("modified_date")
                .append(",")
                .append("face_num")
                .append(",")
                .append("face_tags").append(",");
        if(needFeatures){
            builder.append("face_features").append(",");
        }
        builder.append("face_shapes")
                .append(",")
                .append("frame_ms")
                .append(" from ")
                .append("images_ext")
                .append(where);
        return builder.toString();
    }

    /**
     * Reads the cursor's current row without moving it. Columns are found by name, so their order
     * in the select does not matter, but each one read here must have been selected.
     */
    private FaceClusterData readFaceItem(Cursor cursor, boolean readFeatures) {
        FaceClusterData item = new FaceClusterData();
        item.label = cursor.getString(cursor.getColumnIndex("uniqueid"));
        // the modification date is read but not kept
        cursor.getLong(cursor.getColumnIndex("modified_date"));
        item.count = cursor.getInt(cursor.getColumnIndex("face_num"));
        // These decoded tags are the same array that setFaceTag edits by position.
        item.ids = ByteConverter.bytesToInts(cursor.getBlob(cursor.getColumnIndex("face_tags")));
        if (readFeatures) {
            item.features = ByteConverter.bytesToFloats(cursor.getBlob(cursor.getColumnIndex("face_features")));
        }
        item.faceRects = ByteConverter.bytesToFloats(cursor.getBlob(cursor.getColumnIndex("face_shapes")));
        byte[] frameTable = cursor.getBlob(cursor.getColumnIndex("frame_ms"));
        // timestamps is left unset when the blob is null. The other blobs are passed to the converter
        // as they are.
        if(frameTable != null){
            item.timestamps = ByteConverter.bytesToLongs(frameTable);
        }
        return item;
    }

    /**
     * Returns null only when db is null. Otherwise it returns ids of rows that have faces but no
     * stored face_features blob. The query has no placeholders, so the selection arguments are
     * null.
     */
    @Nullable
    public ArrayList<String> getIdsWithoutFeatures() {
        if (db == null) {
            return null;
        }
        ArrayList<String> faceClusterItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            beginRead();
            if (db.isOpen()) {
                String sql = "select uniqueid from images_ext"
                        +" where face_num>0 and face_features IS NULL";
                cursor = db.rawQuery(sql,null);
            }
            if(cursor != null) {
                while (cursor.moveToNext()) {
                    String uniqueid = cursor.getString(cursor.getColumnIndex("uniqueid"));
                    if(!TextUtils.isEmpty(uniqueid)){
                        faceClusterItems.add(uniqueid);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.close(cursor);
            endRead();
        }
        return faceClusterItems;
    }

    /**
     * Moves the face row stored under replacedId to the key id and returns true only when the
     * write under id succeeds. Null ids, equal ids, or a replacedId row with face_num not above 0
     * give false with nothing changed. Example: row "b" with face_num 2 and no row "a" leads to
     * deleting "b", inserting "a" with b's columns, and returning true.
     */
    public boolean replaceId(String id,String replacedId){
        if(db == null){
            return false;
        }
        if(id == null || replacedId == null||id.equals(replacedId)){
            return false;
        }
        String tag = "uniqueid="+id+" uniqueid="+replacedId;
        ContentValues contentValues = null;
        Cursor cursor = null;
        boolean success = false;
        try {
            // The row is copied, deleted and written under the new id while one write lock and
            // one transaction are held, so a failed write leaves the old row in place.
            beginWrite();
            db.beginTransaction();
            try {
                if (db.isOpen()) {
                    String sql = "select * from images_ext where face_num> ? AND uniqueid=?";
                    cursor = db.rawQuery(sql,new String[]{"0",replacedId});
                }
                if(cursor != null && cursor.moveToFirst()) {
                    // Only the columns listed here are carried to the new key; any other column of
                    // the old row is dropped with it.
                    contentValues = new ContentValues();
                    contentValues.put("uniqueid",id);
                    contentValues.put("modified_date",cursor.getLong(cursor.getColumnIndex("modified_date")));
                    contentValues.put("face_num",cursor.getInt(cursor.getColumnIndex("face_num")));
                    contentValues.put("face_tags",cursor.getBlob(cursor.getColumnIndex("face_tags")));
                    contentValues.put("face_features",cursor.getBlob(cursor.getColumnIndex("face_features")));
                    contentValues.put("face_shapes",cursor.getBlob(cursor.getColumnIndex("face_shapes")));
                    contentValues.put("blurscore",cursor.getFloat(cursor.getColumnIndex("blurscore")));
                    contentValues.put("face_landmarks",cursor.getBlob(cursor.getColumnIndex("face_landmarks")));
                    contentValues.put("face_scores",cursor.getBlob(cursor.getColumnIndex("face_scores")));
                    contentValues.put("frame_ms",cursor.getBlob(cursor.getColumnIndex("frame_ms")));
                }
                // The query cursor is released here, before the old row is deleted and the new one
                // written.
                CloseUtils.close(cursor);
                // The new row is written only if the old row was really deleted.
                if(contentValues != null && !TextUtils.isEmpty(replacedId)
                        && db.delete("images_ext", "uniqueid=?", new String[]{replacedId}) > 0){
                    // This check runs inside the same transaction. If a row under id already
                    // exists, update overwrites its copied columns instead of inserting a second
                    // row.
                    if (exists(id)) {
                        success = db.update("images_ext", contentValues, "uniqueid=?",
                                new String[]{id}) > 0;
                    } else {
                        success = db.insert("images_ext", null, contentValues) > 0;
                    }
                    if (success) {
                        db.setTransactionSuccessful();
                    }
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            CloseUtils.close(cursor);
            endWrite();
        }
        return success;
    }

    /**
     * Updates the existing row with values, or inserts a new row after adding uniqueid to values,
     * so the caller's ContentValues is changed on the insert path. insert returns -1 on failure,
     * hence the > 0 test.
     */
    public boolean upsert(String uniqueid, ContentValues values) {
        if (null == db) {
            return false;
        }
        boolean bSuccess = false;
        try {
            beginWrite();
            if (exists(uniqueid)) {
                int count = db.update("images_ext", values, "uniqueid=?",
                        new String[]{uniqueid});
                bSuccess = count > 0;
            } else {
                // The key is added only for insert; the update path finds the row through the
                // where clause instead.
                values.put("uniqueid", uniqueid);
                long value = db.insert("images_ext", null, values);
                bSuccess = value > 0;
            }
        } catch (Exception e) {
        }finally {
            endWrite();
        }
        return bSuccess;
    }

    /**
     * uniqueid is included so an insert creates the keyed row. On update it rewrites the key with
     * the same value it already has.
     */
    private ContentValues buildValues(String uniqueid, String name, float score){
        ContentValues values = new ContentValues();
        values.put("uniqueid", uniqueid);
        values.put(name, score);
        return values;
    }

    /**
     * name is the column to set. For example, saveFloat("a", "blurscore", 0.8f) updates blurscore
     * on row "a" if it exists, or else inserts a row holding only uniqueid "a" and blurscore 0.8.
     */
    public boolean saveFloat(String uniqueid,String name,float score) {
        if (null == db) {
            return false;
        }
        boolean bSuccess = false;
        try {
            beginWrite();
            ContentValues values = buildValues(uniqueid,name,score);
            if (exists(uniqueid)) {
                int count = db.update("images_ext", values, "uniqueid=?",
                        new String[]{uniqueid});
                bSuccess = count > 0;
            } else {
                long value = db.insert("images_ext", null, values);
                bSuccess = value > 0;
            }
        } catch (Exception e) {
        }finally {
            endWrite();
        }
        return bSuccess;
    }


    /**
     * Reads the face_tags blob, changes one entry and writes it back, with the read and the update
     * inside one write-lock bracket. It returns false when no row matches. An index outside the
     * decoded array throws inside the try, so the method returns false and nothing is written.
     */
    public boolean setFaceTag(String uniqueid,int index,int faceTag){
        boolean bSuccess = false;
        Cursor cursor = null;
        try{
            beginWrite();
            if (db.isOpen()) {
                cursor = db.rawQuery("select face_tags from images_ext where uniqueid=?", new String[]{uniqueid});
                if(cursor != null && cursor.moveToFirst()) {
                    int[] tags = ByteConverter.bytesToInts(cursor.getBlob(cursor.getColumnIndex("face_tags")));
                    // Example: decoded tags {3,5,7}, index 1 and faceTag 9 give {3,9,7}, which is
                    // re-encoded and stored.
                    tags[index] = faceTag;
                    String where = "uniqueid=?";
                    String[] whereArgs = new String[]{uniqueid};
                    ContentValues values = new ContentValues();
                    values.put("face_tags",ByteConverter.intsToBytes(tags));
                    int count = db.update("images_ext",values,where,whereArgs);
                    bSuccess = count > 0;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            CloseUtils.close(cursor);
            endWrite();
        }
        return bSuccess;
    }
}
