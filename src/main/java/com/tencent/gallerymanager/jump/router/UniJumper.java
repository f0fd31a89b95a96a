/*
 * Runs jumps described by a URL or an Intent. Each entry point turns its input into a list of
 * JumpParams, from UnijumpParser for URLs or JumpRouter for intents, and hands the list to
 * jumpFromInfos. That method asks JumperFactory for a handler per entry, dispatches it on the
 * given Activity, then records the entry's source and handler name in analytics. jumpWithResult
 * wraps the URL path and reports failures as a JumpResult instead of throwing. extractTarget only
 * reads the first entry's comeFrom without jumping.
 */
package com.tencent.gallerymanager.jump.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.jump2.JumpHandler;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.jump.router2.JumpRouter;
import com.tencent.gallerymanager.jump.router2.UnijumpParser;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;

public class UniJumper {
    /**
     * success is true only when the URL path finished without throwing. message is set only on
     * failure.
     */
    public static class JumpResult {
        public boolean success;
        public String message;
    }

    public static void openUrl(Activity a, String uri) {
        jumpFromUrl(a, uri);
    }

    public static void jumpToUrl(Activity a, String uri) {
        jumpFromUrl(a, uri);
    }

    /**
     * Intent-based entry point: routing is done by JumpRouter instead of the URL parser, and the
     * dispatch after that is the same.
     */
    public static void jumpFromIntent(Activity a, Intent intent) {
        ArrayList<JumpParams> infos = JumpRouter.route(a, intent);
        jumpFromInfos(a, infos);
    }

    private static void jumpFromUrl(Activity a, String url) {
        ArrayList<JumpParams> infos = UnijumpParser.parseJumpers(url);
        jumpFromInfos(a, infos);
    }

    public static void jumpFromContext(Context context, String url) {
        // A non-Activity context, including null, is silently ignored, because handlers dispatch
        // on an Activity.
        if (!(context instanceof Activity)) {
            return;
        }
        jumpFromUrl((Activity) context, url);
    }

    private static void jumpFromInfos(Activity a, ArrayList<JumpParams> infos) {
        String log = "[method: jumpFromInfo ] activity = [" + a + "], infos = [" + infos + "]";
        // A null or empty list ends here without dispatching or reporting.
        if (CollectionUtils.isCollectionEmpty(infos)) {
            return;
        }
        JumpHandler forwarder;
        for (JumpParams param : infos) {
            // getJumper never returns null, so the getName and dispatch calls below always have a
            // handler. An unknown path runs as ActivityJump.
            forwarder = JumperFactory.getJumper(param.path);
            JumpLogger.logDebug("getJumper:" + forwarder.getName());
            JumpLogger.logDebug("getJumper:" + param.getString("urls", ""));
            // Entries run in list order. If dispatch throws, the reports for this entry and all
            // later entries are skipped, and the exception reaches the caller.
            forwarder.dispatch(a, param);
            // An empty comeFrom or handler name is reported as "unknown", so both report values
            // are always non-empty.
            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(31, 0,
                    TextUtils.isEmpty(param.comeFrom) ? "unknown" : param.comeFrom));
            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(31, 1,
                    TextUtils.isEmpty(forwarder.getName()) ? "unknown" : forwarder.getName()));
        }
    }

    /**
     * An empty uri fails at once with a usage message. Any exception from parsing or dispatch is
     * caught and becomes success=false with its message.
     */
    public static JumpResult jumpWithResult(Activity a, String uri) {
        JumpResult result = new JumpResult();
        if (TextUtils.isEmpty(uri)) {
            result.success = false;
            result.message = "UniJump: usage :" + "activity:unijump," + "param:\"gallerymanager://unijump/p?p={}\"";
            return result;
        }
        try {
            jumpFromUrl(a, uri);
        } catch (Exception e) {
            e.printStackTrace();
            result.success = false;
            result.message = "UniJump: Exception:" + e.getMessage();
            return result;
        }
        // Set even when the URL parsed to no entries, because jumpFromInfos returns quietly on an
        // empty list.
        result.success = true;
        return result;
    }

    public static String extractTarget(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return "";
        }
        Uri parsed = Uri.parse(uri);
        if (parsed == null) {
            return "";
        }

        String target = "";
        // Only the "unijump" host is parsed. For any other host, or for no usable first entry, the
        // result stays "".
        if ("unijump".equals(parsed.getHost())) {
            ArrayList<JumpParams> infos = UnijumpParser.parseUri(parsed);
            if (infos != null && infos.size() > 0) {
                // Only the first entry counts, and its comeFrom is returned as the target.
                JumpParams info = infos.get(0);
                if (!TextUtils.isEmpty(info.comeFrom)) {
                    target = info.comeFrom;
                }
            }
        }

        return target;
    }
}
