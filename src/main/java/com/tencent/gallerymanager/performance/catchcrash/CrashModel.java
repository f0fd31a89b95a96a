package com.tencent.gallerymanager.performance.catchcrash;

import java.io.Serializable;

/**
 * One caught crash, as CrashInfoCollector fills it and CrashInfoDetailActivity shows it.
 */
public class CrashModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private Throwable exception;
    private long time;
    private String exceptionMsg;
    private int lineNumber;
    private String className;
    private String fileName;
    private String methodName;
    private String exceptionType;
    private String processName;
    private String threadName;
    private String fullException;

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setFullException(String fullException) {
        this.fullException = fullException;
    }

    /** The details as the detail screen lists them. */
    public String describe() {
        return "Time: " + new java.util.Date(time)
                + "\nProcess: " + processName
                + "\nThread: " + threadName
                + "\nType: " + exceptionType
                + "\nMessage: " + exceptionMsg
                + "\nAt: " + className + "." + methodName + " (" + fileName + ":" + lineNumber + ")"
                + "\n\n" + fullException;
    }
}
