/*
 * Parses share-page settings from a JSON string holding a "share_info" object into texts, image
 * references, wordings and attachment indexes. parse returns null for empty input or for any
 * exception thrown while reading.
 */
package com.tencent.gallerymanager.ui.main.moment.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareInfo {

    public String shareBg;

    public String savingWording;

    public String shareBackUrl;

    public String shareBackBtn;

    public String momentSaveBtn;

    public String iconAttachsBg;

    public String[] iconAttachsIndexes;

    public ArrayList<ShareWording> wordings;

    public static ShareInfo parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            ShareInfo info = new ShareInfo();
            JSONObject jsonObject = new JSONObject(json);
            // Missing string keys inside this object read as empty strings through optString. If
            // the object itself is missing, the first read throws and parse returns null.
            JSONObject shareInfo = jsonObject.optJSONObject("share_info");
            /**
             * 分享页背景图
             */
            info.shareBg = shareInfo.optString("share_bg");
            /**
             * 文案生成过渡页底文案
             */
            info.savingWording = shareInfo.optString("moment_saving_wording");
            shareInfo.optString("share_url");
            info.shareBackUrl = shareInfo.optString("share_back_url");
            /**
             * 海报分享返回按钮文案
             */
            info.shareBackBtn = shareInfo.optString("share_back_btn");
            /**
             * 分享页保存按钮文案
             */
            info.momentSaveBtn = shareInfo.optString("moment_save_btn");
            ArrayList<ShareWording> wordings = new ArrayList<>();
            JSONArray wordingsArray = shareInfo.optJSONArray("share_wordings");
            // On success wordings is never null: a missing or empty array leaves it empty.
            if (wordingsArray != null && wordingsArray.length() > 0) {
                for (int i = 0; i < wordingsArray.length(); i++) {
                    // An element that is not an object makes getJSONObject throw, so the whole
                    // parse returns null.
                    JSONObject wordingJson = wordingsArray.getJSONObject(i);
                    if (wordingJson != null) {
                        ShareWording shareWording = new ShareWording();
                        wordingJson.optString("title");
                        wordingJson.optString("subtitle");
                        wordings.add(shareWording);
                    }
                }
            }
            info.wordings = wordings;
            /**
             * 配景图片
             */
            info.iconAttachsBg = shareInfo.optString("share_icon_attachs_bg");
            // A comma list such as "2,5,7" becomes {"2","5","7"}, while empty text leaves
            // iconAttachsIndexes null.
            String indexes = shareInfo.optString("share_icon_attachs_indexs");
            if (!TextUtils.isEmpty(indexes)) {
                info.iconAttachsIndexes = indexes.split(",");
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class ShareWording {
    }
}
