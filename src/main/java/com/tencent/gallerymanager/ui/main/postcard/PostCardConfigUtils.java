/*
 * Stores a serialized PostCardConfig in the app's external files directory and answers questions
 * from it: which signatures to show, which item matches a date key, and whether the home card may
 * appear today. saveValGroupList writes the file and loadValGroupList reads it back.
 * findPostCardByDate and getSignList read the file again on each call rather than caching it.
 * isValGroupValid combines the date lookup with PostCardPrefs flags. Small clock helpers give date
 * keys, an evening window and a 24-hour check interval.
 */
package com.tencent.gallerymanager.ui.main.postcard;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.PostCardConfig;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model.PostCardItem;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model.PostCardSign;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.PrefsUtil;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostCardConfigUtils {

    /**
     * Builds a key without zero padding, so March 5 of year Y gives "Y-3-5". Calendar.MONTH is
     * zero-based, which is why 1 is added.
     */
    public static String getTodayDateKey() {
        Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        return year + "-" + month + "-" + day;
    }

    /**
     * Returns null when the file is missing, unreadable or does not hold a PostCardConfig. Every
     * exception is printed and swallowed.
     */
    public static PostCardConfig loadValGroupList() {
        ObjectInputStream objectInputStream = null;
        FileInputStream fileInputStream = null;
        PostCardConfig groupItems = null;
        try {
            File rootDir = AppContextHolder.appContext.getExternalFilesDir(null);
            fileInputStream = new FileInputStream(new File(rootDir, "val_group_list.txt"));
            objectInputStream = new ObjectInputStream(fileInputStream);
            groupItems = (PostCardConfig) objectInputStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the object stream also closes the file stream it wraps. The file stream is
            // closed directly only when the object stream was never built.
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return groupItems;
    }

    /**
     * 内部保存配置项
     *
     * @param config 配置项
     */
    public static void saveValGroupList(PostCardConfig config) {
        ObjectOutputStream objectOutputStream = null;
        try {
            File rootDir = AppContextHolder.appContext.getExternalFilesDir(null);
            File file = new File(rootDir, "val_group_list.txt");
            // Opening the FileOutputStream discards the previous contents first. A write that
            // fails midway can leave a partial file, which loadValGroupList then reports as null.
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(file));
            objectOutputStream.writeObject(config);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A signature array saved in prefs under "last_post_card_sign" takes priority. Only when that
     * key yields no array does this fall back to the mSignList of the saved config.
     */
    public static ArrayList<PostCardSign> getSignList() {
        PrefsUtil prefsUtil = PrefsUtil.getPrefs(AppContextHolder.appContext, "post_card_file_cache");
        JSONArray jsonArray = prefsUtil.getJsonArray("last_post_card_sign");
        ArrayList<PostCardSign> signList = new ArrayList<>(20);
        if (jsonArray == null) {
            PostCardConfig groupItems = loadValGroupList();
            if (groupItems != null) {
                signList = (ArrayList<PostCardSign>) groupItems.mSignList;
            }
            return signList;
        }

        try {
            // A malformed element stops the loop, but the signatures parsed before it are still
            // returned.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                PostCardSign postCardSign = new PostCardSign();
                postCardSign.mSign = jsonObject.optString("signature");
                signList.add(postCardSign);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return signList;
    }

    public static boolean isValGroupValid() {
        File rootDir = AppContextHolder.appContext.getExternalFilesDir(null);
        File valGroupConfig = new File(rootDir, "val_group_list.txt");
        boolean isOk = false;

        // The checks short-circuit in order, so the date lookup runs only after the pref flags and
        // the file-existence check pass. That lookup deserializes the file and may write a pref.
        if (PostCardPrefs.isHomeAlertEnabled()
            && valGroupConfig.exists()
            && !PostCardPrefs.isHomeCardShown()
            && PostCardConfigUtils.findPostCardByDate(PostCardConfigUtils.getTodayDateKey()) != null) {
            // 设置了提醒，配置文件存在，没有显示过，找到了日期查询
            isOk = true;
        }
        return isOk;
    }

    public static boolean isEveningTime() {
        Calendar calendar = Calendar.getInstance();
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // True only for hours 21 and 22, that is from 21:00 to 22:59 local time.
        return hour > 20 && hour < 23;
    }

    public static boolean isCheckIntervalExpired() {
        long lastCHeckPostCardConfigTime = PrefStore.getInstance().readLong("L_P_C_P_C_C", 0L);
        // True once more than 86,400,000 ms (24 hours) have passed since the stored time. An unset
        // value of 0 makes it true at once.
        return (System.currentTimeMillis() - lastCHeckPostCardConfigTime > 24 * 60 * 60 * 1000);
    }

    /**
     * 生成今天的日期key
     */
    public static String getTodayDatePadded() {
        Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        String daySrt = Integer.toString(day);
        String monthSrt = Integer.toString(month);

        if (day < 10) {
            daySrt = "0" + day;
        }
        if (month < 10) {
            monthSrt = "0" + month;
        }
        return year + "-" + monthSrt + "-" + daySrt;
    }

    /**
     * 根据日期查找配置项
     */
    public static PostCardItem findPostCardByDate(String targetDateKey) {
        PostCardConfig groupItems = loadValGroupList();
        if (targetDateKey == null) {
            return null;
        }
        // Only configs with mIsPush set are searched. The first item whose mDate equals the key
        // exactly wins, so a padded and an unpadded key match different mDate formats.
        if (groupItems != null && groupItems.mIsPush) {
            List<PostCardItem> mPostCardConfigParamList = groupItems.mPostCardConfigParamList;
            PrefsUtil prefsUtil = PrefsUtil.getPrefs(AppContextHolder.appContext, "post_card_file_cache");
            if (CollectionUtils.isCollectionEmpty(mPostCardConfigParamList)) {
                return null;
            }
            for (PostCardItem item : mPostCardConfigParamList) {
                if (targetDateKey.equals(item.mDate)) {
                    // Each successful lookup also stores the item under "last_post_card_content".
                    // This includes lookups made by isValGroupValid.
                    prefsUtil.putObject("last_post_card_content", item);
                    return item;
                }
            }
        }
        return null;
    }
}
