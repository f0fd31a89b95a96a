/*
 * Turns incoming intents and links into an intent aimed at FrameActivity, or opens a URL directly.
 * copyJumpData copies extras, categories and action from the launching intent, then dispatches on
 * the action. MAIN parses a launchParam JSON, VIEW copies the data URI and routes it by host to
 * extras, EDIT and SEND copy the data URI, and any other action reads JSON from "data" or "param".
 * jumpFromLink builds that intent, waits for the LinkReporter callback to possibly inject a recent
 * link URI, then hands off to UniJumpHandler and UniJumper and finishes the activity.
 */
package com.tencent.gallerymanager.jump;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.report.link.LinkCallback;
import app.report.link.LinkData;
import app.report.link.LinkReporter;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.emojicommunity.helper.IdolMemeManager;
import com.tencent.gallerymanager.jump.router.UniJumper;
import com.tencent.gallerymanager.notification.ShortcutNotifier;
import com.tencent.gallerymanager.notification.UniJumpHandler;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;
import com.tencent.gallerymanager.util.DiagnosticReporter;
import com.tencent.gallerymanager.util.Base64Codec;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.storage.TeaCrypto;

/**
 * 跳转统一路由器
 */

public class JumpRouter {

    /**
     * 从已经存在的intent拷贝数据到当前跳转的intent
     *
     * @param src  待拷贝的intent
     * @param dest 当前跳转的intent
     */
    public static void copyJumpData(Intent src, Intent dest) {
        // Does nothing if either intent is null.
        if (null == src || null == dest) {
            return;
        }
        try {
            // 拷贝所有的extras 过来
            if (null != src.getExtras()) {
                // All extras are merged first; the explicit copies further down then overwrite the
                // same keys again.
                dest.putExtras(src.getExtras());
            }
            Set<String> categroy = src.getCategories();
            if (categroy != null && categroy.size() > 0) {
                Iterator<String> iterator = categroy.iterator();
                while (iterator.hasNext()) {
                    dest.addCategory(iterator.next());
                }
            }
            String action = src.getAction();
            if (!TextUtils.isEmpty(action)) {
                dest.setAction(action);
                // Maps the action string to a code; an action other than these four keeps -1 and
                // takes the default JSON branch.
                int actionType = -1;
                switch (action) {
                    case Intent.ACTION_VIEW:
                        actionType = 1;
                        break;
                    case Intent.ACTION_EDIT:
                        actionType = 2;
                        break;
                    case Intent.ACTION_SEND:
                        actionType = 3;
                        break;
                    case Intent.ACTION_MAIN:
                        actionType = 0;
                        break;
                    default:
                        break;
                }
                switch (actionType) {
                    case 0:
                        parseLaunchParam(src, dest);
                        break;
                    case 1:
                        copyViewData(src, dest);
                        break;
                    case 2:
                    case 3:
                        // SEND shares this path, so a SEND intent leaves with action EDIT.
                        copyEditData(src, dest);
                        break;
                    default:
                        String dataStr = src.getStringExtra("data");
                        // When both extras are present, "param" wins over "data".
                        if (src.hasExtra("param")) {
                            dataStr = src.getStringExtra("param");
                        }
                        putJsonExtras(dest, dataStr);
                        break;

                }
            }
            // These copies run even when the source has no action.
            copyJumpExtra(src, dest, "data");
            copyJumpExtra(src, dest, "param");
            copyJumpExtra(src, dest, "extra_from");
            copyMmgrExtras(src, dest);
            String log = "handleMmgrJumpData intent = " + dest.toString();
        } catch (Throwable e) {
            String err = "handleMmgrJumpData ignore = " + e.getMessage();
        }
    }

    /**
     * Uses getStringExtra, so a non-String value under this key, already copied by putExtras, is
     * replaced with null in dest.
     */
    private static void copyJumpExtra(Intent src, Intent dest, String key) {
        if (src == null || dest == null || !src.hasExtra(key)) {
            return;
        }
        dest.putExtra(key, src.getStringExtra(key));
    }

