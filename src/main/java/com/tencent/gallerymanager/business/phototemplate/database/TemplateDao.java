/*
 * Stores photo templates in the TemplateInfo table of the shared template database, one row per
 * template keyed by templateId. toContentValues flattens a TemplateInfo into columns, serializing
 * size, content rect, border parts, stickers, portraits, extended info, tags and category ids to
 * strings, and fromCursor rebuilds the object through its setters. getAllTemplates and
 * getActiveTemplate hold the class-wide read lock. applyBatch holds the write lock around a single
 * transaction that commits only when every add and delete succeeds. Templates inserted outside a
 * reset get state 1, and getActiveTemplate returns the first row carrying that value.
 */
package com.tencent.gallerymanager.business.phototemplate.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TemplateDao {
    /**
     * The handle returned by TemplateDatabaseHelper.getDatabase, the same one StickerDao uses; it
     * is null when opening failed.
     */
    private SQLiteDatabase database = null;
    private static volatile TemplateDao instance;
    /**
     * Static and separate from StickerDao's lock, so it orders access only among TemplateDao
     * callers.
     */
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public TemplateDao(Context context)
    {
        this.database = TemplateDatabaseHelper.getDatabase(context);
    }

    /**
     * Returns null for a null template. state is always written as 0 and state_time takes the
     * template's label; applyBatch overrides both for inserts. When border is null the border
     * columns are left out, so an insert stores NULL there and an update keeps the stored border.
     */
    public static ContentValues toContentValues(TemplateInfo template)
    {
        ContentValues values = null;
        if (null != template)
        {
            values = new ContentValues();
            values.put("id", template.templateId);
            values.put("type", template.templateType);
            values.put("username", template.username);
            values.put("build_no", template.buildNo);
            values.put("index_no", template.index);
            values.put("desc", template.description);
            values.put("profile_url", template.profileUrl);
            values.put("preview_url", template.previewUrl);
            values.put("filter_type", template.filterType);
            values.put("size", template.getSizeJson().toString());
            values.put("content_rect", template.getContentRectJson().toString());
            if (template.border != null)
            {
                values.put("border_id", template.border.borderId);
                values.put("border_parts", template.border.toJson().toString());
            }
            values.put("stickers", template.getStickersJson().toString());
            values.put("portraits", template.getPortraits().toString());
            values.put("extendedInfo", template.getExtendedInfo().toString());
            values.put("template_tags", template.getTagsJson().toString());
            values.put("state", 0);
            values.put("state_time", template.label);
            values.put("category_ids", template.getCategoryIds().toString());
        }
        return values;
    }

    /**
     * Reverses toContentValues for the current cursor row: the state column becomes the source
     * type and state_time becomes the label. Each serialized column goes through its matching
     * setter to be parsed.
     */
    private TemplateInfo fromCursor(Cursor cursor)
    {
        TemplateInfo info = null;
        if (null != cursor)
        {
            info = new TemplateInfo();
            info.templateId = cursor.getLong(cursor.getColumnIndex("id"));
            info.templateType = cursor.getInt(cursor.getColumnIndex("type"));
            info.username = cursor.getString(cursor.getColumnIndex("username"));
            info.buildNo = cursor.getInt(cursor.getColumnIndex("build_no"));
            info.index = cursor.getInt(cursor.getColumnIndex("index_no"));
            info.description = cursor.getString(cursor.getColumnIndex("desc"));
            info.profileUrl = cursor.getString(cursor.getColumnIndex("profile_url"));
            info.previewUrl = cursor.getString(cursor.getColumnIndex("preview_url"));
            info.filterType = cursor.getInt(cursor.getColumnIndex("filter_type"));
            info.setSizeFromString(cursor.getString(cursor.getColumnIndex("size")));
            info.setStickersFromString(cursor.getString(cursor.getColumnIndex("stickers")));
            info.setBorderFromString(cursor.getLong(cursor.getColumnIndex("border_id")),
                    cursor.getString(cursor.getColumnIndex("border_parts")));
            info.setContentRectFromString(cursor.getString(cursor.getColumnIndex("content_rect")));
            info.setPortraits(cursor.getString(cursor.getColumnIndex("portraits")));
            info.setExtendedInfo(cursor.getString(cursor.getColumnIndex("extendedInfo")));
            info.setTags(cursor.getString(cursor.getColumnIndex("template_tags")));
            info.setSourceType(cursor.getInt(cursor.getColumnIndex("state")));
            info.setLabel(cursor.getString(cursor.getColumnIndex("state_time")));
            info.setCategoryIds(cursor.getString(cursor.getColumnIndex("category_ids")));
        }
        return info;
    }

    /**
     * Double-checked locking on the volatile field builds one instance, built from the application
     * context rather than the caller's.
     */
    public static TemplateDao getInstance(Context context)
    {
        if (null == instance) {
            synchronized (TemplateDao.class) {
                if (null == instance) {
                    instance = new TemplateDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns false for a missing id and also when the query throws, so a failed lookup makes
     * applyBatch insert an add and count a delete as done.
     */
    private boolean exists(long id)
    {
        boolean bCheck = false;
        String sql = String.format("select %s from %s where %s = ?", "id", "TemplateInfo", "id");
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(sql, new String[]{id + ""});
            bCheck = cursor.getCount() != 0;
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (null != cursor) {
                cursor.close();
            }
        }
        return bCheck;
    }

    private void unlockRead()
    {
        lock.readLock().unlock();
    }

    private void lockRead()
    {
        lock.readLock().lock();
    }

    private void unlockWrite()
    {
        lock.writeLock().unlock();
    }

    private void lockWrite()
    {
        lock.writeLock().lock();
    }

    /**
     * Returns rows in ascending index_no order. The list is empty when the database is null or
     * closed, and it holds the rows read so far if reading throws.
     */
    public List<TemplateInfo> getAllTemplates()
    {
        List<TemplateInfo> template = new ArrayList<>();
        if (null == database)
        {
            return template;
        }
        String sql = String.format("select * from %s order by %s asc", "TemplateInfo", "index_no");
        Cursor cursor = null;
        try
        {
            lockRead();
            if (database.isOpen())
            {
                cursor = database.rawQuery(sql, new String[0]);
            }
            if (null != cursor)
            {
                while (cursor.moveToNext())
                {
                    TemplateInfo templateInfo = fromCursor(cursor);
                    if (templateInfo != null)
                    {
                        template.add(templateInfo);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
            unlockRead();
        }
        return template;
    }

    /**
     * Selects rows whose state is 1 and returns the first one the query yields. It returns null
     * when there is none, when the database is closed, or when the query throws.
     */
    public TemplateInfo getActiveTemplate()
    {
        String sql = String.format("select * from %s where %s =?", "TemplateInfo", "state");
        Cursor cursor = null;
        try
        {
            lockRead();
            if (database.isOpen())
            {
                cursor = database.rawQuery(sql, new String[]{String.valueOf(1)});
            }
            if (null == cursor
                    || cursor.getCount() == 0
                    || !cursor.moveToFirst())
            {
                // Returning from inside try still runs finally, which closes the cursor and
                // releases the read lock.
                return null;
            }
            return fromCursor(cursor);
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
            unlockRead();
        }
    }

    /**
     * Returns true only when the transaction commits. Entries are not null-checked and items have
     * no catch of their own, so a null entry or any exception aborts the whole batch through the
     * outer catch. That catch returns false after finally has rolled back the transaction and
     * released the lock. isReset decides whether new rows get state 1.
     */
    public boolean applyBatch(List<TemplateInfo> addDatas, List<TemplateInfo> deleteDatas, boolean isReset)
    {
        if ((addDatas == null || addDatas.isEmpty())
                && (deleteDatas == null || deleteDatas.isEmpty()))
        {
            return false;
        }

        if (null == database)
        {
            return false;
        }

        boolean resultAll = false;

        try
        {
            lockWrite();
            database.beginTransaction();

            // One timestamp serves the whole batch, so every row inserted by this call gets the
            // same state_time.
            long updateTime = System.currentTimeMillis();

            int sucSize = 0;
            if (addDatas != null
                    && !addDatas.isEmpty())
            {
                boolean hasNew = false;
                for (TemplateInfo info : addDatas)
                {
                    boolean isSuc;
                    ContentValues values = toContentValues(info);
                    if (exists(info.templateId))
                    {
                        String[] whereArgs = new String[1];
                        whereArgs[0] = String.valueOf(info.templateId);
                        // Matches the state 0 that toContentValues writes, so after an update the
                        // caller's object agrees with the row, even if that row had state 1
                        // before.
                        info.setSourceType(0);
                        long lResult = database.update("TemplateInfo", values, "id=?", whereArgs);
                        isSuc = lResult > 0;
                        if (isSuc)
                        {
                            sucSize++;
                        }
                        String log = "templateID=" + info.templateId + " update isSuc=" + isSuc;
                    }
                    else
                    {
                        // outside a reset, newly inserted templates are stored with state 1
                        hasNew = !isReset;
                        if (hasNew)
                        {
                            values.put("state", 1);
                            info.setSourceType(1);
                            info.setLabel(String.valueOf(updateTime));
                        }
                        // Written on every insert, reset or not, replacing the label value that
                        // toContentValues put there; only the non-reset path also copies it into
                        // the object's label. Example: with isReset false and a new id, the row
                        // gets state 1 and state_time equal to updateTime, and the passed object
                        // gets source type 1 and the same label.
                        values.put("state_time", String.valueOf(updateTime));
                        long lResult = database.insert("TemplateInfo", null, values);
                        isSuc = lResult > 0;
                        if (isSuc)
                        {
                            sucSize++;
                        }
                        String log = "templateID=" + info.templateId + " insert isSuc=" + isSuc;
                    }
                }
            }

            if (deleteDatas != null && !deleteDatas.isEmpty())
            {
                for (TemplateInfo info : deleteDatas)
                {
                    if (exists(info.templateId))
                    {
                        int iResult = database.delete("TemplateInfo", "id=?", new String[]{info.templateId + ""});
                        boolean isSuc = iResult > 0;
                        if (isSuc)
                        {
                            sucSize++;
                        }
                    }
                    else
                    {
                        // Deleting an id that is not stored counts as success, just like a row
                        // that was actually removed.
                        sucSize++;
                    }
                }
            }

            int addSize = addDatas == null ? 0 : addDatas.size();
            int delSize = deleteDatas == null ? 0 : deleteDatas.size();
            // Example: 2 adds and 1 delete where one update matches no row give sucSize 2 against
            // 3. The transaction is then left unmarked and every write in the batch is rolled
            // back.
            boolean isOK = sucSize == (addSize + delSize);
            if (isOK)
            {
                database.setTransactionSuccessful();
                resultAll = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            e.getMessage();
            return false;
        }
        finally
        {
            // endTransaction runs before the write lock is released, and the nested finally
            // releases the lock even if endTransaction throws.
            try
            {
                database.endTransaction();
            }
            finally
            {
                unlockWrite();
            }
        }
        return resultAll;
    }
}
