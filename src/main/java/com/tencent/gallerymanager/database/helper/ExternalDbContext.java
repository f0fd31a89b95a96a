/*
 * Context wrapper that points database files at a ".ndfsc" folder under the app's internal files
 * directory, so a helper built on it opens its databases there. getDatabasePath creates the
 * directory and an empty file when needed. It returns null when external storage is not mounted or
 * the file can't be made. Both openOrCreateDatabase overrides open that path directly and pass no
 * factory or error handler, whatever the caller gave.
 */
package com.tencent.gallerymanager.database.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.io.IOException;

public class ExternalDbContext extends ContextWrapper {

    public ExternalDbContext(Context base) {
        super(base);
    }


    /**
     * rootPath starts as null, so the branch always runs. The path is rebuilt and the directory
     * checked on every call, and AppContextHolder.context must already be set.
     */
    public static String getDbDirectory() {
        String rootPath = null;

        if (TextUtils.isEmpty(rootPath)) {
            rootPath = AppContextHolder.context.getFilesDir().getAbsolutePath() + "/.ndfsc";
            boolean isSuccess = ensureDirectory(rootPath);
            String logmsg = "makeDBPath isSuccess = " + isSuccess;
        }
        return rootPath;
    }

    /**
     * Returns true only when the path ends up as an existing directory. A regular file in its
     * place is deleted first so that mkdirs can create the directory, along with any missing
     * parents.
     */
    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        if (dir.exists()) {
            if (dir.isDirectory()) {
                return true;
            } else {
                dir.delete();
            }
        }
        dir.mkdirs();
        if (dir.exists() && dir.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public File getDatabasePath(String name) {
        // The check is on external storage state, even though the folder is under internal
        // storage. When storage is not mounted, the caller gets null.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }
        String fullPath = getDbDirectory() + "/" + name;
        String logMsg = "getDatabasePath " + fullPath;
        File ret = new File(fullPath);
        boolean isSuccess = false;
        // createNewFile leaves a zero-length file, which SQLite opens as an empty new database.
        if (!ret.exists()) {
            try {
                isSuccess = ret.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            isSuccess = true;
        }
        return isSuccess ? ret : null;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

}
