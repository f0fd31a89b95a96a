/*
 * Carries per-command timing and sequence data from the moment a result arrives to the moment a
 * listener reports on it. saveParams writes it to PrefStore under a key built from the cmdId.
 * reportSuccess and reportFailure load it back and forward it to ConchReporter, and do nothing
 * when it is missing or unparsable. reportCommand forwards straight to ConchReporter without
 * stored data.
 */
package com.tencent.gallerymanager.cloud.cmd.dispatch;

import MConch.Conch;

import android.text.TextUtils;

import com.tencent.gallerymanager.galrodor.pull.ConchReporter;
import com.tencent.gallerymanager.prefs.PrefStore;

public class GalroDorReporter {

    public static class ReportParams {
        public int seqno;
        public int cmdId;
        public long startTime;
        public long endTime;
    }

    // Stored as "startTime@@endTime@@seqno"
    private static ReportParams loadParams(int cmdId) {
        // One entry per cmdId, so a later save overwrites the earlier one.
        String key = "C_C_R_PARAMS_" + cmdId;
        String param = PrefStore.getInstance().getString(key, null);
        if (TextUtils.isEmpty(param)) {
            return null;
        }
        String[] tmps = param.split("@@");
        // Any shape other than exactly three parts yields null; "100@@200@@", for example, splits
        // into two because split drops trailing empty strings.
        if (tmps.length <= 0 || tmps.length != 3) {
            return null;
        }
        try {
            ReportParams params = new ReportParams();
            params.cmdId = cmdId;
            // saveParams(5, 100, 200, 3) stores "100@@200@@3", which parses back to startTime 100,
            // endTime 200 and seqno 3; a non-numeric part returns null.
            params.startTime = Long.parseLong(tmps[0]);
            params.endTime = Long.valueOf(tmps[1]);
            params.seqno = Integer.parseInt(tmps[2]);
            return params;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    public static void reportSuccess(int cmdId, int result) {
        ReportParams params = loadParams(cmdId);
        if (null == params) {
            return;
        }
        ConchReporter.reportPhaseDone(params.cmdId, params.startTime, params.endTime, params.seqno, result);
    }

    public static void reportFailure(int cmdId, int result) {
        ReportParams params = loadParams(cmdId);
        if (null == params) {
            return;
        }
        ConchReporter.reportExecResult(params.cmdId, params.startTime, params.endTime, params.seqno, result);
    }

    public static void reportCommand(int cmdId, Conch conch, long startTime, long endTime, int result) {
        ConchReporter.reportPushResult(cmdId, conch, startTime, endTime, result);
    }

    public static void saveParams(int cmdId, long startTime, long endTime, int seqno) {
        String key = "C_C_R_PARAMS_" + cmdId;
        PrefStore.getInstance().putString(key, startTime + "@@" + endTime + "@@" + seqno);
    }

}
