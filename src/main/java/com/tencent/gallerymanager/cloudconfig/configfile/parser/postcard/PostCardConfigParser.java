/*
 * Turns a loaded config file into a PostCardConfig. parseFile fetches the text by file id, and
 * parseJson reads it as JSON. It builds one PostCardItem per "main" entry and one PostCardSign per
 * "sign" entry. Parsing goes past the "result" flag only when that flag is true. As a side effect,
 * the raw "sign" array is written to shared preferences under the "post_card_file_cache" store.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.StringConfigFileParser;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model.PostCardItem;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model.PostCardSign;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.util.PrefsUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostCardConfigParser extends StringConfigFileParser {
    @Override
    public ConfigResult parseFile(int fileId) {
        String jsonString = loadString(fileId);
        // A missing file gives null rather than an empty config.
        if (jsonString == null) {
            return null;
        }
        PostCardConfig config = parseJson(jsonString);
        return config;
    }

    private PostCardConfig parseJson(String jsonString) {

        // Null or empty text also yields null.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        PostCardConfig postCardConfig = new PostCardConfig();
        List<PostCardItem> postCardConfigParamList = new ArrayList<>(20);
        List<PostCardSign> signList = new ArrayList<>(20);
        // Any JSONException below is only printed, and the partly filled config is still returned.
        // For example, input without "result" yields a config whose fields are all null.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            // getBoolean throws when the key is missing or is not a boolean, which ends the parse
            // before anything else is set.
            boolean isPush = jsonObject.getBoolean("result");
            postCardConfig.mIsPush = isPush;
            // With {"result":false} the parse stops here, and both lists stay null.
            if (isPush){
                JSONArray jsonArray = jsonObject.getJSONArray("main");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    PostCardItem postCardParamItem = new PostCardItem();
                    // "date" is required. A missing date throws, and because the list is assigned
                    // only after the loop, mPostCardConfigParamList stays null. The other keys use
                    // optString and become "" when absent.
                    postCardParamItem.mDate = itemObject.getString("date");
                    postCardParamItem.mCardFrom = itemObject.optString("from");
                    postCardParamItem.mImageUrl = itemObject.optString("url");
                    postCardParamItem.mContent = itemObject.optString("content");
                    postCardParamItem.mSignature = itemObject.optString("signature");
                    postCardParamItem.mMainPushContent = itemObject.optString("mainTitle");
                    postCardParamItem.mSecondPushContent = itemObject.optString("secondTitle");
                    postCardConfigParamList.add(postCardParamItem);
                }
                postCardConfig.mPostCardConfigParamList = postCardConfigParamList;
                //解析明信片的摘要列表
                JSONArray signJsonArray = jsonObject.getJSONArray("sign");
                // The "sign" key is required once "result" is true. For example,
                // {"result":true,"main":[{"date":"d"}],"sign":[]} gives one item with date "d" and
                // empty text fields, an empty sign list, and an empty array in the cache.
                for (int i = 0; i < signJsonArray.length(); i++) {
                    PostCardSign postCardSign = new PostCardSign();
                    JSONObject signObject = signJsonArray.getJSONObject(i);
                    postCardSign.mSign = signObject.optString("signature");
                    signList.add(postCardSign);
                }
                //保存最新的明信片推送文件摘要List
                PrefsUtil.getPrefs(AppContextHolder.appContext, "post_card_file_cache").putArray("last_post_card_sign", signJsonArray);
                // The whole array is cached as received before mSignList is set, not only the
                // extracted signature strings.
                postCardConfig.mSignList = signList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postCardConfig;
    }
}
