/*
 * Reads one cursor row, which must hold the uniqueid and blurscore columns, into a unique id
 * paired with its blur score.
 */
package com.tencent.gallerymanager.model;

import android.database.Cursor;

public class BlurScoreRecord {

    public String uniqueId;
    public float blurScore;

    public static BlurScoreRecord fromCursor(Cursor c) {
        BlurScoreRecord record = new BlurScoreRecord();
        record.uniqueId = c.getString(c.getColumnIndex("uniqueid"));
        record.blurScore = c.getFloat(c.getColumnIndex("blurscore"));
        return record;
    }

}
