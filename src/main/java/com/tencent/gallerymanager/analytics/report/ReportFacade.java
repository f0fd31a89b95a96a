/*
 * Static front for report calls. It forwards each call to a single ReportListener set through
 * setDelegate, and until a delegate is set every call does nothing. Items map to onState, int
 * values to onCount, parameter strings to onError, text to onProgress, commit and commitAll to
 * onFinish, and flush to onReset. Callers add values first and then commit. The report and
 * reportEvent variants are aliases that route to addItem or addParamValues.
 */
package com.tencent.gallerymanager.analytics.report;

import com.tencent.gallerymanager.report.log.ReportListener;

public class ReportFacade {
    /**
     * Shared by all static methods and replaced as a whole by setDelegate; setting it to null
     * turns off all forwarding.
     */
    private static ReportListener delegate;

    public static void flush() {
        if (delegate != null) {
            delegate.onReset();
        }
    }

    /**
     * Forwards the item id to onState after checkItem, which has an empty body.
     */
    public static void addItem(int itemId) {
        StringBuilder sb = new StringBuilder("addItem");
        sb.append(" itemId = ").append(itemId);
        checkItem(itemId);
        if (delegate != null) {
            delegate.onState(itemId);
        }
    }

    public static void addIntValue(int itemId, int value) {
        if (delegate != null) {
            delegate.onCount(itemId, value);
        }
    }

    /**
     * Converts the int to its decimal string, so addIntParamValues(5, 42) reaches the delegate as
     * onError(5, "42").
     */
    public static void addIntParamValues(int itemId, int paramValues) {
        StringBuilder sb = new StringBuilder("addParamvalues");
        sb.append(" itemId = ").append(itemId);
        sb.append(", paramValues = ").append(paramValues);
        if (delegate != null) {
            delegate.onError(itemId, String.valueOf(paramValues));
        }
    }

    public static void addParamValues(int itemId, String paramValues) {
        StringBuilder sb = new StringBuilder("addParamvalues");
        sb.append(" itemId = ").append(itemId);
        sb.append(", paramValues = ").append(paramValues);
        if (delegate != null) {
            delegate.onError(itemId, paramValues);
        }
    }

    /**
     * Passes 0 as the middle argument to onProgress on every call.
     */
    public static void addParamValueText(int itemId, String paramValues) {
        if (delegate != null) {
            delegate.onProgress(itemId, 0, paramValues);
        }
    }

    private static void checkItem(int itemId) {
    }
    public static void setDelegate(ReportListener delegate) {
        ReportFacade.delegate = delegate;
    }

    public static void commit() {
        if (delegate != null) {
            delegate.onFinish();
        }
    }

    /**
     * Has the same effect as commit: both call onFinish once.
     */
    public static void commitAll() {
        if (delegate != null) {
            delegate.onFinish();
        }
    }

    public static void report(int itemId) {
        addItem(itemId);
    }

    public static void report(int itemId, String paramValues) {
        addParamValues(itemId, paramValues);
    }

    public static void reportEvent(int itemId) {
        addItem(itemId);
    }

    public static void reportEvent(int itemId, String paramValues) {
        addParamValues(itemId, paramValues);
    }

    public static void reportWithData(int itemId, String paramValues) {
        addParamValues(itemId, paramValues);
    }

    public static void reportWithValue(int itemId, String paramValues) {
        addParamValues(itemId, paramValues);
    }

    public static void reportWithParam(int itemId, String paramValues) {
        addParamValues(itemId, paramValues);
    }

    public static void reportValue(int itemId, String paramValues) {
        addParamValues(itemId, paramValues);
    }

    public static void reportEventWithData(int itemId, String paramValues) {
        addParamValues(itemId, paramValues);
    }
}
