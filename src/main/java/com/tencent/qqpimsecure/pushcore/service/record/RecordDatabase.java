/*
 * Owns the SQLiteOpenHelper for the record database and passes its lifecycle callbacks to each
 * registered table handler. The constructor registers RecordTable, and init builds the helper and
 * hands it to every handler, so init must be called with a Context before any table query. Create,
 * upgrade and downgrade events are forwarded in registration order.
 */
package com.tencent.qqpimsecure.pushcore.service.record;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecordDatabase
{
  private DatabaseHelper helper;
  /**
   * Filled only in the constructor, with the RecordTable singleton.
   */
  private List<CommentTag> handlers = new ArrayList();
  
  private RecordDatabase()
  {
    this.handlers.add(RecordTable.getInstance());
  }
  
  public static RecordDatabase getInstance()
  {
    return SingletonHolder.INSTANCE;
  }
  
  public void init(Context paramContext)
  {
    // Each call replaces the helper and rebinds every handler to the new one.
    this.helper = new DatabaseHelper(paramContext);
    Iterator localIterator = this.handlers.iterator();
    while (localIterator.hasNext()) {
      ((CommentTag)localIterator.next()).setDatabaseHelper(this.helper);
    }
  }
  
  class DatabaseHelper
    extends SQLiteOpenHelper
  {
    DatabaseHelper(Context paramContext)
    {
      // Schema version 1; SQLiteOpenHelper calls onDowngrade when an existing file has a higher
      // version, and onUpgrade only after this number is raised.
      super(paramContext, "ObviLixDB", null, 1);
    }
    
    @Override
    public void onCreate(SQLiteDatabase paramSQLiteDatabase)
    {
      Iterator localIterator = RecordDatabase.this.handlers.iterator();
      while (localIterator.hasNext()) {
        ((CommentTag)localIterator.next()).onCreateTable(paramSQLiteDatabase, 1);
      }
    }
    
    @Override
    public void onDowngrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
    {
      Iterator localIterator = RecordDatabase.this.handlers.iterator();
      while (localIterator.hasNext()) {
        ((CommentTag)localIterator.next()).onDowngradeTable(paramSQLiteDatabase, paramInt1, paramInt2);
      }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
    {
      Iterator localIterator = RecordDatabase.this.handlers.iterator();
      while (localIterator.hasNext()) {
        ((CommentTag)localIterator.next()).onUpgradeTable(paramSQLiteDatabase, paramInt1, paramInt2);
      }
    }
  }
  
  private static abstract interface SingletonHolder
  {
    public static final RecordDatabase INSTANCE = new RecordDatabase();
  }
}
