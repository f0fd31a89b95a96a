package com.tencent.gallerymanager.wechatsync;

import android.os.Environment;

import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaTag;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.PrefStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Walks the WeChat media folders (tencent/MicroMsg/WeiXin, also under the 999 clone profile) and
 * lists their photos and videos. A folder counts as changed when its modification time differs
 * from the one stored by the previous scan; only changed folders are listed, or every folder on
 * a full scan.
 */
public class WeChatMediaScanner {
    private static final String[] WECHAT_DIRS = {"tencent/MicroMsg/WeiXin", "999/tencent/MicroMsg/WeiXin"};
    private static final String KEY_PREFIX = "W_M_S_DIR_TIME_";

    private final HashSet<String> changedFolders = new HashSet<>();

    /**
     * @param full list every media file, changed or not (the caller has no cached list)
     * @return one tag per media file: name is the absolute path, value its file type
     */
    public ArrayList<WxMediaTag> scan(boolean full) {
        changedFolders.clear();
        ArrayList<WxMediaTag> result = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        for (String dir : WECHAT_DIRS) {
            scanFolder(new File(root, dir), full, result);
        }
        return result;
    }

    /** Absolute paths of the folders found changed by the last scan. */
    public HashSet<String> getChangedFolders() {
        return changedFolders;
    }

    private void scanFolder(File folder, boolean full, ArrayList<WxMediaTag> result) {
        if (folder == null || !folder.isDirectory()) {
            return;
        }
        String path = folder.getAbsolutePath();
        long modified = folder.lastModified();
        boolean changed = PrefStore.getInstance().getLong(KEY_PREFIX + path, 0L) != modified;
        if (changed) {
            changedFolders.add(path);
            PrefStore.getInstance().putLong(KEY_PREFIX + path, modified);
        }
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanFolder(file, full, result);
            } else if (changed || full) {
                int fileType = ImageInfoUtils.getFileTypeFromName(file.getAbsolutePath());
                if (fileType >= 0) {
                    WxMediaTag tag = new WxMediaTag();
                    tag.name = file.getAbsolutePath();
                    tag.value = fileType;
                    result.add(tag);
                }
            }
        }
    }
}
