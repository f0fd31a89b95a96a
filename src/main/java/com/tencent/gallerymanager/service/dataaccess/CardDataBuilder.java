/*
 * Builds the payloads a card view consumes. Each build method fills a HashMap of string keys,
 * flattens it with Base64Codec.joinMap using ';' between entries and '=' inside them, and passes
 * the result through encodeParams, which hands it to CipherUtil.encrypt with the app context.
 * buildCardResult also gathers up to three non-screenshot photo paths through putImagePaths and
 * putImagePath. The get...Texts methods produce title, subtitle and app text arrays, first from
 * PrefStore templates and then from string resources for any part left empty. No state is kept
 * between calls, and every method is static.
 */
package com.tencent.gallerymanager.service.dataaccess;

import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.net.device.CipherUtil;
import com.tencent.gallerymanager.service.dataaccess.ipc.CardResult;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.Base64Codec;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 创建结构化数据
 *
 */
public class CardDataBuilder {

    /**
     * Null or empty params give "" and CipherUtil.encrypt is not called; otherwise the value
     * CipherUtil.encrypt returns for params is passed back.
     */
    private static String encodeParams(String params) {
        String value = "";
        if (!TextUtils.isEmpty(params)) {
            value = CipherUtil.encrypt(AppContextHolder.context, params);
        }
        return value;
    }

    /**
     * 生成item视图的参数串
     */
    public static String buildItemQuery(int type, int id, String name) {
        // The map always holds four entries, with mmgr_view fixed to clydtl; type and id become
        // decimal text, so type 2 and id 15 are stored as "2" and "15".
        HashMap<String, String> map = new HashMap<>();
        map.put("mmgr_view", "clydtl");
        map.put("itemtype", String.valueOf(type));
        map.put("id", String.valueOf(id));
        map.put("name", name);
        // 使用";"编码
        String params = Base64Codec.joinMap(map, ";", "=");
        return encodeParams(params);
    }

    /**
     * Unlike buildItemQuery, an empty or null viewName short-circuits to "", so no map with an
     * empty mmgr_view value is ever joined or encrypted.
     */
    public static String buildViewQuery(String viewName) {
        if (!TextUtils.isEmpty(viewName)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("mmgr_view", viewName);
            // 使用";"编码
            String params = Base64Codec.joinMap(map, ";", "=");
            return encodeParams(params);
        }
        return "";
    }

