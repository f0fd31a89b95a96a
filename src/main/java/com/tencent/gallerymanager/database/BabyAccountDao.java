/*
 * Stores baby album accounts in a single BabyAccount SQLite table, mapping each BabyAccount to a
 * row keyed by its id through toContentValues and fromCursor. One shared instance comes from
 * getInstance. A static read-write lock makes writers exclude readers across every instance: reads
 * take the read lock, while saves, deletes and the single-field updates take the write lock.
 * saveAccount decides between update and insert by calling existsAccount while it holds the write
 * lock. The update methods each set modify_time to the current time, whereas saveAccount writes
 * whatever modifyTime the account already carries.
 */
package com.tencent.gallerymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 宝宝相册帐号数据库
 */

public class BabyAccountDao {

    /**
     * Written once inside the synchronized block of getInstance; volatile makes the finished
     * object visible to threads that read the field without taking that monitor.
     */
    private static volatile BabyAccountDao instance;
    /**
     * Stays null when the helper yields no database; most public methods test this first and
     * return null, false or an empty result instead of querying.
     */
    private SQLiteDatabase database = null;
    /**
     * Static, so it is shared by every instance, including any built directly through the public
     * constructor.
     */
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public BabyAccountDao(Context context) {
        database = BabyAccountDbHelper.getDatabase(context);
    }

    /**
     * The column names here must match those read back in fromCursor. A null account yields null;
     * in saveAccount the following access to account.babyId then throws, and the catch makes the
     * save report false.
     */
    public static ContentValues toContentValues(BabyAccount account) {
        if (account != null) {
            ContentValues cv = new ContentValues();
            cv.put("id", account.babyId);
            cv.put("name", account.babyName);
            cv.put("gender", account.babyGender);
            cv.put("birthday", account.babyBirthday);
            cv.put("birthday_type", account.babyBirthdayType);
            cv.put("portrait", account.portrait);
            cv.put("create_time", account.createTime);
            cv.put("modify_time", account.modifyTime);
            return cv;
        }

        return null;
    }

    /**
     * Reads whatever row the cursor currently points at, so the caller must first move it onto a
     * row. Each column is located by name, so the query must select all eight columns, as the
     * select * queries here do.
     */
    private BabyAccount fromCursor(Cursor c) {
        if (c != null) {
            BabyAccount account = new BabyAccount();
            account.babyId = c.getInt(c.getColumnIndex("id"));
            account.babyName = c.getString(c.getColumnIndex("name"));
            account.babyGender = c.getInt(c.getColumnIndex("gender"));
            account.babyBirthday = c.getLong(c.getColumnIndex("birthday"));
            account.babyBirthdayType = c.getInt(c.getColumnIndex("birthday_type"));
            account.portrait = c.getString(c.getColumnIndex("portrait"));
            account.createTime = c.getLong(c.getColumnIndex("create_time"));
            account.modifyTime = c.getLong(c.getColumnIndex("modify_time"));

            return account;
        }
        return null;
    }

