/*
 * Public database type that adds nothing, passing name, version and callback straight to
 * epstg.BaseDB.
 */
package com.tencent.ep.storage.api;

public class ExtendableDB extends epstg.BaseDB
{

	/**
     * 继承此类, 以符合用户定制
     */
	
	public ExtendableDB(String dbName, int dbVersion, DbCallback callback)
	{
		super(dbName, dbVersion, callback);
	}

}
