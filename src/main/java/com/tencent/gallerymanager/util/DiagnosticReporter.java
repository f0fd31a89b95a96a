/*
 * Collects diagnostic context in a process-wide singleton: the latest event, stage and page tags,
 * a list of timestamped key-step logs, and a start time. Callers update this state with the
 * setters, addLog and markStartTime. reportException then formats it through buildReport into one
 * text block and sends it to CrashReporter as the message of a wrapper Throwable whose cause is
 * the caught exception. The state-changing methods and buildReport are synchronized on the
 * instance.
 */
package com.tencent.gallerymanager.util;

import app.lib.crash.report.CrashReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 诊断上报，用于获取信息方便诊断问题
 */
public class DiagnosticReporter {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DiagnosticReporter instance = null;
    //   最近一次执行的事件
    private String eventTag;;
    // 最后一次所放在的界面tag
    private String pageTag;
    // 最近一次执行的阶段
    private String stageTag;
    // 过程中各个关键节点的时顺序记录
    private List<String> logs = new ArrayList<>(10);
    // 事件开始的时间
    private long startTime = 0;

    private static class WrappedException extends Throwable {
        public WrappedException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private DiagnosticReporter() {
    }
    public static DiagnosticReporter getInstance() {
        if (instance == null) {
            synchronized (DiagnosticReporter.class) {
                if (instance == null) {
                    instance = new DiagnosticReporter();
                }
            }
        }
        return instance;
    }
    /**
     * 关键动作记录
     */
    synchronized public void addLog(String log) {
        try {
            // Once the list holds more than 50 entries it is emptied before the new one is added,
            // so it never exceeds 51 entries and older steps are dropped all at once.
            if (logs.size() > 50) {
                clearLogs();
            }
            // buildReport reads back the millisecond time after the colon to compute the gaps
            // between steps.
            String logTag = log + ":" + System.currentTimeMillis();
            logs.add(logTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*
      清空关键动作记录
     * */
    synchronized public void clearLogs() {
        try {
            if (logs != null) {
                logs.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }
    /**
     * 拼装report的内容
     **/
    synchronized public String buildReport() {
        StringBuilder stringBuilder = new StringBuilder();

        // A tag that was never set is appended as the text null.
        stringBuilder.append("[").append(eventTag).append("]");
        stringBuilder.append("[").append(stageTag).append("]");
        stringBuilder.append("[").append(pageTag).append("]");
        stringBuilder.append("\n");
        if (logs != null) {
            for (int i = 0; i < logs.size(); i++) {
                stringBuilder.append("[").append(logs.get(i));
                if (i > 0) {
                    try {
                        String preLog[], curLog[];
                        // Each entry is split on colons and index 1 is read as its time, which is
                        // the appended time when the log text has no colon. Any parse failure is
                        // swallowed and that line simply has no gap. For example, logs load:1000
                        // and save:1250 print as [load:1000] and [save:1250:250].
                        curLog = logs.get(i).split(":");
                        preLog = logs.get(i - 1).split(":");
                        long gap = Long.valueOf(curLog[1]) - Long.valueOf(preLog[1]);
                        stringBuilder.append(":").append(gap);
                    } catch (Exception e) {

                    }
                }
                stringBuilder.append("]");
                stringBuilder.append("\n");
            }
        }
        long curT = System.currentTimeMillis();
        stringBuilder.append("[" + "handleCatchedException:").append(curT).append("]").append("\n");
        // If markStartTime was never called, startTime is 0 and this prints the current epoch time
        // rather than an elapsed span.
        long time = curT - startTime;
        stringBuilder.append("[" + "timeSpec:").append(time).append("]").append("\n");
        stringBuilder.append("[").append("userAgree:").append(DeviceInfo2.hasAgreed()).append("]").append("\n");
        return stringBuilder.toString();
    }

    /**
     * 收集诊断信息后上报异常
     */
    public void reportException(Exception exception) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(buildReport()).append(exception.getMessage());
        // The message carries the full report plus the original message. The cause is the
        // original exception, so its stack trace is kept in the report.
        Throwable throwable = new WrappedException(stringBuilder.toString(), exception);
        String message = "message = " + throwable.getMessage();
        String stackTrace = "stackTrace  = " + Arrays.toString(throwable.getStackTrace());
        // A newly created, unstarted Thread object is passed as the thread argument.
        CrashReporter.reportException(new Thread(), throwable, null, null);
    }

    //=======下面是各个关键内容的更新=====//
    synchronized public void setPageTag(String pageTag) {
        // Each setter stamps the value with the current milliseconds, so the report shows when the
        // tag was last set.
        this.pageTag = pageTag + ":" + System.currentTimeMillis();
    }
    synchronized public void markStartTime() {
        this.startTime = System.currentTimeMillis();
    }
    synchronized public void setStageTag(String stageTag) {
        this.stageTag = stageTag + ":" + System.currentTimeMillis();
    }
    synchronized public void setEventTag(String eventTag) {
        this.eventTag = eventTag + ":" + System.currentTimeMillis();
    }

}
