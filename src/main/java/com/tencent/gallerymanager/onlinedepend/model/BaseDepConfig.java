/*
 * Tracks two descriptions of a module's downloadable files: a working config for files in use, and
 * an update config for files staged under the module's update directory. Each config is stored
 * with Java serialization in the app's private files directory and loaded lazily. The working
 * config falls back to database records when its file is absent. parseJson builds the update
 * config from server JSON and writeUpdate saves it. needUpdate verifies the staged files' MD5s and
 * compares versions, and update moves the staged files into their working locations and promotes
 * the update config to working. Subclasses must set mModule and both file names before any call.
 */
package com.tencent.gallerymanager.onlinedepend.model;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.database.ImageRecordStore;
import com.tencent.gallerymanager.model.KeyInfo;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.FileUtils;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseDepConfig {

    private static final String TAG = "BaseDepConfig";

    /**
     * Working location for .so entries. These are stored flat here under mName, while other
     * working entries keep mPath under the module directory.
     */
    private static final String SO_PATH = FileUtils.getAppDataDir() + "files" + File.separator + "lib";

    public String mModule;
    /**
     * Names of the serialized config files inside the app's files directory, set by subclass
     * constructors.
     */
    String mWorkConfigFileName;
    String mUpdateConfigFileName;

    /**
     * Cached configs. A null value means not yet loaded, or for the update config, already
     * consumed by update().
     */
    private OnlineDependConfig mWorkConfig;
    private OnlineDependConfig mUpdateConfig;

    /**
     * Builds a working config from database records, one file entry per record: title becomes the
     * name, description the MD5, and uniqueKey the path. The module comes from the first record
     * and the version is fixed at 1. A null or empty list gives null.
     */
    private OnlineDependConfig convertFromDb(ArrayList<KeyInfo> keyInfos) {
        if (CollectionUtils.isCollectionEmpty(keyInfos))
            return null;
        OnlineDependConfig config = new OnlineDependConfig();
        config.mVersion = 1;
        config.mModule = keyInfos.get(0).name;
        config.mFileList = new ArrayList<>();
        for (KeyInfo keyInfo : keyInfos) {
            OnlineDependFileInfo fileInfo = new OnlineDependFileInfo();
            fileInfo.mName = keyInfo.title;
            fileInfo.mMD5 = keyInfo.description;
            fileInfo.mPath = keyInfo.uniqueKey;
            config.mFileList.add(fileInfo);
        }
        return config;
    }

    /**
     * True only when the entry has a path and an MD5, and the file it resolves to exists with that
     * MD5 (compared case-insensitively). A path rejected by getFilePath resolves to an empty name
     * that does not exist, so it fails here.
     */
    private boolean checkFile(OnlineDependFileInfo fileInfo, boolean isUpdateDir) {
        if (TextUtils.isEmpty(fileInfo.mPath) || TextUtils.isEmpty(fileInfo.mMD5))
            return false;

        File file = new File(getFilePath(fileInfo, isUpdateDir));
        if (!file.exists())
            return false;

        String md5 = FileHashUtil.getFileMd5(file);
        if (!fileInfo.mMD5.equalsIgnoreCase(md5)) {
            String msg = "info md5:" + fileInfo.mMD5 + " file md5:" + md5;
            return false;
        }
        return true;
    }

    /**
     * Update copies always live under getUpdatePath by mPath. Working .so files go to SO_PATH by
     * mName, and other working files go under the module directory by mPath. Returns an empty
     * string for a null entry, or when the result would escape its base directory, as an mPath of
     * ../../x would.
     */
    private String getFilePath(OnlineDependFileInfo fileInfo, boolean isUpdateDir) {
        if (fileInfo == null)
            return "";

        String baseDir;
        String filePath;
        if (fileInfo.mPath.endsWith(".so")) {
            if (isUpdateDir) {
                baseDir = getUpdatePath();
                filePath = baseDir + File.separator + fileInfo.mPath;
            } else {
                baseDir = SO_PATH;
                filePath = baseDir + File.separator + fileInfo.mName;
            }
        } else {
            if (isUpdateDir) {
                baseDir = getUpdatePath();
                filePath = baseDir + File.separator + fileInfo.mPath;
            } else {
                baseDir = FileUtils.getAppDataDir() + mModule;
                filePath = baseDir + File.separator + fileInfo.mPath;
            }
        }
        if (!isInsideDir(baseDir, filePath))
            return "";
        return filePath;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The appended
     * separator stops a sibling such as lib2 from matching a base of lib, and the base itself does
     * not count as inside. Any I/O error counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String filePath) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * A missing file gives null. Any read or cast failure is printed and also gives null.
     */
    private OnlineDependConfig read(String configFileName) {
        File readFile = new File(AppContextHolder.sContext.getFilesDir().getAbsolutePath() + File.separator + configFileName);
        if (!readFile.exists()) {
            return null;
        }
        OnlineDependConfig readObject = null;
        FileInputStream fileIn = null;
        ObjectInputStream in = null;
        try {
            fileIn = AppContextHolder.sContext.openFileInput(configFileName);
            in = new ObjectInputStream(fileIn);
            readObject = (OnlineDependConfig) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            readObject = null;
        } finally {
            //退出
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return readObject;
    }

    /**
     * Overwrites the named file in private mode. Failures are only printed, so callers cannot tell
     * whether the config was saved.
     */
    private void write(String configName, OnlineDependConfig config) {
        FileOutputStream out = null;
        ObjectOutputStream oos = null;
        try {
            out = AppContextHolder.sContext.openFileOutput(configName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(out);
            oos.writeObject(config);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void writeWork() {
        write(mWorkConfigFileName, mWorkConfig);
    }

    /**
     * Relative form of SO_PATH; getSoDirAbs prefixes the app data directory to rebuild the full
     * path.
     */
    public static String getSoDir() {
        return "files" + File.separator + "lib";
    }

    public static String getSoDirAbs() {
        return FileUtils.getAppDataDir() + getSoDir();
    }

    /**
     * Checks every entry of a config against disk. A null config, a null or empty list, or any
     * single bad file gives false.
     */
    public boolean check(OnlineDependConfig config, boolean isUpdateDir) {
        if (config == null)
            return false;

        ArrayList<OnlineDependFileInfo> fileList = config.mFileList;
        if (CollectionUtils.isCollectionEmpty(fileList))
            return false;

        for (OnlineDependFileInfo info : fileList) {
            if (!checkFile(info, isUpdateDir))
                return false;
        }

        return true;
    }

    /**
     * Loads the update config from disk on first use; it stays null if no file exists.
     */
    public OnlineDependConfig getUpdate() {
        if (mUpdateConfig == null) {
            mUpdateConfig = read(mUpdateConfigFileName);
        }
        return mUpdateConfig;
    }

    public String getUpdatePath() {
        return FileUtils.getAppDataDir() + mModule + File.separator + "update";
    }

    /**
     * Loads the working config once: first from its serialized file, then from this module's
     * database records. Records are written back so the next load reads the file.
     */
    public OnlineDependConfig getWorking() {
        if (mWorkConfig == null) {
            mWorkConfig = read(mWorkConfigFileName);

            if (mWorkConfig == null) {
                ArrayList<KeyInfo> keyInfos = ImageRecordStore.getInstance(AppContextHolder.sContext).queryRecords(mModule);
                if (!CollectionUtils.isCollectionEmpty(keyInfos)) {
                    mWorkConfig = convertFromDb(keyInfos);
                    if (mWorkConfig != null) {
                        writeWork();
                    }
                }
            }
        }
        return mWorkConfig;
    }

    public String getZipPath() {
        return FileUtils.getAppDataDir() + mModule + File.separator + "zip" + File.separator;
    }

    /**
     * Requires a non-empty update file whose config loads and whose staged files all pass check.
     * It then reads mWorkConfig directly without loading it, so a working config not yet fetched
     * by getWorking counts as absent and the update wins. Otherwise project version is compared
     * first, then version. For example, work 3/5 against update 4/1 gives true, 4/2 against 4/3
     * gives true, and 4/3 against 4/3 gives false.
     */
    public boolean needUpdate() {
        File readFile = new File(AppContextHolder.sContext.getFilesDir().getAbsolutePath() + File.separator + mUpdateConfigFileName);
        if (!readFile.exists()) {
            return false;
        }

        if (readFile.length() < 1) {
            return false;
        }

        mUpdateConfig = getUpdate();
        if (mUpdateConfig == null) {
            return false;
        }

        if (!check(mUpdateConfig, true)) {
            return false;
        }


        if (mWorkConfig == null) {
            return true;
        } else if (mWorkConfig.mProjectVersion < mUpdateConfig.mProjectVersion) {
            return true;
        } else if (mWorkConfig.mVersion < mUpdateConfig.mVersion) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces the in-memory update config from server JSON without saving it; call writeUpdate to
     * persist it. Missing fields default to version 1, project version -1 and empty strings, and
     * each item's abstract field becomes its MD5. A parse failure restores the previous update
     * config, and empty input changes nothing.
     */
    public void parseJson(String configData) {
        if (TextUtils.isEmpty(configData))
            return;
        OnlineDependConfig previous = mUpdateConfig;
        mUpdateConfig = new OnlineDependConfig();
        try {
            JSONObject param = new JSONObject(configData);
            mUpdateConfig.mVersion = param.optInt("version", 1);
            mUpdateConfig.mProjectVersion = param.optInt("project_version", -1);
            mUpdateConfig.mModule = param.optString("module");
            mUpdateConfig.mUrl = param.optString("url");
            mUpdateConfig.mZipMD5 = param.optString("md5");
            JSONArray items = param.optJSONArray("items");
            ArrayList<OnlineDependFileInfo> fileList = new ArrayList<>();
            if (items != null && items.length() > 0) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    OnlineDependFileInfo fileInfo = new OnlineDependFileInfo();
                    fileInfo.mName = item.optString("name");
                    fileInfo.mPath = item.optString("path");
                    fileInfo.mMD5 = item.optString("abstract");
                    fileList.add(fileInfo);
                }
            }
            mUpdateConfig.mFileList = fileList;
        } catch (Exception e) {
            e.printStackTrace();
            mUpdateConfig = previous;
        }
    }

    public void writeUpdate() {
        write(mUpdateConfigFileName, mUpdateConfig);
    }

    /**
     * Synchronized so that two callers cannot move files at the same time. Returns false, with
     * both configs unchanged, when there is nothing to apply or any entry cannot be placed.
     */
    public synchronized boolean update() {
        if (mUpdateConfig == null)
            return false;

        ArrayList<OnlineDependFileInfo> fileInfos = mUpdateConfig.mFileList;
        if (CollectionUtils.isCollectionEmpty(fileInfos))
            return false;

        // First pass deletes every working copy whose MD5 differs from the new entry, so only
        // matching or missing files remain before anything is moved.
        for (OnlineDependFileInfo newInfo : fileInfos) {
            File oldFile = new File(getFilePath(newInfo, false));
            if (oldFile.exists()) {
                String oldMd5 = FileHashUtil.getFileMd5(oldFile);
                if (!newInfo.mMD5.equalsIgnoreCase(oldMd5)) {
                    oldFile.delete();
                }
            }
        }

        // Second pass moves each staged file onto its working location, creating parent
        // directories as needed. If nothing is staged for an entry, the working copy must already
        // match the MD5. An unresolvable path stops the update.
        for (OnlineDependFileInfo newInfo : fileInfos) {
            String newPath = getFilePath(newInfo, true);
            String oldPath = getFilePath(newInfo, false);
            if (TextUtils.isEmpty(newPath) || TextUtils.isEmpty(oldPath))
                return false;
            File newFile = new File(newPath);
            File oldFile = new File(oldPath);
            if (!newFile.exists()) {
                if (!oldFile.exists() || !newInfo.mMD5.equalsIgnoreCase(FileHashUtil.getFileMd5(oldFile)))
                    return false;
            } else {
                File dir = oldFile.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                if (!newFile.renameTo(oldFile))
                    return false;
            }
        }

        // Only after every entry is in place is the staged config file removed, and the update
        // promoted to working and saved.
        File updateFile = new File(AppContextHolder.sContext.getFilesDir() + File.separator + mUpdateConfigFileName);
        if (updateFile.exists())
            updateFile.delete();

        mWorkConfig = mUpdateConfig;
        mUpdateConfig = null;

        writeWork();

        return true;
    }

}