    /**
     * 获取单例
     *
     * @param context - 上下文
     * @return instance
     */
    public static BabyAccountDao getInstance(Context context) {
        // Double-checked locking: the outer test skips synchronisation once the instance exists,
        // and the inner test stops two threads that both saw null from building two objects.
        if (instance == null) {
            synchronized (BabyAccountDao.class) {
                if (instance == null) {
                    // Only the application context is kept, so the singleton does not retain the
                    // possibly shorter-lived context the caller passed in.
                    instance = new BabyAccountDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Every acquire in this class is paired with a release in a finally block, so an exception
     * inside a query or write cannot leave the lock held.
     */
    private void releaseReadLock() {
        lock.readLock().unlock();
    }

    private void acquireReadLock() {
        lock.readLock().lock();
    }

    private void releaseWriteLock() {
        lock.writeLock().unlock();
    }

    private void acquireWriteLock() {
        lock.writeLock().lock();
    }

    /**
     * 获取宝宝相册帐号信息
     *
     * @param accountId - 账号Id
     * @return 账号信息
     */
    public BabyAccount getAccount(int accountId) {
        // Looks up one row by id through a bound parameter; the id becomes text by concatenation,
        // so 7 is bound as "7". Returns the first row read, or null when no row matches, the
        // database is closed or the query throws.
        if (database == null) return null;
        Cursor c = null;
        try {
            String sql = String.format("select * from %s where %s=?", "BabyAccount",
                    "id");
            // The lock is taken inside the try, so the finally below releases it on every path,
            // including the early return from inside the loop.
            acquireReadLock();
            if (database.isOpen()) {
                c = database.rawQuery(sql, new String[]{accountId + ""});
            }
            if (c != null) {
                while (c.moveToNext()) {
                    BabyAccount item = fromCursor(c);
                    if (item != null) {
                        return item;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            releaseReadLock();
        }
        return null;
    }

    /**
     * Returns null rather than an empty list when the database is missing or closed, and otherwise
     * returns the rows newest first by create_time. If reading fails partway through, the rows
     * collected before the failure are still returned.
     */
    public ArrayList<BabyAccount> getAllAccounts() {
        if (database == null) return null;
        if (!database.isOpen()) {
            return null;
        }

        ArrayList<BabyAccount> dataList = new ArrayList<>();
        Cursor c = null;
        try {
            acquireReadLock();
            c = database.rawQuery("select * from BabyAccount order by create_time desc", null);
            if (c != null) {
                while (c.moveToNext()) {
                    BabyAccount account = fromCursor(c);
                    dataList.add(account);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            releaseReadLock();
        }
        return dataList;
    }

    /**
     * 获取所有可用账号信息
     * @return - 账号列表
     */
    public ArrayList<BabyAccount> getValidAccounts() {
        // Keeps only rows whose id is above zero, in no stated order. Unlike getAllAccounts it
        // does not test isOpen, so a closed database makes rawQuery throw, and the catch yields an
        // empty list.
        if (database == null) return null;
        ArrayList<BabyAccount> dataList = new ArrayList<>();
        Cursor c = null;
        try {
            acquireReadLock();
            c = database.rawQuery("select * from BabyAccount where id >?", new String[]{"0"});
            if (c != null) {
                while (c.moveToNext()) {
                    BabyAccount account = fromCursor(c);
                    dataList.add(account);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            releaseReadLock();
        }
        return dataList;
    }

    /**
     * 获取相册帐号数量
     *
     * @return 账号数量
     */
    public int getAccountCount() {
        // Counts rows by fetching every id and taking the cursor's size. It takes no lock and has
        // no null check, so a missing database raises an exception that the catch turns into 0.
        String sql = String.format("select %s from %s",
                "id",
                "BabyAccount"
        );
        Cursor c = null;
        try {
            c = database.rawQuery(sql, null);
            return c.getCount();
        } catch (Exception e) {
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 保存相册账号
     *
     * @param account - 相册账号
     * @return 是否保存成功
     */
    public boolean saveAccount(BabyAccount account) {
        // Insert-or-update keyed by babyId. The existence check and the write both run under the
        // write lock, so no other writer using this lock can add or remove the same id between
        // them. An update succeeds when at least one row changes. An insert succeeds when a row id
        // above zero comes back, because insert reports failure as -1.
        if (database == null) return false;
        boolean isSuc = false;
        try {
            acquireWriteLock();
            ContentValues cv = toContentValues(account);
            if (existsAccount(account.babyId)) {
                String whereArgs[] = new String[]{String.valueOf(account.babyId)};
                int row = database.update(
                        "BabyAccount",
                        cv,
                        "id=?",
                        whereArgs);

                if (row > 0) isSuc = true;
            } else {
                long rowid = database.insert("BabyAccount", null, cv);
                isSuc = rowid > 0;
                String info = "isSuc=" + isSuc;
            }
        } catch (Exception e) {
            e.printStackTrace();
            String info = e.getMessage();
        } finally {
            releaseWriteLock();
        }
        return isSuc;
    }

    /**
     * Takes no lock of its own; when saveAccount calls it, it runs inside that method's write
     * lock. Any query error is reported as "not found".
     */
    public boolean existsAccount(int accountId) {
        String sql = String.format("select %s from %s where %s = ?",
                "id",
                "BabyAccount",
                "id");
        Cursor c = null;
        try {
            c = database.rawQuery(sql, new String[]{accountId + ""});
            if (c.getCount() != 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 根据头像路径判断是否存在该头像
     *
     * @param path - 头像路径
     * @return 是否存在
     */
    public boolean existsPortrait(String path) {
        // Looks for an exact string match in the portrait column and returns true when at least
        // one account uses that path; a query error is reported as false.
        String sql = String.format("select %s from %s where %s = ?",
                "portrait",
                "BabyAccount",
                "portrait");
        Cursor c = null;
        try {
            c = database.rawQuery(sql, new String[]{path});
            if (c.getCount() != 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }


    /**
     * 删除宝宝相册账号
     *
     * @param accountId - 宝宝相册帐号ID
     * @return 是否删除成功
     */
    public boolean deleteAccount(int accountId) {
        // Tests isOpen only after taking the write lock, so the finally still releases the lock on
        // that early return. Returns true only when at least one row with the id was removed.
        if (database == null) return false;
        boolean isSuc = false;
        try {
            acquireWriteLock();
            if (!database.isOpen()) {
                return false;
            }
            String[] whereArgs = new String[]{accountId + ""};
            int row = database.delete(
                    "BabyAccount",
                    "id=?",
                    whereArgs);
            if (row > 0) {
                isSuc = true;
            }
        } catch (Exception e1) {
            return false;
        } finally {
            releaseWriteLock();
        }
        return isSuc;
    }


    /**
     * 根据账号ID修改出生日期
     *
     * @param accountId - 账号ID
     * @param birthday  - 出生日期
     * @return 是否修改成功
     */
    public boolean updateBirthday(long birthday, int birthdayType, int accountId) {
        // Writes the birthday, its type and the current time as modify_time for one id, and
        // returns false when no row has that id or the update throws. The id is the last
        // parameter, after birthday and birthdayType.
        if (database == null) return false;
        boolean isSuc = false;
        try {
            acquireWriteLock();
            ContentValues cv = new ContentValues();
            cv.put("birthday", birthday);
            cv.put("birthday_type", birthdayType);
            cv.put("modify_time", System.currentTimeMillis());
            String whereArgs[] = new String[]{String.valueOf(accountId)};
            int row = database.update(
                    "BabyAccount",
                    cv,
                    "id=?",
                    whereArgs);

            if (row > 0) isSuc = true;
        } catch (Exception e) {
            return false;
        } finally {
            releaseWriteLock();
        }
        return isSuc;
    }


    /**
     * 根据账号ID修改宝宝性别
     *
     * @param accountId - 宝宝帐号ID
     * @param gender    - 性别
     * @return 是否修改成功
     */
    public boolean updateGender(int gender, int accountId) {
        // Follows the same pattern as updateBirthday, changing only gender and modify_time for the
        // given id.
        if (database == null) return false;
        boolean isSuc = false;
        try {
            acquireWriteLock();
            ContentValues cv = new ContentValues();
            cv.put("gender", gender);
            cv.put("modify_time", System.currentTimeMillis());
            String whereArgs[] = new String[]{String.valueOf(accountId)};
            int row = database.update(
                    "BabyAccount",
                    cv,
                    "id=?",
                    whereArgs);

            if (row > 0) isSuc = true;
        } catch (Exception e) {
            return false;
        } finally {
            releaseWriteLock();
        }
        return isSuc;
    }

    /**
     * 根据账号ID修改宝宝姓名
     *
     * @param name      - 宝宝名称
     * @param accountId - 宝宝账号ID
     * @return - 修改结果
     */
    public boolean updateName(String name, int accountId) {
        // Follows the same pattern as updateBirthday, changing only name and modify_time; the
        // result is false when no row has that id.
        if (database == null) return false;
        boolean isSuc = false;
        try {
            acquireWriteLock();
            ContentValues cv = new ContentValues();
            cv.put("name", name);
            cv.put("modify_time", System.currentTimeMillis());
            String whereArgs[] = new String[]{String.valueOf(accountId)};
            int row = database.update(
                    "BabyAccount",
                    cv,
                    "id=?",
                    whereArgs);

            if (row > 0) isSuc = true;
        } catch (Exception e) {
            return false;
        } finally {
            releaseWriteLock();
        }
        return isSuc;
    }

    /**
     * 根据账号ID修改宝宝照片
     *
     * @param photo     - 宝宝照片路径
     * @param accountId - 宝宝账号ID
     * @return - 修改结果
     */
    public boolean updatePortrait(String photo, int accountId) {
        // Changes only portrait and modify_time; the stored path is what existsPortrait later
        // matches exactly.
        if (database == null) return false;
        boolean isSuc = false;
        try {
            acquireWriteLock();
            ContentValues cv = new ContentValues();
            cv.put("portrait", photo);
            cv.put("modify_time", System.currentTimeMillis());
            String whereArgs[] = new String[]{String.valueOf(accountId)};
            int row = database.update(
                    "BabyAccount",
                    cv,
                    "id=?",
                    whereArgs);

            if (row > 0) isSuc = true;
        } catch (Exception e) {
            return false;
        } finally {
            releaseWriteLock();
        }
        return isSuc;
    }
}
