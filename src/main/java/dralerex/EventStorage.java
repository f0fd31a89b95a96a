/*
 * Keeps events as rows in the database registered under "event_db_provider"; each row holds the
 * event's seqId and its encoded bytes. registerDatabase must have run before the other methods,
 * which look the provider up by that same name. insertEvent encodes and stores an event,
 * deleteEvent removes rows by seqId, and queryEvents decodes up to 20 stored rows back into
 * events.
 */
package dralerex;

import Protocol.AuroraClient.EventInfo;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ep.storage.api.ProviderAccess;
import com.tencent.ep.storage.api.StorageManager;

import com.tencent.qqpimsecure.pushcore.common.util.JceStructUtil;
import app.config.ComponentManager;

import java.util.ArrayList;
import java.util.Map;

public class EventStorage {
    public static void registerDatabase() {
        StorageManager storageManager = ComponentManager.getService(StorageManager.class);
        if (storageManager == null) {
            return;
        }
        // Version 1 with the schema callback, which creates the table on first open.
        storageManager.registerDatabase(true, "event_db_provider", "event_db", 1, EventDbSchema.dbListener);
    }

    public static boolean deleteEvent(EventInfo eventInfo) {
        StorageManager storageManager = ComponentManager.getService(StorageManager.class);
        // Matches every row whose seq equals this event's seqId, so events that share a seqId are
        // deleted together.
        long row = storageManager.getProvider("event_db_provider").deleteRows("event_encrypt_table", "seq=" + eventInfo.seqId, null);
        String temp = "delete event " + eventInfo.eventId + " session " + eventInfo.sessionId + " row " + row;
        // Any non-negative count counts as success, including zero rows deleted.
        return row >= 0;
    }

    public static boolean insertEvent(EventInfo eventInfo) {
        // Extensions are checked before writing: a null key rejects the whole event, and a null
        // value is replaced in the caller's map with the string "null".
        if (eventInfo.extensions != null) {
            for (Map.Entry<String, String> entry : eventInfo.extensions.entrySet()) {
                if (entry.getKey() == null) {
                    return false;
                }
                if (entry.getValue() == null) {
                    entry.setValue("null");
                }
            }
        }

        StorageManager storageManager = ComponentManager.getService(StorageManager.class);
        ProviderAccess provider = storageManager.getProvider("event_db_provider");
        ContentValues values = new ContentValues();
        values.put("seq", eventInfo.seqId);
        // The whole EventInfo, seqId and extensions included, is encoded into the blob; seq is
        // also stored in its own column so rows can be deleted by it.
        values.put("data", JceStructUtil.encode(eventInfo));
        long row = provider.insertRow("event_encrypt_table", values);
        String temp = "insert event " + eventInfo.eventId + " session " + eventInfo.sessionId + " row " + row;
        // A negative row id counts as failure.
        return row >= 0;
    }


    public static ArrayList<EventInfo> queryEvents() {
        StorageManager storageManager = ComponentManager.getService(StorageManager.class);
        ProviderAccess provider = storageManager.getProvider("event_db_provider");
        ArrayList<EventInfo> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Reads at most 20 rows per call, with no ordering clause.
            String sql = "select * from event_encrypt_table limit 20";
            cursor = provider.query(sql);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    byte[] bytes = cursor.getBlob(cursor.getColumnIndex("data"));
                    // Empty blobs are skipped; continue inside the do-while still goes on to
                    // moveToNext.
                    if (bytes == null || bytes.length == 0) {
                        continue;
                    }
                    // Rows that decode to null are left out, so the list can be shorter than the
                    // number of rows read.
                    EventInfo eventInfo = JceStructUtil.decode(bytes, new EventInfo(), false);
                    if (eventInfo != null) {
                        events.add(eventInfo);
                        String temp = "query event " + eventInfo.eventId + " session " + eventInfo.sessionId + " seq " + eventInfo.seqId;

                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            // Any error, decoding included, ends the scan, and the events decoded so far are
            // returned; finally still closes the cursor.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

}
