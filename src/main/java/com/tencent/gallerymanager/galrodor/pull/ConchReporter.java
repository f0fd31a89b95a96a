/*
 * Builds and sends one-entry report requests about conchs through SharkNetworkManager: execution
 * results and phase completions go as CSConchResults with request type 21, and receipt of pushed
 * conchs goes as CSConchPushResult with type 13. No response struct or callback is supplied, so
 * each method sends its report and returns nothing.
 */
package com.tencent.gallerymanager.galrodor.pull;

import MConch.CSConchPushResult;
import MConch.CSConchResults;
import MConch.Conch;
import MConch.ConchPushResult;
import MConch.ConchResult;

import com.tencent.gallerymanager.net.http.SharkNetworkManager;

import java.util.ArrayList;

public final class ConchReporter {

    /**
     * Reports an execution outcome: phase is fixed at 0 and execRetCode is passed through as
     * result unchanged.
     */
    public static void reportExecResult(int cmdId, long taskId, long taskSeqno, int conchSeqno, int execRetCode) {
        String tag = "uploadReportExecResult()";
        String msg = "cmdId / retCode = " + cmdId + " / " + execRetCode;

        CSConchResults csConchResults = new CSConchResults();
        csConchResults.conchResultList = new ArrayList();
        ConchResult conchResult = new ConchResult();
        conchResult.taskId = taskId;
        conchResult.taskSeqno = taskSeqno;
        conchResult.action = 1;
        conchResult.conchSeqno = conchSeqno;
        conchResult.cmdId = cmdId;
        conchResult.phase = 0;
        conchResult.result = execRetCode;
        conchResult.confirmType = 0;
        // Epoch seconds narrowed to int, e.g. 5,999 ms becomes 5.
        conchResult.time = (int) (System.currentTimeMillis() / 1000);

        csConchResults.conchResultList.add(conchResult);
        // The report's cmdId also goes as the request's command argument, unlike reportPushResult,
        // which sends 0.
        SharkNetworkManager.getInstance().sendRequest(21, conchResult.cmdId, csConchResults, null, null);
    }

    public static void reportPushResult(int cmdId, Conch conch, long taskId, long taskSeqno, int pushRetCode) {
        String tag = "uploadReportRecvMessage()";
        String msg = "cmdId / retCode = " + cmdId + " / " + pushRetCode;

        CSConchPushResult csConchPushResult = new CSConchPushResult();
        csConchPushResult.conchResultList = new ArrayList();

        ConchPushResult conchPushResult = new ConchPushResult();
        conchPushResult.taskId = taskId;
        conchPushResult.taskSeqno = taskSeqno;
        // A null conch gives seqno 0 and falls back to the cmdId argument; a non-null conch
        // overrides the argument with its own cmdId.
        int i = conch == null ? 0 : conch.conchSeqno;
        conchPushResult.conchSeqno = i;
        i = conch != null ? conch.cmdId : cmdId;
        conchPushResult.cmdId = i;
        // Collapses the return code to two values: 0 becomes 1, and any nonzero code such as -3
        // becomes 2.
        int result = 1;
        if (pushRetCode != 0) {
            result = 2;
        }
        conchPushResult.result = result;

        csConchPushResult.conchResultList.add(conchPushResult);
        SharkNetworkManager.getInstance().sendRequest(13, 0, csConchPushResult, null, null);
    }

    /**
     * Same record as reportExecResult except that phase is the caller's and result is fixed at 1.
     */
    public static void reportPhaseDone(int cmdId, long taskId, long taskSeqno, int conchSeqno, int phase) {
        CSConchResults csConchResults = new CSConchResults();
        csConchResults.conchResultList = new ArrayList();
        ConchResult conchResult = new ConchResult();
        conchResult.taskId = taskId;
        conchResult.taskSeqno = taskSeqno;
        conchResult.action = 1;
        conchResult.conchSeqno = conchSeqno;
        conchResult.cmdId = cmdId;
        conchResult.phase = phase;
        conchResult.result = 1;
        conchResult.confirmType = 0;
        conchResult.time = (int) (System.currentTimeMillis() / 1000);
        csConchResults.conchResultList.add(conchResult);

        SharkNetworkManager.getInstance().sendRequest(21, conchResult.cmdId, csConchResults, null, null);
    }
}
