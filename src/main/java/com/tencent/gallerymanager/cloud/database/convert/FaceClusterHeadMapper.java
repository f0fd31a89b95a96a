/*
 * Holds the schema and row mapping for the face cluster head table. A static initializer assembles
 * createTableSql once, when the class loads, with eight columns and no primary key. The two mapper
 * methods read and write exactly those eight columns, so a column added to the SQL must also be
 * added to both methods.
 */
package com.tencent.gallerymanager.cloud.database.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FaceClusterHead;

/**
 * 人脸聚类数据转换
 */
public class FaceClusterHeadMapper {
    private static StringBuilder sqlBuilder;
    public final static String createTableSql;

    static {
        sqlBuilder = new StringBuilder();
        // IF NOT EXISTS lets the statement run again without error once the table exists.
        sqlBuilder.append("CREATE TABLE IF NOT EXISTS ");
        sqlBuilder.append("face_cluster_head_info");
        sqlBuilder.append(" (");
        sqlBuilder.append("face_id").append(" INTEGER,");
        sqlBuilder.append("head_sha").append(" TEXT,");
        sqlBuilder.append("photo_date").append(" INTEGER,");
        sqlBuilder.append("head_url").append(" TEXT,");
        sqlBuilder.append("src_sha").append(" TEXT,");
        sqlBuilder.append("update_time").append(" INTEGER,");
        sqlBuilder.append("name").append(" TEXT,");
        sqlBuilder.append("relation_type").append(" INTEGER)");
        createTableSql = sqlBuilder.toString();

    }

    /**
     * Returns null for a null cursor instead of throwing. Otherwise the cursor must be on a row
     * holding all eight columns.
     */
    public static FaceClusterHead cursorToFaceClusterHead(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        FaceClusterHead item = new FaceClusterHead();
        item.clusterId = cursor.getInt(cursor.getColumnIndex("face_id"));
        item.headSha = cursor.getString(cursor.getColumnIndex("head_sha"));
        // photo_date and update_time are read with getInt, so stored values must fit in 32 bits.
        item.date = cursor.getInt(cursor.getColumnIndex("photo_date"));
        item.headUrl = cursor.getString(cursor.getColumnIndex("head_url"));
        item.photoSha = cursor.getString(cursor.getColumnIndex("src_sha"));
        item.updateTime = cursor.getInt(cursor.getColumnIndex("update_time"));
        item.name = cursor.getString(cursor.getColumnIndex("name"));
        item.relation = cursor.getInt(cursor.getColumnIndex("relation_type"));
        return item;
    }

    /**
     * A null head gives null rather than an empty ContentValues, so callers must check before
     * inserting.
     */
    public static ContentValues faceClusterHeadToValues(FaceClusterHead head) {
        if (head == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("face_id", head.clusterId);
        values.put("head_sha", head.headSha);
        values.put("photo_date", head.date);
        values.put("head_url", head.headUrl);
        values.put("src_sha", head.photoSha);
        values.put("update_time", head.updateTime);
        values.put("name", head.name);
        values.put("relation_type", head.relation);
        return values;
    }

}
