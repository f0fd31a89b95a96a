/*
 * Stores per-photo address records (AddressInfo) in the coords table of the handle obtained from
 * CoordsDbHelper. getInstance returns a lazily built singleton. clearInstance forgets it, so the
 * next call builds a fresh DAO and asks the helper for the handle again. Each public method first
 * treats a null handle as failure, then synchronizes on the database object and checks isOpen, so
 * these calls run one at a time on that handle. insertAddresses writes a batch in one transaction,
 * deleteByUniqueId removes every row for an id, and queryAll reads everything back. If a read
 * fails, queryAll drops and recreates the table, discarding all stored addresses.
 */
package com.tencent.gallerymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gallerymanager.model.AddressInfo;

import java.util.ArrayList;
import java.util.List;

public class CoordsDao {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CoordsDao instance = null;

    /**
     * May be null; every public method checks this before doing anything else.
     */
    private final SQLiteDatabase database;

    public CoordsDao(Context context) {
        database = CoordsDbHelper.getDatabase(context);
    }

    /**
     * The province value goes into the column spelled "proince". That name must match the CREATE
     * statement in recreateTable and the read in cursorToAddress.
     */
    private ContentValues toValues(AddressInfo info) {
        ContentValues values = new ContentValues();
        values.put("unique_id", info.uniqueId);
        values.put("country", info.country);
        values.put("proince", info.province);
        values.put("city", info.city);
        values.put("district", info.district);
        values.put("town", info.town);
        values.put("village", info.village);
        values.put("street", info.street);
        values.put("street_no", info.streetNo);
        return values;
    }

    private AddressInfo cursorToAddress(Cursor cursor) {
        AddressInfo faceItem = new AddressInfo();
        // Columns are looked up by name, so their order in "select *" does not matter.
        faceItem.uniqueId = cursor.getString(cursor.getColumnIndex("unique_id"));
        faceItem.country = cursor.getString(cursor.getColumnIndex("country"));
        faceItem.province = cursor.getString(cursor.getColumnIndex("proince"));
        faceItem.city = cursor.getString(cursor.getColumnIndex("city"));
        faceItem.district = cursor.getString(cursor.getColumnIndex("district"));
        faceItem.town = cursor.getString(cursor.getColumnIndex("town"));
        faceItem.village = cursor.getString(cursor.getColumnIndex("village"));
        faceItem.street = cursor.getString(cursor.getColumnIndex("street"));
        faceItem.streetNo = cursor.getString(cursor.getColumnIndex("street_no"));
        return faceItem;
    }

    public static void clearInstance() {
        // Only drops the cached reference; the database handle is not closed.
        instance = null;
    }

    public static CoordsDao getInstance(Context context) {
        if (instance == null) {
            synchronized (CoordsDao.class) {
                if (instance == null) {
                    instance = new CoordsDao(context);
                }
            }
        }
        return instance;
    }

    public boolean insertAddresses(List<AddressInfo> list) {
        if (database == null) {
            return false;
        } else {

            // Locks on the shared handle itself, so this DAO's inserts, deletes and reads on it do
            // not interleave.
            synchronized (database) {
                boolean result = false;
                if (!database.isOpen()) {
                    return false;
                } else {
                    database.beginTransaction();

                    try {
                        for (AddressInfo item : list) {
                            ContentValues values = toValues(item);

                            // Each row has its own catch, so one throwing insert does not abort
                            // the batch and the other rows are still committed.
                            try {
                                // the result reflects the last insert that completed
                                long row = database.insert("coords", null, values);
                                // insert returns -1 on failure. For a list [a, b, c] where c
                                // fails, the method returns false even though a and b are
                                // committed. An empty list returns false with nothing written.
                                result = row > 0L;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Reached only if the loop finished. A null list throws into the catch
                        // below, so the transaction is not marked successful and endTransaction
                        // rolls it back.
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                    } finally {
                        database.endTransaction();
                    }

                    return result;
                }
            }
        }
    }

    /**
     * Discards all stored addresses and leaves an empty coords table. queryAll uses this as its
     * recovery step.
     */
    public void recreateTable() {
        if (database != null) {
            synchronized (database) {
                if (database.isOpen()) {
                    database.execSQL("DROP TABLE IF EXISTS coords");
                    // unique_id has no key constraint, so one id can have several rows.
                    database.execSQL("CREATE TABLE IF NOT EXISTS coords(unique_id TEXT,country TEXT,proince TEXT,city TEXT,district TEXT,town TEXT,village TEXT,street TEXT,street_no TEXT);");
                }
            }
        }
    }

    public boolean deleteByUniqueId(String uniqueId) {
        if (database == null) {
            return false;
        } else if (TextUtils.isEmpty(uniqueId)) {
            return false;
        } else {
            // uniqueId is already a non-empty String at this point, so the concatenation leaves
            // its value unchanged.
            String[] whereValue = new String[]{uniqueId + ""};
            try {
                boolean result;
                synchronized (database) {
                    if (database.isOpen()) {
                        int row = database.delete("coords", "unique_id=?", whereValue);
                        // True when at least one row matched. Every row with this id is removed,
                        // and an unknown id gives false.
                        result = row > 0;
                    } else {
                        return false;
                    }
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Returns null only when there is no handle. A closed handle gives an empty list.
     */
    public ArrayList<AddressInfo> queryAll() {
        if (database == null) {
            return null;
        } else {
            ArrayList<AddressInfo> list = new ArrayList<AddressInfo>();
            Cursor cursor = null;

            try {
                String sql = String.format("select * from %s", "coords");
                synchronized (database) {
                    if (database.isOpen()) {
                        cursor = database.rawQuery(sql, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                AddressInfo faceItem = cursorToAddress(cursor);
                                list.add(faceItem);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // Any failure while reading, such as a missing table, rebuilds coords empty.
                    // Rows read before the failure are still returned in the list.
                    recreateTable();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return list;
        }
    }
}
