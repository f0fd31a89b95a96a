/*
 * Turns a push message's jump type and parameter into an Activity start. doPushJump builds an
 * Intent for a launch, URL or intent-URI jump, and checks intent-URI targets with
 * checkIntentLegal. It then adds flags and a source extra, starts the Activity and reports success
 * as a boolean. isJson and isParamValid are separate checks on payload strings.
 */
package com.tencent.ep.pushmanu.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.tencent.tmf.push.api.IOpenUrlForPush;

import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushJumpProcessor {

    private static final String TAG = "PushManu_Jump";

    // 1.打开应用，
    // 2.打开H5页面，
    // 3.使用android的url scheme（一定要使用 URI_INTENT_SCHEME），自己来跳转
    public static boolean doPushJump(Context context, int jumpType, String jumpParam) {
        // isSucc starts true, so an empty jumpParam or a jumpType other than 1, 2 or 3 returns
        // true without starting anything.
        boolean isSucc = true;
        Intent intent = null;
        if (!TextUtils.isEmpty(jumpParam)) {
            if (jumpType == 1) {
                // Type 1 accepts only the exact string LAUNCHER, which opens this package's launch
                // activity; any other value fails.
                if (ManufacturePushManager.LAUNCHER.equals(jumpParam)) {
                    intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                } else {
                    isSucc = false;
                }
            } else if (jumpType == 3) { // 支持URI_INTENT_SCHEME
                Intent pushIntent;
                try {
                    pushIntent = Intent.parseUri(jumpParam, Intent.URI_INTENT_SCHEME);
                    // BROWSABLE is required, and the explicit component and selector are cleared,
                    // so the intent resolves only by action, data and category within this package.
                    // checkIntentLegal then requires a match in this package.
                    pushIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    pushIntent.setComponent(null);
                    pushIntent.setSelector(null);
                    pushIntent.setPackage(context.getPackageName());
                    boolean ret = checkIntentLegal(context,pushIntent);
                    if (ret) {
                        intent = pushIntent;
                    } else {
                        isSucc = false;
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    isSucc = false;
                }
            } else if (jumpType == 2) {
                // Type 2 uses the opener from ManufacturePushManager if there is one, and that
                // opener may return null, in which case nothing starts. Without an opener it uses
                // a plain ACTION_VIEW Intent on the parsed URL.
                if (ManufacturePushManager.getInstance().getOpenUrlImpl() != null) {
                    IOpenUrlForPush openUrlImpl = ManufacturePushManager.getInstance().getOpenUrlImpl();
                    if (openUrlImpl != null) {
                        intent = openUrlImpl.getIntent2OpenUrl(context, jumpParam);
                    }
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpParam));
                }
            }
        }

        if (intent != null) {
            // NEW_TASK is added when the intent has no flags, or when the context is not an Activity,
            // where it is needed to start. Intents from a custom opener keep their own flags.
            if (intent.getFlags() == 0 || !(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("source", "tmfpush");
            // An ActivityNotFoundException turns the result false; other exceptions from
            // startActivity propagate.
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                isSucc = false;
            }
        }

        return isSucc;
    }

    /**
     * 检查跳转的intent是否合法，是否属于本应用
     */
    private static boolean checkIntentLegal(Context context, Intent intent) {
        // Accepts the intent only if queryIntentActivities finds an activity whose application
        // package is this app's. No match, a null list or any Throwable gives false.
        try {
            PackageManager pkm = context.getPackageManager();
            List<ResolveInfo> list = pkm.queryIntentActivities(intent, 0);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    ResolveInfo resolveInfo = list.get(i);
                    if (resolveInfo.activityInfo != null &&
                            context.getPackageName().equals(resolveInfo.activityInfo.applicationInfo.packageName)
                            ) {
                        return true;
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.toString();
        }
        return false;
    }


    /**
     * Any string containing both '[' and ']' anywhere is parsed as a JSONArray, and anything else
     * as a JSONObject. The result is true only if that parse succeeds.
     */
    public static boolean isJson(String json) {
        try {
            if (json.contains("[") && json.contains("]")) {
                new JSONArray(json);
            } else {
                new JSONObject(json);
            }
            return true;
        } catch (JSONException ex) {
            return false;
        }

    }

    public static boolean isParamValid(String param) {
        if (ManufacturePushManager.LAUNCHER.equals(param) || param.startsWith("intent://") ||
                Patterns.WEB_URL.matcher(param).matches() || URLUtil.isValidUrl(param)) {
            return true;
        }
        return false;

    }

}
