/*
 * Turns a launch Intent into a list of jump targets. It looks for a unijump URI in the intent
 * data, then in the "pushuri" extra, reports push and "daysign" statistics for that URI, and
 * returns its targets if any. Failing that, it tries the "launchParam" extra, then the "unijump"
 * extra. If none yields targets, it starts the intent as is and returns null.
 */
package com.tencent.gallerymanager.jump.router2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.push.ManuPushReporter;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class JumpRouter {

    /**
     * Returns a non-empty list of targets, or null. A null result means either a null intent or
     * that the intent was already forwarded to startActivities.
     */
    public static ArrayList<JumpParams> route(Activity context, Intent intent) {

        if (intent == null) {
            return null;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            try {
                // Used only when the intent has no data URI.
                String pushuri = intent.getStringExtra("pushuri");
                if (!TextUtils.isEmpty(pushuri)) {
                    uri = Uri.parse(pushuri);
                }
            } catch (Throwable ignored) {
            }
        }

        if (uri != null) {
            // Null when the URI's host is not "unijump", yet reporting below still runs on that
            // URI.
            ArrayList<JumpParams> params = parseUnijumpUri(uri);

            // 推送来源上报
            try {
                HashMap<String, String> params2 = new HashMap<>();
                Set<String> names = uri.getQueryParameterNames();
                if (null != names) {
                    for (String n : names) {
                        // Flattens the query into a map. For a repeated key, Android's
                        // getQueryParameter gives its first value.
                        params2.put(n, uri.getQueryParameter(n));
                    }
                }
                String desktop = params2.get("desktop");
                String taskid = params2.get("taskid");
                String push_from = params2.get("push_from");
                String info = "taskid = " + taskid + ", push_from = " + push_from;
                String p = params2.get("p");
                if (TextUtils.isEmpty(p)) {
                    // Without a "p" query value, the whole URI string is reported instead.
                    p = uri.toString();
                }
                // Push reporting happens only when a "taskid" is present. "push_from" equal to "1"
                // (case-insensitive) picks one event id, and anything else picks the other.
                if (!TextUtils.isEmpty(taskid)) {
                    if (!TextUtils.isEmpty(push_from) && push_from.equalsIgnoreCase("1")) {
                        ReportFacade.addItem(82543);
                    } else {
                        ReportFacade.addItem(82544);
                    }

                    ManuPushReporter.reportPush(taskid, p);
                }

                if (!params.isEmpty()) {
                    for (JumpParams param : params) {
                        // Only the first "daysign" target is reported, because of the break below.
                        // The event ids then depend on push_from, and when push_from is "1" they
                        // also depend on desktop being "1", "2" or anything else.
                        if ("daysign".equalsIgnoreCase(param.path)) {
                            ReportFacade.addItem(85002);
                            // 打开方FROM
                            if (!TextUtils.isEmpty(push_from) && push_from.equalsIgnoreCase("1")) {
                                ReportFacade.addItem(84999);
                                if (!TextUtils.isEmpty(desktop) && desktop.equalsIgnoreCase("1")) {
                                    // desktop 为 1 时不额外上报
                                } else if (!TextUtils.isEmpty(desktop) && desktop.equalsIgnoreCase("2")) {
                                    ReportFacade.addItem(84997);
                                    ReportFacade.addItem(85001);
                                } else {
                                    ReportFacade.addItem(84993);
                                    ReportFacade.addItem(85001);
                                }
                            } else {
                                ReportFacade.addItem(84991);
                            }
                            break;
                        }
                    }
                }
            } catch (Throwable ignored) {
            }


            // An empty or null result from the URI does not end routing. The next sources are
            // tried.
            if (!CollectionUtils.isCollectionEmpty(params)) {
                return params;
            }
        }

        // 通过 launchParam 唤起
        if (intent.hasExtra("launchParam")) {
            String launchParam = intent.getStringExtra("launchParam");
            if (!TextUtils.isEmpty(launchParam)) {
                Uri uri2 = Uri.parse(launchParam);
                if (uri2 != null) {
                    String host = uri2.getHost();
                    // Unlike the intent data, a launchParam URI is used only when its host is
                    // exactly "unijump".
                    if (!TextUtils.isEmpty(host) && "unijump".equals(host)) {
                        ArrayList<JumpParams> params = parseUnijumpUri(uri2);
                        if (!CollectionUtils.isCollectionEmpty(params)) {
                            return params;
                        }
                    }
                }
            }
        }

        // 其他方式唤起
        if (intent.hasExtra("unijump")) {
            String unijumpQuery = intent.getStringExtra("unijump");
            // This extra holds the full URI text, which the parser parses itself.
            ArrayList<JumpParams> params = UnijumpParser.parseJumpers(unijumpQuery);
            if (!CollectionUtils.isCollectionEmpty(params)) {
                return params;
            }
        }
        // Reached when no source produced a target. The intent is handed on unchanged, and the
        // null result tells the caller there is nothing to route.
        context.startActivities(new Intent[]{intent});
        return null;
    }

    /**
     * Returns null for a null URI or a host other than "unijump"; otherwise it returns the
     * parser's list, which may be empty.
     */
    public static ArrayList<JumpParams> parseUnijumpUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String host = uri.getHost();
        if ("unijump".equals(host)) {
            // uri scheme
            return UnijumpParser.parseUri(uri);
        }
        return null;
    }
}
