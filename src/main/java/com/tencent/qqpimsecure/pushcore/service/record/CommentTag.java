package com.tencent.qqpimsecure.pushcore.service.record;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One table of RecordDatabase: creates, upgrades and downgrades it with the shared helper, and
 * gives the table classes row access through that helper.
 */
public abstract class CommentTag
{
  private SQLiteOpenHelper helper;

  void setDatabaseHelper(SQLiteOpenHelper helper)
  {
    this.helper = helper;
  }

  protected abstract void onCreateTable(SQLiteDatabase db, int version);

  protected abstract void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);

  protected abstract void onDowngradeTable(SQLiteDatabase db, int oldVersion, int newVersion);

  protected long insert(String table, ContentValues values)
  {
    return helper.getWritableDatabase().insert(table, null, values);
  }

  protected int update(String table, ContentValues values, String where, String[] args)
  {
    return helper.getWritableDatabase().update(table, values, where, args);
  }

  protected int delete(String table, String where, String[] args)
  {
    return helper.getWritableDatabase().delete(table, where, args);
  }

  protected Cursor rawQuery(String sql, String[] args)
  {
    return helper.getReadableDatabase().rawQuery(sql, args);
  }
}
