/*
 * Opens and versions the single SQLite file "story.db" behind the story features, and hands out
 * one shared handle to it. getDatabase creates the helper on first use and caches the database it
 * opens, so every caller shares that connection. The platform calls onCreate on a fresh file, and
 * calls onUpgrade or onDowngrade when the stored version differs from 11. The static read/write
 * lock is not taken here: callers such as StoryDbHelper take it around each query or change, using
 * the lock and unlock methods in matched pairs.
 */
package com.tencent.gallerymanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 记忆数据库创建销毁管理类
 */
public class DatabaseManager extends SQLiteOpenHelper {

    /**
     * Static so that every helper using this database serialises through one lock: many readers at
     * a time, or one writer alone.
     */
    private static final ReentrantReadWriteLock	rwLock = new ReentrantReadWriteLock();
	private static DatabaseManager				instance = null;
	private static String						dbName = "story.db";
	/**
	 * Cached after the first successful open; it stays null if that open threw, and a later
	 * getDatabase call tries again.
	 */
	private static SQLiteDatabase				database = null;

	private DatabaseManager(Context context) {
		// Schema version 11; raising it makes the platform run onUpgrade with the stored version
		// as oldVersion.
		super(context, dbName, null, 11);
	}

	/**
	 * Drops and rebuilds story and story_detail, so their existing rows are lost; the rebuilt
	 * story already has templateJson, matching onCreate.
	 */
	private void createTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS story");
		db.execSQL("DROP TABLE IF EXISTS story_detail");
		
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS story(" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT," + 
						"albumId INTEGER," + 
						"albumName TEXT," +
						"subtitle TEXT," +
						"city TEXT," +
						"date TEXT," +
						"title1 TEXT," +
						"title2 TEXT," +
						"title3 TEXT," +
						"isFestival INTEGER," +
						"festivalPic TEXT," +
						"tagId INTEGER," +
						"closed INTEGER," +
						"eventType INTEGER," +
						"festivalEndTime INTEGER," +
						"festivalID INTEGER," +
						"isFormerYearStory INTEGER," +
						"storyMonth TEXT," +
						"templateJson TEXT" +
				");"
		);
		
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS story_detail(" + 
						"id INTEGER," + 
						"path TEXT" + 
				");"
		);
	}
	
	/**
	 * Synchronized so that two threads cannot each build a helper or open the file twice. When
	 * opening throws SQLiteException, the error is printed and the cached value is returned, which
	 * is null if no open has succeeded yet.
	 */
	public static synchronized SQLiteDatabase getDatabase(Context context) {
		try {
			if (null == instance) {
				instance = new DatabaseManager(context);
			}
			
			if (null == database) {
				database = instance.getReadableDatabase();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return database;
	}
	
	/**
	 * Each lock call must be paired with its unlock on the same thread, normally in a finally
	 * block; releasing a lock the thread does not hold throws IllegalMonitorStateException.
	 */
	public static void lockRead() {
		rwLock.readLock().lock();
	}
	
	public static void unlockRead() {
		rwLock.readLock().unlock();
	}
	
	public static void lockWrite() {
		rwLock.writeLock().lock();
	}
	
	public static void unlockWrite() {
		rwLock.writeLock().unlock();
	}

	/**
	 * Builds the full version-11 schema of six tables on a new file; each table here must match
	 * what onUpgrade creates, so that fresh and upgraded installs end up alike.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS story(" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"albumId INTEGER," +
					"albumName TEXT," +
				    "subtitle TEXT," +
					"city TEXT," +
					"date TEXT," +
					"title1 TEXT," +
					"title2 TEXT," +
					"title3 TEXT," +
					"isFestival INTEGER," +
					"festivalPic TEXT," +
					"tagId INTEGER," +
					"closed INTEGER," +
					"eventType INTEGER," +
					"festivalEndTime INTEGER," +
					"festivalID INTEGER," +
					"isFormerYearStory INTEGER," +
					"storyMonth TEXT," +
					"templateJson TEXT" +
				");"
		);

		db.execSQL(
				"CREATE TABLE IF NOT EXISTS story_detail(" +
					"id INTEGER," +
					"path TEXT" +
				");"
		);

		db.execSQL(
				"CREATE TABLE IF NOT EXISTS story_gif_detail(" +
						"id INTEGER," +
						"upload_state INTEGER," + // 上传状态标识
						"width INTEGER," + //宽度
						"height INTEGER," + //高度
						"combined_count INTEGER," +
						"size LONG," +
						"create_time LONG," +
						"sha TEXT," +
						"path TEXT" +
						");"
		);


		db.execSQL(
				"CREATE TABLE IF NOT EXISTS story_video_detail(" +
						"id INTEGER," +
						"position INTEGER," + // 位置
						"extend_1 TEXT," +
						"extend_2 TEXT," +
						"create_time LONG," +
						"orientation INTEGER," +
						"sha TEXT," +
						"path TEXT" +
						");"
		);
		
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS TME_music(" +
						"itemId TEXT," + // item的id
						"name TEXT," + // item的名字
						"stationCateID TEXT," + // station的id
						"stationCateCode TEXT," +
						"stationCateName TEXT," + // station的名字
						"stationRank INTEGER," + // station的rank
						"auditionBegin INTEGER," +
						"auditionEnd INTEGER," +
						"version TEXT," +
						"duration TEXT," +
						"albumName TEXT," +
						"imageUrl TEXT," +
						"artistNames TEXT," +
						"wholeFileSize INTEGER," + // 完整文件大小
						"wholeFileExtension TEXT," + // 完整文件后缀
						"wholeUrl TEXT," + // 完整文件下载地址
						"wholeUrlTimestamp INTEGER," + // 完整地址时间
						"previewFileSize INTEGER," + // 预览文件大小
						"previewFileExtension TEXT," + // 预览文件后缀
						"previewUrl TEXT," + // 预览文件下载地址
						"previewUrlTimestamp INTEGER" + // 预览地址时间
						");"
		);

        db.execSQL(
                "CREATE TABLE IF NOT EXISTS story_ext(" +
                        "date TEXT PRIMARY KEY," +
                        "flags BLOB," + // 标识位
                        "delete_time LONG," + // 删除时间
                        "share_time LONG" + // 分享时间
                        ");"
        );
	}

	/**
	 * A downgrade cannot map newer tables back, so every user table is dropped and the current
	 * schema is rebuilt empty; errors are printed and swallowed.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion == oldVersion) {
			return;
		} else {
			try {
				// Lists the tables to drop, leaving out SQLite's internal ones, such as the
				// sequence table that AUTOINCREMENT uses.
				Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name not like 'sqlite_%' order by name", null);
				
				try {
					while (c.moveToNext()) {
						db.execSQL("DROP TABLE IF EXISTS " + c.getString(0));
					}
				} finally {
					c.close();
				}
				onCreate(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Steps are cumulative and each is guarded by oldVersion, so a jump of several versions runs
	 * every step it passed, in order. From 3: the gif and video tables are created, story is
	 * rebuilt, and TME_music and story_ext are added; the ALTER is skipped. From 9: only the ALTER
	 * and story_ext run.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion == oldVersion) {
			return;
		}

		if (oldVersion < 4) {
			db.execSQL(
					"CREATE TABLE IF NOT EXISTS story_gif_detail(" +
							"id INTEGER," +
							"upload_state INTEGER," + // 上传状态标识
							"width INTEGER," + //宽度
							"height INTEGER," + //高度
							"combined_count INTEGER," +
							"size LONG," +
							"create_time LONG," +
							"sha TEXT," +
							"path TEXT" +
					");"
			);
		}

		if (oldVersion < 5) {
			db.execSQL(
					"CREATE TABLE IF NOT EXISTS story_video_detail(" +
							"id INTEGER," +
							"position INTEGER," +
							"extend_1 TEXT," +
							"extend_2 TEXT," +
							"create_time LONG," +
							"orientation INTEGER," +
							"sha TEXT," +
							"path TEXT" +
							");"
			);
		}

		// Below 8 the story tables are rebuilt from scratch, which already includes templateJson.
		if (oldVersion < 8) {
			createTables(db);
		}

		if (oldVersion < 9) {
			db.execSQL(
					"CREATE TABLE IF NOT EXISTS TME_music(" +
							"itemId TEXT," + // item的id
							"name TEXT," + // item的名字
							"stationCateID TEXT," + // station的id
							"stationCateCode TEXT," +
							"stationCateName TEXT," + // station的名字
							"stationRank INTEGER," + // station的rank
							"auditionBegin INTEGER," +
							"auditionEnd INTEGER," +
							"version TEXT," +
							"duration TEXT," +
							"albumName TEXT," +
							"imageUrl TEXT," +
							"artistNames TEXT," +
							"wholeFileSize INTEGER," + // 完整文件大小
							"wholeFileExtension TEXT," + // 完整文件后缀
							"wholeUrl TEXT," + // 完整文件下载地址
							"wholeUrlTimestamp INTEGER," + // 完整地址时间
							"previewFileSize INTEGER," + // 预览文件大小
							"previewFileExtension TEXT," + // 预览文件后缀
							"previewUrl TEXT," + // 预览文件下载地址
							"previewUrlTimestamp INTEGER" + // 预览地址时间
							");"
			);
		}

		// Only versions 8 and 9 kept an old story table without templateJson; below 8 it was just
		// rebuilt with the column. Any failure of the ALTER, such as a duplicate column, is
		// ignored.
		if (oldVersion >= 8 && oldVersion < 10) {
			try {
				db.execSQL(new StringBuffer()
						.append("ALTER TABLE ")
						.append("story")
						.append(" ADD ")
						.append("templateJson")
						.append(" TEXT;")
						.toString());
			} catch (Exception e) {

			}
		}

		if (oldVersion < 11) {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS story_ext(" +
                            "date TEXT PRIMARY KEY," +
                            "flags BLOB," + // 标识位
                            "delete_time LONG," + // 删除时间
                            "share_time LONG" + // 分享时间
                            ");"
            );
        }
	}
}