    /**
     * The intent is prepared synchronously, but the jump and the finish happen only inside the
     * LinkReporter callback.
     */
    public static void jumpFromLink(final Activity activity) {
        if (null == activity) return;
        final Intent intent = new Intent(activity, FrameActivity.class);
        // 跳转前处理数据
        copyJumpData(activity.getIntent(), intent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ShortcutNotifier.handleLaunchIntent(intent);
        LinkReporter.send(30, new LinkCallback() {

            @Override
            public void onResult(LinkData linkData) {
                String log = "readLinkData linkData = " + linkData;
                String dLog = "[method: onReslut ] linkData = [" + linkData + "]";
                if (linkData != null) {
                    // Link data is used only when errorCode is 0 and the package name matches,
                    // ignoring case.
                    if (linkData.errorCode == 0 && !TextUtils.isEmpty(linkData.packageName)
                            && linkData.packageName.equalsIgnoreCase("com.tencent.gallerymanager")) {
                        Uri scheme = intent.getData();
                        dLog = "[method: scheme ] scheme = [" + scheme + "]";
                        // 仅采用30分钟内的链接数据
                        if (scheme == null && !TextUtils.isEmpty(linkData.extra)
                                && System.currentTimeMillis() - linkData.time <= 30 * 60 * 1000) {
                            // The "S_O_P_L" preference defaults to true; when it is false, the
                            // scene is still reported but the URI is not set.
                            if (PrefStore.getInstance().getBoolean("S_O_P_L", true)) {
                                intent.setData(Uri.parse(linkData.extra));
                                ReportFacade.addIntParamValues(83703, linkData.scene);
                            } else {
                                ReportFacade.addIntParamValues(83703, linkData.scene);
                            }
                        }
                    }
                }
                try {
                    // Errors from the handler or the jumper are swallowed, and the activity is
                    // finished either way.
                    UniJumpHandler.handleIntent(intent);
                    if (intent != null) {
                        DiagnosticReporter.getInstance().setStageTag(intent.toString());
                    }
                    UniJumper.jumpFromIntent(activity, intent);
                } catch (Exception e) {
                    String log1 = "[method: scheme ] scheme = e : " + e.toString();
                }
                activity.finish();
            }
        });
    }

    /**
     * URLs whose host is "unijump" go to UniJumper. Any other string is parsed as JSON for extras
     * before FrameActivity starts. For example, {"flag":"x","params":"y"} gives extra_from=x and
     * params=y, while non-JSON text adds nothing but still starts FrameActivity.
     */
    public static void openUrlOrFrame(Activity activity, String url) {
        if (activity == null) {
            return;
        }
        if (tryUniJump(activity, url)) {
            activity.finish();
            return;
        }
        Intent intent = new Intent(activity, FrameActivity.class);
        putJsonExtras(intent, url);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    private static void copyEditData(Intent src, Intent dest) {
        Uri uri = src.getData();
        dest.setAction(Intent.ACTION_EDIT);
        dest.setData(uri);
    }

    /**
     * Only a string "launchParam" extra is read; invalid JSON is printed and then ignored.
     */
    private static void parseLaunchParam(Intent src, Intent dest) {
        Bundle bundle = src.getExtras();
        if (bundle != null) {
            String launchParamStr = bundle.getString("launchParam");
            if (!TextUtils.isEmpty(launchParamStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(launchParamStr);
                    IdolMemeManager.putParamsToIntent(jsonObject, dest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void copyViewData(Intent src, Intent dest) {
        Uri uri = src.getData();
        dest.setAction(Intent.ACTION_VIEW);
        dest.setData(uri);
        routeUri(dest, uri);
    }

    /**
     * Routing uses only the URI host: "activity" and "webview" fill extras, and any other host
     * leaves the intent unchanged.
     */
    private static void routeUri(Intent intent, Uri uri) {
        if (null == uri) {
            return;
        }
        String authority = uri.getHost();
        if (TextUtils.isEmpty(authority)) {
            return;
        }
        switch (authority) {
            case "activity":
                routeActivity(uri, intent);
                break;
            case "webview":
                routeWebView(uri, intent);
                break;
            default:
                break;
        }
    }

    /**
     * The literal "source_notification_clicked" is skipped. org.json optString returns "" for a
     * missing key, so both extras are set, possibly to empty strings.
     */
    private static void putJsonExtras(Intent intent, String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr) && intent != null) {
            if ("source_notification_clicked".equals(jsonStr)) {
                return;
            }
            try {
                JSONObject data = new JSONObject(jsonStr);
                String flag = data.optString("flag");
                if (flag != null) {
                    intent.putExtra("extra_from", flag);
                }
                String params = data.optString("params");
                if (params != null) {
                    intent.putExtra("params", params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void copyMmgrExtras(Intent src, Intent desc) {
        copyJumpExtra(src, desc, "mmgr_data");
        copyJumpExtra(src, desc, "mmgr_jump");
    }

    /**
     * Reports true only after handing the URL to UniJumper, so the caller finishes the activity
     * without starting FrameActivity.
     */
    private static boolean tryUniJump(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (uri != null && "unijump".equals(uri.getHost())) {
            UniJumper.openUrl(activity, url);
            return true;
        }
        return false;
    }


    private static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http:") || url.startsWith("https:")
                || url.startsWith("www."));
    }

    /**
     * Opens in the in-app web view with type 0; a null or empty title becomes "".
     */
    public static void openWebView(Activity context, String url, String title) {
        try {
            if (context != null && isHttpUrl(url)) {
                int type = 0;
                title = TextUtils.isEmpty(title) ? "" : title;
                SecureWebViewActivity.startBasic(context, type, title, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openInBrowser(Activity context, String url) {
        try {
            if (context != null && isHttpUrl(url)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url.startsWith("www.") ? "http://" + url : url);
                intent.setData(content_url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strips one trailing "&", splits pairs on "&", and splits each pair on its first "=" by
     * swapping that sign for "@@". For example, "a=1&b=x=y&c&d=" gives a:"1", b:"x=y", c:"" and
     * d:"" (split drops the trailing empty part). A value containing "@@" splits into more than
     * two parts and is dropped, and a later duplicate key overwrites an earlier one.
     */
    private static Map<String, String> parseQueryMap(String query) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(query)) {
            return map;
        }
        try {
            // URL规范化：去掉URL参数后的"&"
            query = query.trim();
            if (query.endsWith("&")) {
                query = query.substring(0, query.length() - 1);
            }
            String[] kvs = query.split("&");
            String[] vs;
            for (int i = 0; i < kvs.length; i++) {
                kvs[i] = kvs[i].replaceFirst("=", "@@");
                vs = kvs[i].split("@@");
                if (vs != null) {
                    if (vs.length == 2) {
                        map.put(vs[0], vs[1]);
                    } else if (vs.length == 1) {
                        map.put(vs[0], "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Splits the still-encoded query, so percent-encoded "&" or "=" inside values do not break
     * pairs. Only values are decoded afterwards, while keys stay encoded.
     */
    private static Map<String, String> parseUriQuery(Uri u) {
        String query = null;
        Map<String, String> map = new HashMap<>();
        query = u.getEncodedQuery();
        if (!TextUtils.isEmpty(query)) {
            map = parseQueryMap(query);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                entry.setValue(Uri.decode(entry.getValue()));
            }
        }
        return map;
    }


    /**
     * "bp" takes precedence over "p"; with neither present, the intent is left unchanged.
     */
    private static void routeActivity(Uri uri, Intent intent) {
        Map<String, String> param = parseUriQuery(uri);
        try {
            String bp = param.get("bp");
            if (!TextUtils.isEmpty(bp)) {
                IdolMemeManager.parseEncryptedParams(bp, intent);
                return;
            }
            String params = param.get("p");
            if (!TextUtils.isEmpty(params)) {
                decodeFlag(params, intent);
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Base64-decodes the input, decrypts it with TeaCrypto, and reads it as UTF-8 JSON. getString
     * throws when "flag" is missing, so then no extra is set.
     */
    private static void decodeFlag(String input, Intent intent) {
        byte[] temp = TeaCrypto.decryptBytes(Base64Codec.decode(input));
        String jsonText = null;
        try {
            jsonText = new String(temp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                JSONObject json = new JSONObject(jsonText);
                String flag = json.getString("flag");
                intent.putExtra("extra_from", flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A non-empty url query value is passed on as "params", with extra_from set to "webview".
     */
    private static void routeWebView(Uri uri, Intent intent) {
        Map<String, String> param = parseUriQuery(uri);
        try {
            String url = param.get("url");
            if (!TextUtils.isEmpty(url)) {
                intent.putExtra("extra_from", "webview");
                intent.putExtra("params", url);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
