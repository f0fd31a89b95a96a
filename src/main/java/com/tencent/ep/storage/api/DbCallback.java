/*
 * Database lifecycle hooks; DatabaseHolder passes the concrete SQLiteDatabase through as Object.
 */
package com.tencent.ep.storage.api;

public interface DbCallback
{

    public abstract void onCreate(Object db);

    public abstract void onDowngrade(Object db, int oldVersion, int newVersion);

    public abstract void onUpgrade(Object db, int oldVersion, int newVersion);
}
