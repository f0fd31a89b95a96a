/*
 * Sends a sharing failure to the crash reporter as an exception: reportError writes the error
 * code, the Uri, its path, the resolved local path and the message as one line each, wraps that
 * text in ShareReportException, attaching the original exception as cause when one is given, and
 * passes it to CrashReporter.
 */
package com.tencent.gallerymanager.smartbeauty.sharebackup;

import android.net.Uri;

import app.lib.crash.report.CrashReporter;

/**
 * 分享过程中出现错误时，上报错误
 */
public class ShareErrorReporter {

    /**
     * 上报错误信息
     */
    public static void reportError(int errorCode, String errorMsg, Exception exception, Uri uri, String pathFromUri) {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ErrorCode:")
                .append(errorCode).append("\n");
        stringBuilder.append("uri:").append(uri).append("\n");
        // A null Uri prints "null" on the uri line through StringBuilder.append(Object), while
        // this line gets an empty string instead of calling getPath on null.
        stringBuilder.append("uri.path:").append((uri != null ? uri.getPath() : "")).append("\n");
        stringBuilder.append("path:").append(pathFromUri).append("\n");
        stringBuilder.append("errorMsg:").append(errorMsg).append("\n");
        ShareReportException shareReportException = null;
        if (exception == null) {
            shareReportException = new ShareReportException(stringBuilder.toString());
        } else {
            shareReportException = new ShareReportException(stringBuilder.toString(), exception);
        }

        // A freshly created, unstarted Thread object is passed rather than the current thread,
        // with the remaining two arguments null.
        CrashReporter.report(new Thread(), shareReportException, null, null);
    }

    /**
     * 分享界面上报错误的异常
     */
    static class ShareReportException extends Exception {
        public ShareReportException(String message) {
            super(message);
        }

        public ShareReportException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
