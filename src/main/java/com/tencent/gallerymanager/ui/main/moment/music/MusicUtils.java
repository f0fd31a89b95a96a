/*
 * Holds the fixed music category tables and helpers built on them. The helpers give the local
 * music directories, map raw category names or JSON category arrays to category keys, and turn a
 * stored MusicItem into a MomentMusicWrapper.
 */
package com.tencent.gallerymanager.ui.main.moment.music;

import android.text.TextUtils;

import com.tencent.gallerymanager.model.MomentMusicInfo;
import com.tencent.gallerymanager.model.MomentMusicWrapper;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.ui.main.moment.music.MusicItem;
import com.tencent.gallerymanager.util.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class MusicUtils {

    /**
     * 分类
     */
    public static  final String[] CATEGORY_DISPLAY_NAMES = {"推荐", "纯音", "卡点", "旅行", "小清新", "国风"};

    /**
     * The three category arrays hold the same six entries in the same order, and normalizeCategory
     * relies on their indexes lining up.
     */
    public final static String[] CATEGORY_LABELS = {"推荐", "纯音", "卡点", "旅行", "小清新", "国风"};

    public final static String[] CATEGORY_KEYS = {"推荐", "纯音", "卡点", "旅行", "小清新", "国风"};

    public final static String[] NAME_SEPARATORS = {"_", "-"};

    /**
     * Both directories sit under the app data directory and end with a separator, so a file name
     * can be appended directly.
     */
    public static String getMusicDir(boolean isTME) {
        if (isTME) {
            return FileUtils.getAppDataDir() + "TMEMusic" + File.separator;
        } else {
            return FileUtils.getAppDataDir() + "MomentMusic" + File.separator;
        }
    }

    public static int indexOfCategory(String key) {
        List<String> keys = Arrays.asList(CATEGORY_KEYS);
        // A null or unknown key gets keys.size(), which is 6, so it sorts after every known
        // category; "旅行" gives 3.
        return keys.contains(key) ? Arrays.asList(CATEGORY_KEYS).indexOf(key) : keys.size();
    }

    public static String normalizeCategory(String name) {
        if (TextUtils.isEmpty(name)) return "";
        for (int i = 0; i < CATEGORY_DISPLAY_NAMES.length; i++) {
            if (TextUtils.equals(CATEGORY_DISPLAY_NAMES[i], name))
                return CATEGORY_KEYS[i];
            if (name.contains(CATEGORY_LABELS[i])) return CATEGORY_KEYS[i];
            // The separator check runs inside the first pass. So any name containing _ or - that
            // neither equals the first display name nor contains the first label returns its last
            // slice: "a_b" gives "b".
            for (String sep : NAME_SEPARATORS) {
                if (!TextUtils.isEmpty(sep) && name.contains(sep)) {
                    String[] slices = name.split(sep);
                    if (slices != null && slices.length > 0) {
                        return slices[slices.length - 1];
                    }
                }
            }
        }
        return name;
    }

    public static MomentMusicWrapper toMusicItem(MusicItem musicItem) {
        if (musicItem == null) {
            return null;
        }
        MomentMusicWrapper wrapperInfo = new MomentMusicWrapper();
        // Fields are carried across under other names: title gets the image URL, path the item
        // URL, previewUrl the name plus extension, title and author the category key and label,
        // and coverUrl the first artist.
        wrapperInfo.title = musicItem.imageUrl;
        MomentMusicInfo musicInfo = new MomentMusicInfo();
        musicInfo.type = -3;
        musicInfo.name = musicItem.name;
        musicInfo.path = musicItem.url;
        musicInfo.previewUrl = musicItem.name + "." + musicItem.fileExtension;
        // fileUrl is the TME directory plus the bare name, without the extension.
        musicInfo.fileUrl = getMusicDir(true) + musicInfo.name;
        // md5 starts as the item id and is replaced below by the file's hash when the file at
        // fileUrl exists.
        musicInfo.musicId = musicInfo.md5 = musicItem.itemId;
        musicInfo.title = musicItem.categoryKey;
        musicInfo.author = musicItem.categoryLabel;
        musicInfo.startTime = musicItem.auditionBegin;
        musicInfo.endTime = musicItem.auditionEnd;
        String artist = "";
        if (musicItem.artists != null && !musicItem.artists.isEmpty()) {
            artist = musicItem.artists.get(0);
        }
        if (TextUtils.isEmpty(artist)) {
            artist = "未知";
        }
        musicInfo.coverUrl = artist;
        File musicFile = new File(musicInfo.fileUrl);
        if (musicFile.exists()) {
            musicInfo.md5 = FileHashUtil.getFileMd5(musicFile);
        }
        wrapperInfo.musicInfo = musicInfo;
        return wrapperInfo;
    }

    public static String categoryFromJson(JSONArray cateNameArray) {
        // Checks the array's JSON text in a fixed order, and the first match wins: ["纯音乐","古风"]
        // gives "纯音". A null array or no match gives "更多".
        if (cateNameArray == null) return "更多";
        String cateString = cateNameArray.toString();
        if (cateString.contains("亲子")) return "推荐";
        if (cateString.contains("纯音乐")) return "纯音";
        if (cateString.contains("卡点")) return "卡点";
        if (cateString.contains("旅行")) return "旅行";
        if (cateString.contains("小清新")) return "小清新";
        if (cateString.contains("中国风") || cateString.contains("古风")) return "国风";
        return "更多";
    }
}
