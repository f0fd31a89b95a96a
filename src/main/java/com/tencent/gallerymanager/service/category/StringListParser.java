/*
 * Parses comma-separated integer lists, semicolon-separated TagInfo records and a leading long
 * value from strings. It also compares two long preference values to tell whether a newer value
 * has been stored since the last one marked as seen.
 */
package com.tencent.gallerymanager.service.category;

import android.text.TextUtils;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.model.TagInfo;

import java.util.ArrayList;
import java.util.List;

public class StringListParser {
    public static ArrayList<Integer> parseIntList(String value){
        if(!TextUtils.isEmpty(value)){
            // Empty tokens are skipped, so "3,,5" gives [3, 5]. A non-numeric token throws
            // NumberFormatException to the caller, since nothing here catches it. Null or empty
            // input returns null, not an empty list.
            String[] ts = value.split(",");
            if (ts != null && ts.length > 0) {
                ArrayList<Integer> typeList = new ArrayList<>(ts.length);
                for (String i : ts) {
                    if (!TextUtils.isEmpty(i)){
                        typeList.add(Integer.parseInt(i));
                    }
                }
                return typeList;
            }
        }
        return null;
    }

    public static boolean isRewardVideoUpdated(){
        // Both values default to 0. After markRewardVideoSeen copies the first into the second
        // this returns false until the first value grows again.
        return PrefStore.getInstance().getLong("C_C_R_V_N", 0) > PrefStore.getInstance().getLong("C_C_R_V_L", 0);
    }

    public static void markRewardVideoSeen(){
        long c = PrefStore.getInstance().getLong("C_C_R_V_N", 0);
        PrefStore.getInstance().putLongValue("C_C_R_V_L", c);
    }

    /**
     * Null or empty input returns null. Otherwise the result is a list that may be empty.
     */
    public static ArrayList<TagInfo> parseRecords(List<String> record){
        ArrayList<TagInfo> records = null;
        if (record != null && record.size() > 0){
            records = new ArrayList<>();
            for (String s : record){
                if (!TextUtils.isEmpty(s)){
                    try {
                        TagInfo info = new TagInfo();
                        String[] vs = s.split(";");
                        // Fields are taken in the order code;title;value;tag. For example
                        // "7;a;b;c" gives code 7 and tag "c", while records with fewer than four
                        // fields are dropped and extra fields are ignored. A parse failure is
                        // caught per record, so one bad entry does not lose the others.
                        if (vs != null && vs.length >= 4){
                            info.code = Integer.parseInt(vs[0]);
                            info.title = vs[1];
                            info.value = vs[2];
                            info.tag = vs[3];
                            records.add(info);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return records;
    }

    /**
     * Only the first element is read. A null or empty list, an empty first string or unparseable
     * text all return 0, the same as a stored zero.
     */
    public static long parseFirstLong(List<String> value){
        if (value != null && value.size() > 0) {
            String s = value.get(0);
            if (!TextUtils.isEmpty(s)) {
                try {
                    return Long.parseLong(s);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
}
