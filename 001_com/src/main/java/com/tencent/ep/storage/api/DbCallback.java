package com.tencent.ep.storage.api;

/**
 * Handles arrive as Object. DatabaseHolder casts them to the WCDB or the Android SQLiteDatabase
 * type.
 */
public interface DbCallback
{

    public abstract void onCreate(Object obj);

    public abstract void onDowngrade(Object obj, int i, int j);

    public abstract void onUpgrade(Object obj, int i, int j);
}