    /**
     * type and date are stored unchanged under albumname and date; a null value goes into the map
     * as is, and joinMap decides how it is rendered.
     */
    public static String buildStoryQuery(String type, String date) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mmgr_view", "story");
        map.put("albumname", type);
        map.put("date", date);
        // 使用";"编码
        String params = Base64Codec.joinMap(map, ";", "=");
        return encodeParams(params);
    }

    public static CardResult buildCardResult(boolean isShowCard, boolean haveData, int type, int photoCount, String title, String subTitle, String tips, String jumpPath, ArrayList<ImageInfo>
            photoList) {
        // The CardResult takes the three flags directly; the map built below reaches it only as
        // the encrypted message.
        CardResult result = new CardResult(isShowCard, haveData, type);

        // Keys nest by flag: login is always present, hasdata is added only when isShowCard is
        // true, and the typeid, photocount, text and path keys only when both flags are true. For
        // example, isShowCard=true with haveData=false gives just login=1 and hasdata=0.
        HashMap<String, String> map = new HashMap<>();
        map.put("login", isShowCard ? "1" : "0");
        if (isShowCard) {
            map.put("hasdata", haveData ? "1" : "0");
            if (haveData) {
                map.put("typeid", Integer.toString(type));
                map.put("photocount", Integer.toString(photoCount));
                // Null texts are replaced with "", so title, subtitle, tips and jump are each
                // present whenever the card has data.
                if (title == null)
                    title = "";
                map.put("title", title);
                if (subTitle == null)
                    subTitle = "";
                map.put("subtitle", subTitle);
                if (tips == null)
                    tips = "";
                map.put("tips", tips);
                if (jumpPath == null)
                    jumpPath = "";
                map.put("jump", jumpPath);

                // Adds path1 to path3 for up to three usable photos; a null photoList adds no path
                // keys.
                putImagePaths(map, photoList);
            }
        }

        // 使用";"编码
        String params = Base64Codec.joinMap(map, ";", "=");
        result.setMessage(encodeParams(params));
        return result;
    }

    /**
     * Expects a non-null photo, since getSourcePath is called before any check. Returns true only
     * when a non-empty source path was stored under key, which is what lets putImagePaths move on
     * to the next slot.
     */
    private static boolean putImagePath(HashMap<String, String> map, String key, AbsImageInfo photo) {
        String path = photo.getSourcePath();
        if (!TextUtils.isEmpty(path)) {
            if (path == null)
                path = "";
            map.put(key, path);
            return true;
        }
        return false;
    }

    /**
     * Treats a photo as a screenshot when its path field contains the text 截屏; a null photo or
     * null path counts as not a screenshot. It is used alongside ImageInfoUtils.isScreenshot in
     * putImagePaths.
     */
    private static boolean isScreenshot(AbsImageInfo photo) {
        if (photo != null && photo.path != null) {
            return photo.path.contains("截屏");
        }
        return false;
    }

    private static void putImagePaths(HashMap<String, String> map, ArrayList<ImageInfo> itemList) {
        if (map == null || itemList == null)
            return;

        // count is both the number of filled slots and the index of the next key, so the loop
        // stops once path3 is filled.
        int count = 0; // 最多三张
        for (ImageInfo item : itemList) {
            if (count >= 3)
                break;

            // A photo flagged as a screenshot by either check is skipped without using a slot.
            if (ImageInfoUtils.isScreenshot(item) || isScreenshot(item)) {
                continue;
            }

            String key = null;
            if (count == 0) {
                key = "path1";
            } else if (count == 1) {
                key = "path2";
            } else if (count == 2) {
                key = "path3";
            }

            if (key != null) {
                // count advances only when a path was stored, so a photo with an empty source path
                // leaves its slot to the next photo. Example: [screenshot, empty path, A, B, C, D]
                // gives path1=A, path2=B, path3=C and stops before D.
                if (putImagePath(map, key, item)) {
                    ++count;
                }
            }
        }
    }

    // 文案优先取配置，为空时使用本地资源
    public static String[] getUnBackupTexts(int count) {
        // A count of zero or less returns null rather than an array, so callers must check for
        // null.
        if (count <= 0) {
            return null;
        }
        // The stored title is used verbatim, not formatted, while the stored subtitle below is
        // formatted with count.
        String temp = PrefStore.getInstance().getString("C_M_T_M_U_B_T", null);
        String title = "";
        String subTitle = "";
        try {
            if (!TextUtils.isEmpty(temp)) {
                title = temp;
            } else {
                title = "";
            }
            temp = PrefStore.getInstance().getString("C_M_T_M_U_B_S_T", null);
            if (!TextUtils.isEmpty(temp)) {
                subTitle = String.format(temp, count);
            } else {
                subTitle = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after both success and failure: an empty title or subtitle falls back to the
            // local resource, with only the subtitle formatted with count. With no stored
            // templates and count 4, the subtitle is the resource template with 4 filled in.
            if (TextUtils.isEmpty(title)) {
                title = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_un_backup_title));
            }
            if (TextUtils.isEmpty(subTitle)) {
                subTitle = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_un_backup_sub_title), count);
            }
        }
        // appText is always "" for this card, so the third element carries no text.
        String appText = "";
        return new String[]{title, subTitle, appText};
    }

    /**
     * Same flow as getUnBackupTexts, using the C_M_T_M_B_T and C_M_T_M_B_S_T keys and the backup
     * resources: title taken verbatim, subtitle formatted with count, null for a count of zero or
     * less, and an empty appText.
     */
    public static String[] getBackupTexts(int count) {
        if (count <= 0) {
            return null;
        }
        String temp = PrefStore.getInstance().getString("C_M_T_M_B_T", null);
        String title = "";
        String subTitle = "";
        try {
            if (!TextUtils.isEmpty(temp)) {
                title = temp;
            } else {
                title = "";
            }
            temp = PrefStore.getInstance().getString("C_M_T_M_B_S_T", null);
            if (!TextUtils.isEmpty(temp)) {
                subTitle = String.format(temp, count);
            } else {
                subTitle = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (TextUtils.isEmpty(title)) {
                title = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_backup_title));
            }
            if (TextUtils.isEmpty(subTitle)) {
                subTitle = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_backup_sub_title), count);
            }
        }
        String appText = "";
        return new String[]{title, subTitle, appText};
    }

    /**
     * Has no count guard, so a count of zero or less still yields an array. Here the title is
     * formatted with count and the subtitle is used verbatim, the reverse of getUnBackupTexts.
     */
    public static String[] getLocalBackupTexts(int count) {
        String temp = PrefStore.getInstance().getString("C_M_T_M_L_B_T", null);
        String title = "";
        String subTitle = "";
        String appText = "";
        try {
            if (!TextUtils.isEmpty(temp)) {
                title = String.format(temp, count);
            } else {
                title = "";
            }
            temp = PrefStore.getInstance().getString("C_M_T_M_L_B_S_T", null);
            if (!TextUtils.isEmpty(temp)) {
                subTitle = temp;
            } else {
                subTitle = "";
            }
            // appText is set only at the end of the try; if an earlier format throws, it stays ""
            // because the finally block refills only title and subtitle.
            appText = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_card_app_for_photoes), count);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The fallback title is formatted with count and the fallback subtitle takes no
            // argument, matching how the stored templates are applied above.
            if (TextUtils.isEmpty(title)) {
                title = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_local_backup_title), count);
            }
            if (TextUtils.isEmpty(subTitle)) {
                subTitle = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_local_backup_sub_title));
            }
        }
        return new String[]{title, subTitle, appText};
    }

    /**
     * Follows getLocalBackupTexts, with the title formatted with count, the subtitle verbatim and
     * appText from the scenery resource, but a count of zero or less returns null.
     */
    public static String[] getSceneryTexts(int count) {
        if (count <= 0) {
            return null;
        }
        String temp = PrefStore.getInstance().getString("C_M_T_M_S_T", null);
        String title = "";
        String subTitle = "";
        String appText = "";
        try {
            if (!TextUtils.isEmpty(temp)) {
                title = String.format(temp, count);
            } else {
                title = "";
            }
            temp = PrefStore.getInstance().getString("C_M_T_M_S_S_T", null);
            if (!TextUtils.isEmpty(temp)) {
                subTitle = temp;
            } else {
                subTitle = "";
            }
            appText = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_card_app_for_scenery), count);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (TextUtils.isEmpty(title)) {
                title = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_scenery_title), count);
            }
            if (TextUtils.isEmpty(subTitle)) {
                subTitle = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_scenery_sub_title));
            }
        }
        return new String[]{title, subTitle, appText};
    }

    /**
     * Same shape as getSceneryTexts, using the group keys and group resources.
     */
    public static String[] getGroupTexts(int count) {
        if (count <= 0) {
            return null;
        }
        String temp = PrefStore.getInstance().getString("C_M_T_M_G_T", null);
        String title = "";
        String subTitle = "";
        String appText = "";
        try {
            if (!TextUtils.isEmpty(temp)) {
                title = String.format(temp, count);
            } else {
                title = "";
            }
            temp = PrefStore.getInstance().getString("C_M_T_M_G_S_T", null);
            if (!TextUtils.isEmpty(temp)) {
                subTitle = temp;
            } else {
                subTitle = "";
            }
            appText = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_card_app_for_group), count);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (TextUtils.isEmpty(title)) {
                title = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_group_title), count);
            }
            if (TextUtils.isEmpty(subTitle)) {
                subTitle = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_group_sub_title));
            }
        }
        return new String[]{title, subTitle, appText};
    }

    /**
     * Returns null only when place is empty and count is zero or less at the same time; an empty
     * place with a positive count, or a place with count 0, still builds texts.
     */
    public static String[] getPlaceTexts(String place, int count) {
        if (TextUtils.isEmpty(place) && count <= 0) {
            return null;
        }
        String temp = PrefStore.getInstance().getString("C_M_T_M_P_T", null);
        String title = "";
        String subTitle = "";
        String appText = "";
        try {
            if (!TextUtils.isEmpty(temp)) {
                // The title template is filled with place and the subtitle template with count;
                // appText below takes both, place first.
                title = String.format(temp, place);
            } else {
                title = "";
            }
            temp = PrefStore.getInstance().getString("C_M_T_M_P_S_T", null);
            if (!TextUtils.isEmpty(temp)) {
                subTitle = String.format(temp, count);
            } else {
                subTitle = "";
            }
            appText = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_card_app_for_place), place, count);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The fallbacks keep the same split of arguments: place for the title resource and
            // count for the subtitle resource.
            if (TextUtils.isEmpty(title)) {
                title = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_place_title), place);
            }
            if (TextUtils.isEmpty(subTitle)) {
                subTitle = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_place_sub_title), count);
            }
        }
        return new String[]{title, subTitle, appText};
    }

    /**
     * Same shape as getSceneryTexts, using the baby keys and baby resources.
     */
    public static String[] getBabyTexts(int count) {
        if (count <= 0) {
            return null;
        }
        String temp = PrefStore.getInstance().getString("C_M_T_M_BY_T", null);
        String title = "";
        String subTitle = "";
        String appText = "";
        try {
            if (!TextUtils.isEmpty(temp)) {
                title = String.format(temp, count);
            } else {
                title = "";
            }
            temp = PrefStore.getInstance().getString("C_M_T_M_BY_S_T", null);
            if (!TextUtils.isEmpty(temp)) {
                subTitle = temp;
            } else {
                subTitle = "";
            }
            appText = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_card_app_for_baby), count);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (TextUtils.isEmpty(title)) {
                title = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_baby_title), count);
            }
            if (TextUtils.isEmpty(subTitle)) {
                subTitle = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_baby_sub_title));
            }
        }
        return new String[]{title, subTitle, appText};
    }


    /**
     * Mirrors getPlaceTexts with festival in place of place: null only when festival is empty and
     * count is zero or less, title formatted with festival, subtitle with count, and appText with
     * both.
     */
    public static String[] getFestivalTexts(String festival, int count) {
        if (TextUtils.isEmpty(festival) && count <= 0) {
            return null;
        }
        String temp = PrefStore.getInstance().getString("C_M_T_M_F_T", null);
        String title = "";
        String subTitle = "";
        String appText = "";
        try {
            if (!TextUtils.isEmpty(temp)) {
                title = String.format(temp, festival);
            } else {
                title = "";
            }
            temp = PrefStore.getInstance().getString("C_M_T_M_F_S_T", null);
            if (!TextUtils.isEmpty(temp)) {
                subTitle = String.format(temp, count);
            } else {
                subTitle = "";
            }
            appText = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_card_app_for_festival), festival, count);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (TextUtils.isEmpty(title)) {
                title = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_festival_title), festival);
            }
            if (TextUtils.isEmpty(subTitle)) {
                subTitle = String.format(AppContextHolder.context.getString(R.string.mmgr_text_model_festival_sub_title), count);
            }
        }
        return new String[]{title, subTitle, appText};
    }

}
