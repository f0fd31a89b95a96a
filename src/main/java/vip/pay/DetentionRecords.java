/*
 * Keeps, for each scene number, a JSON array of millisecond timestamps as a string in the "VIP"
 * preferences, under "detention_records" followed by the scene, so scene 3 uses
 * "detention_records3". Each save reads the list, appends one time and writes back only the
 * entries that fall on today. Readers reload the string on every call.
 */
package vip.pay;

import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.service.ServiceManager;
import app.sdk.core.common.service.contract.storage.StorageApi;

public class DetentionRecords {

    private static String recordsKey = "detention_records";

    public static void recordNow(int scene) {
        saveRecord(System.currentTimeMillis(), scene);
    }

    /**
     * A time that is not today is dropped at once, since the filter also applies to the new entry.
     */
    public static void saveRecord(long time, int scene) {
        List<Long> records = loadRecords(scene);
        records.add(time);
        JSONArray array = new JSONArray();
        for (Long record : records) {
            if (DateUtils.isToday(record)) {
                array.put(record);
            }
        }

        String key = recordsKey + scene;
        ServiceManager.getService(StorageApi.class)
                .getPreferences("VIP")
                .putString(key, array.toString());
    }

    /**
     * If the stored text fails to parse, the exception is printed and whatever was read before the
     * failure is returned, possibly an empty list.
     */
    public static List<Long> loadRecords(int scene) {
        String key = recordsKey + scene;
        String string = ServiceManager.getService(StorageApi.class)
                .getPreferences("VIP")
                .getString(key);

        List<Long> records = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(string);
            for (int i = 0; i < array.length(); i++) {
                records.add(array.getLong(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return records;
    }

    /**
     * This is the most recently appended entry, which is the latest only when times were saved in
     * increasing order, as recordNow does; it returns 0 when nothing is stored.
     */
    public static long lastRecordTime(int scene) {
        List<Long> records = loadRecords(scene);
        if (records != null && records.size() > 0) {
            return records.get(records.size() - 1);
        } else {
            return 0;
        }
    }

    /**
     * Filters again because entries from an earlier day stay stored until the next save for this
     * scene.
     */
    public static int countToday(int scene) {
        List<Long> records = loadRecords(scene);
        int count = 0;
        if (records != null && records.size() > 0) {
            for (Long record : records) {
                if (DateUtils.isToday(record)) {
                    count++;
                }
            }
        }
        return count;
    }
}
