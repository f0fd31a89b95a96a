/*
 * Sends text through SharkSender to a remote language service and parses the JSON that comes back,
 * covering error correction, synonym lookup and translation from Chinese into a target language.
 * Each request uses a 5000 ms timeout and counts as failed unless a response arrives with ret 0.
 * Failures and parse errors give null, except that getSynonyms can return partial results.
 * correctText and getSynonyms share requestWenzhi and differ only in the action value, while
 * translate builds its own request type.
 */
package com.tencent.gallerymanager.wenzhi;

import BELNONOR.WenzhiItfReq;
import BELNONOR.WenzhiItfResp;
import BELNONOR.WenzhiTranslateItfReq;
import BELNONOR.WenzhiTranslateItfResp;

import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.backup.request.SharkSender;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文智接入
 */

public class WenzhiTextHelper {

    /**
     * Returns the raw data string, or null when no response arrives or ret is non-zero.
     */
    private static String requestWenzhi(int type, String myText) {

        WenzhiItfReq wenzhiItfReq = new WenzhiItfReq();
        wenzhiItfReq.action = type;
        wenzhiItfReq.text = myText;
        final WenzhiItfResp wenzhiItfResp = (WenzhiItfResp) SharkSender.sendDataWithTimeout(7589, wenzhiItfReq, new WenzhiItfResp(), 5000L);
        if (wenzhiItfResp != null && wenzhiItfResp.ret == 0) {
            return wenzhiItfResp.data;
        }
        return null;
    }

    /**
     * Always sends "zh" as the source language. The result is Response.TargetText from the
     * returned JSON, or null on a failed call.
     */
    public static String translate(String myText, String target) {

        WenzhiTranslateItfReq wenzhiTranslateItfReq = new WenzhiTranslateItfReq();
        wenzhiTranslateItfReq.sourceText = myText;
        wenzhiTranslateItfReq.source = "zh";
        wenzhiTranslateItfReq.target = target;
        final WenzhiTranslateItfResp wenzhiItfResp = (WenzhiTranslateItfResp) SharkSender.sendDataWithTimeout(7591, wenzhiTranslateItfReq, new WenzhiTranslateItfResp(), 5000L);
        if (wenzhiItfResp != null && wenzhiItfResp.ret == 0) {
            try {
                // getJSONObject and getString throw JSONException when a key is absent, and that
                // case ends in null.
                JSONObject json = new JSONObject(wenzhiItfResp.data);
                JSONObject response = json.getJSONObject("Response");
                String targetText = response.getString("TargetText");
                return targetText;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }

    /**
     * 文智纠错接口
     * 侦测搜索query中的错别字，并给出相应的修改意见
     *
     * @param myText 搜索query
     * @return 侦测修正后包含词性的结果
     */
    public static String correctText(String myText) {
        // Empty input returns null without a network call.
        if (TextUtils.isEmpty(myText)) return null;

        // This method sends action 1, and getSynonyms sends 0.
        String responseStr = requestWenzhi(1, myText);


        if (TextUtils.isEmpty(responseStr)) return null;
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            String logText = "morgan:lexCheck:" + jsonObject;
            // A missing "text" key or a non-string value throws, the catch below swallows it, and
            // the method returns null.
            String text = (String) jsonObject.get("text");
            return text;
        } catch (Throwable e) {
            // 解析失败时返回 null
        }
        return null;
    }

    public static HashMap<String, ArrayList<String>> getSynonyms(String myText) {
        if (TextUtils.isEmpty(myText))
            return null;
        String responseStr = requestWenzhi(0, myText);
        // An empty reply becomes "" so the report line always carries a value; the check below
        // then still returns null.
        if (TextUtils.isEmpty(responseStr)) responseStr = "";
        ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(27, 101, "T:101;W:" + "syno " + myText + "->" + responseStr + ";C:0;"));
        if (TextUtils.isEmpty(responseStr)) {
            return null;
        }
        HashMap<String, ArrayList<String>> re = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            String logText = "morgan:getLexSyno:" + jsonObject;
            ArrayList<String> synList = new ArrayList<>();
            // Expected shape: syns is an array whose items hold word_ori.text and a word_syns
            // array of objects with a text field.
            JSONArray syns = jsonObject.getJSONArray("syns");
            int length = syns.length();
            for (int i = 0; i < length; i++) {
                JSONObject synJson = syns.getJSONObject(i);
                JSONObject word_ori = synJson.getJSONObject("word_ori");
                if (word_ori != null) {
                    String original = word_ori.getString("text");
                    // Entries with an empty original word are skipped.
                    if (TextUtils.isEmpty(original)) {
                        continue;
                    }
                    JSONArray word_syns = synJson.getJSONArray("word_syns");
                    int synLength = word_syns.length();
                    // Each entry gets a new list so every original word keeps its own synonyms. A
                    // repeated original word overwrites the earlier list.
                    synList = new ArrayList<>();
                    for (int j = 0; j < synLength; j++) {
                        JSONObject word_syn = word_syns.getJSONObject(j);
                        final String text = word_syn.getString("text");
                        if (!TextUtils.isEmpty(text)) {
                            synList.add(text);
                        }
                    }
                    re.put(original, synList);
                }
            }
            return re;
        } catch (Throwable e) {
            // 解析失败时返回已解析的部分
        }
        // Reached only after a parse error. The map holds the entries completed before the error
        // and may be empty.
        return re;
    }

    public static String translateToEnglish(String myText){
        return translate(myText,"en");
    }

    public static String translateToJapanese(String myText){
        return translate(myText,"jp");
    }
}
