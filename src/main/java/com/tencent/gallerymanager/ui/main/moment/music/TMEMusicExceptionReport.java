/*
 * Lazily created singleton that wraps music request failures in a private exception type and hands
 * them to the crash reporter. Each method builds a message from its arguments and reports it with
 * a fresh Thread object and null extra arguments.
 */
package com.tencent.gallerymanager.ui.main.moment.music;

import app.lib.crash.report.CrashReporter;

public class TMEMusicExceptionReport {
    private volatile static TMEMusicExceptionReport mInstance = null;

    private TMEMusicExceptionReport() {

    }

    public static TMEMusicExceptionReport getInstance() {
        if (mInstance == null)
            mInstance = new TMEMusicExceptionReport();
        return mInstance;
    }

	public void reportNetException(String responseBody) {
		// The message has two lines: a fixed label, then the raw response body.
		String exceptionTip = "request NetException \n"
				+ "responseBody = " + responseBody;
		MusicReportException musicReportException = new MusicReportException(exceptionTip);
        CrashReporter.reportException(new Thread(),
                musicReportException, null, null);
	}

	public void reportMusicException(String result, String itemId) {
		String exceptionTip = "requestTMEMusicUrl failed itemId = " + itemId + "\n"
				+ "result = "+result;
		MusicReportException musicReportException = new MusicReportException(exceptionTip);
		CrashReporter.reportException(new Thread(),
                musicReportException, null, null);
	}

	public void reportStationException(int offset,int length, String result) {
		// For example, offset 20 and length 10 give "requestTMEMusicList failed offset = 20,length
		// = 10", followed by the result on a second line.
		String exceptionTip = "requestTMEMusicList failed offset = " + offset + ",length = " + length + "\n"
				+ "result = "+result;
		MusicReportException musicReportException = new MusicReportException(exceptionTip);
		CrashReporter.reportException(new Thread(),
                musicReportException, null, null);
	}


    private class MusicReportException extends Exception {
        public MusicReportException(String msg) {
            super(msg);
        }
    }
}
