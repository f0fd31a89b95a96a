/*
 * Parses a unijump URI into jump targets. The URI must have host "unijump", last path segment "p",
 * query "v" equal to 1 and a non-empty query "p". The "p" value is decoded with codecs picked by
 * the "ed" and "ep" numbers, giving a JSON object whose "jumpers" array becomes one JumpParams per
 * object entry.
 */
package com.tencent.gallerymanager.jump.router2;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.gallerymanager.scheme.codec.CodecFactory;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.jump.router.JumpLogger;
import com.tencent.gallerymanager.util.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnijumpParser {

    /**
     * Never returns null. Every failed check returns the empty list built here.
     */
    private static ArrayList<JumpParams> parseUnijump(Uri uri) {
        ArrayList<JumpParams> paramList = new ArrayList<>();
        String host = uri.getHost();
        if (TextUtils.isEmpty(host) || !"unijump".equals(host)) {
            return paramList;
        }
        String lastPath = uri.getLastPathSegment();

        if (TextUtils.isEmpty(lastPath) || !"p".equals(lastPath)) {
            return paramList;
        }

        HashMap<String, String> params = new HashMap<>();
        for (String key : uri.getQueryParameterNames()) {
            params.put(key, uri.getQueryParameter(key));
        }
        String ed = null;
        String ep = null;
        String v = null;

        try {
            // Each of these becomes null when the query lacks that key.
            ed = params.get("ed");
            ep = params.get("ep");
            v = params.get("v");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing or non-numeric value falls back to 0.
        int encodeMode = NumberUtils.parseIntOrDefault(ed, 0);
        int decodeMode = NumberUtils.parseIntOrDefault(ep, 0);

        int version = NumberUtils.parseIntOrDefault(v, 0);
        // Only version 1 is accepted, so a missing "v" (parsed as 0) rejects the URI.
        if (version != 1) {
            return paramList;
        }

        String p = params.get("p");
        if (TextUtils.isEmpty(p)) {
            return paramList;
        }

        // "ed" selects the decoder applied first, and "ep" selects the encoder that turns the
        // decoded result into text.
        String jsonArrayStr = decodeParams(p, encodeMode, decodeMode);
        JumpLogger.logDebug(jsonArrayStr);

        if (TextUtils.isEmpty(jsonArrayStr)) {
            return paramList;
        }

        try {
            JSONObject obj = new JSONObject(jsonArrayStr);
            JSONArray array = obj.optJSONArray("jumpers");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // Entries that are not JSON objects are skipped.
                    JSONObject jumper = array.optJSONObject(i);
                    if (jumper != null) {
                        JumpParams param = parseJumper(jumper);
                        paramList.add(param);
                    }
                }
            }
        } catch (JSONException e) {
            // On malformed JSON the targets collected before the error are still returned, and the
            // list may be empty.
            e.printStackTrace();
        }
        return paramList;
    }

    /**
     * 解析跳转参数
     */
    private static JumpParams parseJumper(JSONObject jumper) {
        // Missing keys become "" for path and comeFrom and 0 for jumpMode, so the field default of
        // 1 does not survive parsing.
        JumpParams param = new JumpParams();
        if (jumper == null) {
            return param;
        }
        param.path = jumper.optString("path");
        param.jumpMode = jumper.optInt("jumpmain");
        param.comeFrom = jumper.optString("comefrom");

        jumper.optString("host");

        param.params = new HashMap<>();
        JSONObject pObj = jumper.optJSONObject("p");
        if (pObj != null) {
            for (Iterator<String> iterator = pObj.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                // Values keep their JSON types, such as Integer, Boolean, String or nested
                // JSONObject, and the typed getters of JumpParams convert them.
                param.params.put(key, pObj.opt(key));
            }
        }

        return param;
    }

    /**
     * 对参数进行解码
     */
    private static String decodeParams(String content, int encodeMode, int decodeMode) {
        return CodecFactory.createEncoder(decodeMode).toText(CodecFactory.createDecoder(encodeMode).get(content));
    }


    /**
     * Returns null for empty input; otherwise, like parseUri, it returns a list that may be empty
     * but is never null.
     */
    public static ArrayList<JumpParams> parseJumpers(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        Uri uri = Uri.parse(input);
        return parseUnijump(uri);
    }

    public static ArrayList<JumpParams> parseUri(Uri uri) {
        return parseUnijump(uri);
    }
}
