// Stand-in for the app's server logic: the cloud commands' (conchs') reports, the receipt (Shark command 13) and the
// execution results (21) the app sends for each conch it pulled (command 11), kept per conch task in memory.
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import MConch.CSConchPushResult;
import MConch.CSConchResults;
import MConch.ConchPushResult;
import MConch.ConchResult;

/**
 * A receipt (result 1 received, 2 failed) and each execution result (action, phase, result) are
 * appended to their conch, known as "cmdId/taskId/taskSeqno/conchSeqno". The app reads no answer
 * to either (it sends them without a response struct), so each is acknowledged with an empty body.
 */
final class ConchCommands {
    static final int CMD_RECEIPT = 13;
    static final int CMD_RESULTS = 21;

    /** Per conch, the reports taken: "received N" or "action A phase P result R". */
    private final Map<String, List<String>> reports = new ConcurrentHashMap<>();

    static ConchCommands register(Map<Integer, SharkCommands.Command> commands) {
        final ConchCommands conchs = new ConchCommands();
        commands.put(CMD_RECEIPT, new SharkCommands.Typed<CSConchPushResult>(CSConchPushResult.class) {
            @Override
            JceStruct answer(CSConchPushResult req) {
                for (ConchPushResult r : req.conchResultList != null ? req.conchResultList : new ArrayList<ConchPushResult>()) {
                    conchs.add(key(r.cmdId, r.taskId, r.taskSeqno, r.conchSeqno), "received " + r.result);
                }
                return new Ack();
            }
        });
        commands.put(CMD_RESULTS, new SharkCommands.Typed<CSConchResults>(CSConchResults.class) {
            @Override
            JceStruct answer(CSConchResults req) {
                for (ConchResult r : req.conchResultList != null ? req.conchResultList : new ArrayList<ConchResult>()) {
                    conchs.add(key(r.cmdId, r.taskId, r.taskSeqno, r.conchSeqno),
                            "action " + r.action + " phase " + r.phase + " result " + r.result);
                }
                return new Ack();
            }
        });
        return conchs;
    }

    private static String key(int cmdId, long taskId, long taskSeqno, int conchSeqno) {
        return cmdId + "/" + taskId + "/" + taskSeqno + "/" + conchSeqno;
    }

    private void add(String conch, String report) {
        reports.computeIfAbsent(conch, k -> new CopyOnWriteArrayList<>()).add(report);
    }

    /** The answer to a report: nothing to read. */
    static final class Ack extends JceStruct {
        @Override
        public void writeTo(JceOutputStream out) {
        }

        @Override
        public void readFrom(JceInputStream in) {
        }
    }
}
