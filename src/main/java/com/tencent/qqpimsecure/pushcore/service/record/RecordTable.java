/*
 * Stores one row per push in the outer_push_record table and provides the queries PushRecordCache
 * builds its view from. RecordDatabase calls the schema hooks and supplies the helper, and reads
 * and writes go through rawQuery, insert, update and delete inherited from CommentTag. Single-row
 * reads return the row or null, while queryBusinessRecords folds four queries into one
 * BusinessRecord per business id. Read failures are caught, so callers get partial or null results
 * instead of exceptions.
 */
package com.tencent.qqpimsecure.pushcore.service.record;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public class RecordTable
  extends CommentTag
{
  private RecordTable() {}
  
  private void createTable(SQLiteDatabase paramSQLiteDatabase)
  {
    // id is the primary key, so a second row with the same id cannot be stored.
    paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS outer_push_record (id INTEGER PRIMARY KEY,bid INTEGER,sid INTEGER,push_type INTEGER,show_time LONG,current_step INTEGER,last_modify_time LONG)");
  }
  
  private void dropTable(SQLiteDatabase paramSQLiteDatabase)
  {
    paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS outer_push_record");
  }
  
  public static RecordTable getInstance()
  {
    return SingletonHolder.INSTANCE;
  }
  
  @Override
  protected void onCreateTable(SQLiteDatabase paramSQLiteDatabase, int paramInt)
  {
    createTable(paramSQLiteDatabase);
  }
  
  @Override
  protected void onDowngradeTable(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
  {
    // A downgrade discards every stored row and starts again with an empty table.
    dropTable(paramSQLiteDatabase);
    createTable(paramSQLiteDatabase);
  }
  
  /**
   * Upgrades leave the existing table and rows unchanged.
   */
  @Override
  protected void onUpgradeTable(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {}
  
  int deleteRecordsBefore(long paramLong)
  {
    String[] arrayOfString = new String[1];
    arrayOfString[0] = Long.toString(paramLong);
    // Strict comparison: a row shown exactly at paramLong is kept.
    return delete("outer_push_record", "show_time < ? ", arrayOfString);
  }
  
  RecordItem insertItem(long paramLong, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    long l = System.currentTimeMillis();
    RecordItem localRecordItem = new RecordItem();
    localRecordItem.id = paramLong;
    localRecordItem.bid = paramInt1;
    localRecordItem.sid = paramInt2;
    localRecordItem.pushType = paramInt3;
    // showTime and lastModifyTime share one timestamp, so a new row starts unmodified.
    localRecordItem.showTime = l;
    localRecordItem.currentStep = paramInt4;
    localRecordItem.lastModifyTime = l;
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("id", Long.valueOf(localRecordItem.id));
    localContentValues.put("bid", Integer.valueOf(localRecordItem.bid));
    localContentValues.put("sid", Integer.valueOf(localRecordItem.sid));
    localContentValues.put("push_type", Integer.valueOf(localRecordItem.pushType));
    localContentValues.put("show_time", Long.valueOf(localRecordItem.showTime));
    localContentValues.put("current_step", Integer.valueOf(localRecordItem.currentStep));
    localContentValues.put("last_modify_time", Long.valueOf(localRecordItem.lastModifyTime));
    // The returned item's id becomes whatever insert returns, not the requested id.
    localRecordItem.id = insert("outer_push_record", localContentValues);
    return localRecordItem;
  }
  
  List<BusinessRecord> queryBusinessRecords()
  {
    SparseBooleanArray localSparseBooleanArray = new SparseBooleanArray();
    SparseArray<BusinessRecord> localSparseArray = new SparseArray();
    List<BusinessRecord> localArrayList = null;
    // Businesses whose most recent click has not been reached yet in the scan below
    int remaining = 0;
    // First pass: one record per business with its total row count and newest show time, each
    // business starting unmarked in the boolean array.
    Cursor localCursor = rawQuery("select bid, count(*), max(show_time) from outer_push_record group by bid order by max(show_time) desc", null);
    if (localCursor != null)
    {
      try
      {
        while (localCursor.moveToNext())
        {
          BusinessRecord localBusinessRecord = new BusinessRecord();
          localBusinessRecord.bid = localCursor.getInt(0);
          localBusinessRecord.totalCount = localCursor.getInt(1);
          localBusinessRecord.lastShowTime = localCursor.getLong(2);
          localSparseArray.put(localBusinessRecord.bid, localBusinessRecord);
          // Keys arrive in show-time order, not bid order; SparseBooleanArray.append falls back to
          // a sorted insert when a key is not larger than the last one.
          localSparseBooleanArray.append(localBusinessRecord.bid, false);
          remaining++;
        }
      }
      catch (Exception localException)
      {
        // rows read so far are kept
      }
      finally
      {
        try
        {
          localCursor.close();
        }
        catch (Exception localException1)
        {
          localException1.printStackTrace();
        }
      }
    }
    // Counts step-3 rows per business; a bid missing from the first pass is ignored.
    Cursor localCursor1 = rawQuery("select bid, count(*) from outer_push_record where current_step=3 group by bid", null);
    if (localCursor1 != null)
    {
      try
      {
        while (localCursor1.moveToNext())
        {
          int j = localCursor1.getInt(0);
          int k = localCursor1.getInt(1);
          if (localSparseArray.indexOfKey(j) >= 0) {
            localSparseArray.get(j).clickCount = k;
          }
        }
      }
      catch (Exception localException)
      {
        // rows read so far are kept
      }
      finally
      {
        try
        {
          localCursor1.close();
        }
        catch (Exception localException1)
        {
          localException1.printStackTrace();
        }
      }
    }
    // Counts step-2 rows per business; the selected show_time column is never read.
    Cursor localCursor2 = rawQuery("select bid, count(*), show_time from outer_push_record where current_step=2 group by bid", null);
    if (localCursor2 != null)
    {
      try
      {
        while (localCursor2.moveToNext())
        {
          int k = localCursor2.getInt(0);
          int closeCount = localCursor2.getInt(1);
          if (localSparseArray.indexOfKey(k) >= 0) {
            localSparseArray.get(k).manualCloseCount = closeCount;
          }
        }
      }
      catch (Exception localException)
      {
        // rows read so far are kept
      }
      finally
      {
        try
        {
          localCursor2.close();
        }
        catch (Exception localException1)
        {
          localException1.printStackTrace();
        }
      }
    }
    // Newest first: counts manual closes per business until its latest click is met
    Cursor localCursor3 = rawQuery("select bid, current_step from outer_push_record where current_step=2 or current_step=3 order by show_time desc", null);
    // e.g. rows for bid 1001, newest first, with steps 2, 2, 3, 2 give continuousManualCloseCount
    // 2; the close older than the click is not counted.
    if (localCursor3 != null)
    {
      try
      {
        while (localCursor3.moveToNext())
        {
          int k = localCursor3.getInt(0);
          int step = localCursor3.getInt(1);
          // Skips businesses already marked as having reached their latest click.
          if ((localSparseArray.indexOfKey(k) < 0) || (localSparseBooleanArray.get(k, false))) {
            continue;
          }
          if (step == 2)
          {
            localSparseArray.get(k).continuousManualCloseCount += 1;
            continue;
          }
          if (step == 3)
          {
            localSparseBooleanArray.append(k, true);
            remaining -= 1;
            // Once every business has met a click, no later row can change a count, so the scan
            // stops; a business with no click at all keeps it running to the end.
            if (remaining <= 0) {
              break;
            }
          }
        }
      }
      catch (Exception localException)
      {
        // rows read so far are kept
      }
      finally
      {
        try
        {
          localCursor3.close();
        }
        catch (Exception localException1)
        {
          localException1.printStackTrace();
        }
      }
    }
    // Returns null rather than an empty list when there are no rows; the list follows
    // SparseArray's ascending bid order, not the query's show-time order.
    if (localSparseArray.size() > 0)
    {
      localArrayList = new ArrayList();
      for (int j = 0; j < localSparseArray.size(); j++) {
        localArrayList.add(localSparseArray.valueAt(j));
      }
    }
    return localArrayList;
  }
  
  List<RecordItem> queryItemsBetween(long paramLong1, long paramLong2)
  {
    // Both bounds are exclusive; the two longs are concatenated into the SQL text.
    Cursor localCursor = rawQuery("select * from outer_push_record where show_time > " + paramLong1 + " and show_time < " + paramLong2, null);
    if (localCursor == null) {
      return null;
    }
    List<RecordItem> localObject = null;
    try
    {
      localObject = new ArrayList();
      // Column indexes are looked up once, before the loop.
      int idIndex = localCursor.getColumnIndex("id");
      int bidIndex = localCursor.getColumnIndex("bid");
      int sidIndex = localCursor.getColumnIndex("sid");
      int pushTypeIndex = localCursor.getColumnIndex("push_type");
      int showTimeIndex = localCursor.getColumnIndex("show_time");
      int stepIndex = localCursor.getColumnIndex("current_step");
      int modifyTimeIndex = localCursor.getColumnIndex("last_modify_time");
      while (localCursor.moveToNext())
      {
        RecordItem localRecordItem = new RecordItem();
        localRecordItem.id = localCursor.getLong(idIndex);
        localRecordItem.bid = localCursor.getInt(bidIndex);
        localRecordItem.sid = localCursor.getInt(sidIndex);
        localRecordItem.pushType = localCursor.getInt(pushTypeIndex);
        localRecordItem.showTime = localCursor.getLong(showTimeIndex);
        localRecordItem.currentStep = localCursor.getInt(stepIndex);
        localRecordItem.lastModifyTime = localCursor.getLong(modifyTimeIndex);
        localObject.add(localRecordItem);
      }
    }
    catch (Exception localException4)
    {
      // Any failure discards the rows read so far and returns null, unlike queryBusinessRecords,
      // which keeps partial results.
      localObject = null;
    }
    finally
    {
      try
      {
        localCursor.close();
      }
      catch (Exception localException5) {}
    }
    return localObject;
  }
  
  RecordItem queryItemById(long paramLong)
  {
    Cursor localCursor = rawQuery("select * from outer_push_record where id=" + paramLong, null);
    if (localCursor == null) {
      return null;
    }
    RecordItem localRecordItem = null;
    try
    {
      // Reads only the first matching row; the result is null when no row has this id or reading
      // fails.
      if (localCursor.moveToNext())
      {
        localRecordItem = new RecordItem();
        // id is taken from the argument, not the cursor.
        localRecordItem.id = paramLong;
        localRecordItem.bid = localCursor.getInt(localCursor.getColumnIndex("bid"));
        localRecordItem.sid = localCursor.getInt(localCursor.getColumnIndex("sid"));
        localRecordItem.pushType = localCursor.getInt(localCursor.getColumnIndex("push_type"));
        localRecordItem.showTime = localCursor.getLong(localCursor.getColumnIndex("show_time"));
        localRecordItem.currentStep = localCursor.getInt(localCursor.getColumnIndex("current_step"));
        localRecordItem.lastModifyTime = localCursor.getLong(localCursor.getColumnIndex("last_modify_time"));
      }
    }
    catch (Throwable localThrowable1)
    {
      localThrowable1.printStackTrace();
      localRecordItem = null;
    }
    finally
    {
      try
      {
        localCursor.close();
      }
      catch (Throwable localThrowable2)
      {
        localThrowable2.printStackTrace();
      }
    }
    return localRecordItem;
  }
  
  void updateItemState(long paramLong1, int paramInt, long paramLong2)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("current_step", Integer.valueOf(paramInt));
    localContentValues.put("last_modify_time", Long.valueOf(paramLong2));
    String[] arrayOfString = new String[1];
    arrayOfString[0] = Long.toString(paramLong1);
    // Only the step and modification time change; an id with no row updates nothing.
    update("outer_push_record", localContentValues, "id = ?", arrayOfString);
  }
  
  private static abstract interface SingletonHolder
  {
    public static final RecordTable INSTANCE = new RecordTable();
  }
}
