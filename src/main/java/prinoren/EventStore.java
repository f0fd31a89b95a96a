/*
 * Persists monitor events in the ep_mm table through the StorageApi default provider, and keeps
 * two flags: crash pending and sampling hit. saveEvent inserts a row; for type 1 records it
 * instead adds count and cost into an existing row with the same build, module, version, key and
 * label. loadEvents reads every row back, and deleteEvents removes rows by id after a successful
 * upload. registerDbConfig is run by PrinoRen's message 1 so the table spec is registered before
 * events are stored.
 */
package prinoren;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Pair;

import app.service.ServiceManager;
import app.sdk.core.common.service.contract.storage.DbProvider;
import app.sdk.core.common.service.contract.storage.DbSpec;
import app.sdk.core.common.service.contract.storage.StorageApi;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class EventStore
{
	/**
	 * Registers the single DbConfig spec, paired with 0, with the storage service.
	 */
	public void registerDbConfig()
	{
		ArrayList<Pair<DbSpec, Integer>> configs = new ArrayList<>();

		DbConfig config = new DbConfig();
		Pair<DbSpec, Integer> pair = new Pair<>(config, 0);
		configs.add(pair);
		ServiceManager.getService(StorageApi.class).registerDatabases(configs);
	}

	//类型为1且已存在时累加更新，否则插入一条到数据库中
	public void saveEvent(EventRecord record)
	{
		// Column codes: prd product, bld build, en module, ev version, ek key, el label, ec count,
		// etl cost, et type, etp time.
		ContentValues values = new ContentValues();
		values.put("prd", record.product);
		values.put("bld", record.build);
		values.put("en", record.module);
		values.put("ev", record.version);
		values.put("ek", record.key);
		values.put("el", record.label);
		values.put("ec", record.count);
		values.put("etl", record.cost);
		values.put("et", record.type);
		values.put("etp", record.time);

		StorageApi dbService = ServiceManager.getService(StorageApi.class);
		DbProvider provider = dbService.getProvider("DefaultDBProvider");

		// Only type 1 records are aggregated; crash records from reportCrash are type 2 and always
		// get a new row.
		if (record.type == 1)
		{
			Cursor cursor = null;
			try
			{
				//在表中查找是否存在
				StringBuilder sb = new StringBuilder();
				// The match ignores prd, time and type; null fields match with "is null", because
				// "= null" matches nothing in SQL.
				sb.append(matchClause("bld", record.build)).append(" and ")
				.append(matchClause("en", record.module)).append(" and ")
				.append(matchClause("ev", record.version)).append(" and ")
				.append(matchClause("ek", record.key)).append(" and ")
				.append(matchClause("el", record.label));

				String selection = sb.toString();
				cursor = provider.queryTable("ep_mm", null, selection, null, null);

				if (cursor != null && cursor.moveToFirst())
				{
					//存在的话累加并更新
					int ec = cursor.getInt(cursor.getColumnIndex("ec"));
					// Example: a stored row with ec 4 and etl 300 plus a new record with count 1
					// and cost 50 becomes 5 and 350; the record object is updated too.
					record.count = record.count + ec;
					values.put("ec", record.count);

					long etl = cursor.getLong(cursor.getColumnIndex("etl"));
					record.cost = record.cost + etl;
					values.put("etl", record.cost);

					// Column 0 is _id, the first column of the ep_mm schema.
					record.id = cursor.getInt(0);
					selection = "_id=" + record.id;
					provider.updateRows("ep_mm", values, selection, null);
					return;
				}
			}
			catch (Exception e)
			{
				//查询失败时直接插入
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}

		// Reached for non-type-1 records, when no matching row exists, or when the query threw.
		long id = provider.insertRow("ep_mm", values);

		// The row id is kept so deleteEvents can later remove this row; a failed insert leaves
		// record.id unchanged.
		if (id > 0L)
		{
			//InsertID赋值给EventRecord
			record.id = (int) id;
		}
	}

	//转义单引号
	private static String escape(String value)
	{
		// String.valueOf turns null into the text "null"; doubling quotes keeps the value inside
		// the SQL literal, e.g. it's becomes it''s.
		return String.valueOf(value).replace("'", "''");
	}

	//空值用is null匹配
	private static String matchClause(String column, String value)
	{
		// Example: matchClause("ek", "a'b") yields ek='a''b'.
		return value == null ? column + " is null" : column + "='" + escape(value) + "'";
	}

	public void deleteEvents(List<EventRecord> records)
	{
		StorageApi dbService = ServiceManager.getService(StorageApi.class);
		DbProvider provider = dbService.getProvider("DefaultDBProvider");

		ArrayList<ContentProviderOperation> operations = new ArrayList<>();
		for (EventRecord record : records)
		{
			// Each record becomes a delete by _id with a bound argument, and all deletes are
			// applied as one batch.
			ContentProviderOperation operation = ContentProviderOperation.newDelete(provider.getTableUri("ep_mm")).withSelection("_id = ?", new String[]
					{
							String.valueOf(record.id)
					}).build();
			operations.add(operation);
		}
		provider.applyBatch(operations);
	}

	public void setCrashPending(boolean pending)
	{
		// Uses the platform SharedPreferences with a synchronous commit, so the flag is written
		// before the crash handler chain continues; isCrashPending reads it through StorageApi
		// preferences with the same file name.
		SharedPreferences preferences = AppContextHolder.appContext.getSharedPreferences("ep_monitor_config", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("crash", pending).commit();
	}

	public void setHit(boolean hit)
	{
		StorageApi dbService = ServiceManager.getService(StorageApi.class);
		// Stored through StorageApi preferences; isHit reads it back.
		dbService.getPreferences("ep_monitor_config").putBoolean("hit", hit);
	}

	/**
	 * Database spec at version 2. Both upgrade and downgrade drop ep_mm and recreate it,
	 * discarding any stored events.
	 */
	class DbConfig implements DbSpec
	{
		@Override
		public DbSpec.DbKind getType()
		{
			return DbSpec.DbKind.DB_DEFAULT;
		}

		@Override
		public String getName()
		{
			return "com.tencent.ep.monitor";
		}

		@Override
		public int getVersion()
		{
			return 2;
		}

		@Override
		public void onCreate(DbProvider provider)
		{
			// et, ec and etl default to 1; es defaults to 0 and is neither written nor read in
			// this class.
			String sql = "create table if not exists ep_mm(_id INTEGER PRIMARY KEY AUTOINCREMENT,prd text,bld text,en text,ek text,el text,ev text,et integer default(1),etp integer,ec integer default(1),etl integer default(1),es integer default(0))";
			provider.execSQL(sql);
		}

		@Override
		public void onUpgrade(DbProvider provider, int oldVersion, int newVersion)
		{
			String drop = "DROP TABLE IF EXISTS ep_mm";
			provider.execSQL(drop);

			onCreate(provider);
		}

		@Override
		public void onDowngrade(DbProvider provider, int oldVersion, int newVersion)
		{
			String drop = "DROP TABLE IF EXISTS ep_mm";
			provider.execSQL(drop);

			onCreate(provider);
		}
	}

	/**
	 * Reads every row in cursor order. If an exception occurs, it returns the rows read so far; if
	 * the provider gives no cursor, it returns an empty list.
	 */
	public List<EventRecord> loadEvents()
	{
		List<EventRecord> records = new ArrayList<>();
		Cursor cursor = null;

		try
		{
			StorageApi dbService = ServiceManager.getService(StorageApi.class);
			DbProvider provider = dbService.getProvider("DefaultDBProvider");

			cursor = provider.queryTable("ep_mm", null, null, null, null);

			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					EventRecord event = new EventRecord();
					event.id = cursor.getInt(0);
					event.product = cursor.getString(cursor.getColumnIndex("prd"));
					event.build = cursor.getString(cursor.getColumnIndex("bld"));
					event.module = cursor.getString(cursor.getColumnIndex("en"));
					event.version = cursor.getString(cursor.getColumnIndex("ev"));
					event.key = cursor.getString(cursor.getColumnIndex("ek"));
					event.label = cursor.getString(cursor.getColumnIndex("el"));
					event.count = cursor.getInt(cursor.getColumnIndex("ec"));
					event.cost = cursor.getLong(cursor.getColumnIndex("etl"));

					event.time = cursor.getLong(cursor.getColumnIndex("etp"));
					event.type = cursor.getInt(cursor.getColumnIndex("et"));
					records.add(event);
				}
			}
		}
		catch (Exception e)
		{
			//读取失败时返回已读取的记录
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return records;
	}

	/**
	 * False when the flag was never written.
	 */
	public boolean isCrashPending()
	{
		StorageApi dbService = ServiceManager.getService(StorageApi.class);
		return dbService.getPreferences("ep_monitor_config").getBoolean("crash", false);
	}

	/**
	 * Defaults to true, so the device counts as sampled until a config callback stores a result.
	 */
	public boolean isHit()
	{
		StorageApi dbService = ServiceManager.getService(StorageApi.class);
		return dbService.getPreferences("ep_monitor_config").getBoolean("hit", true);
	}

}
